package ser423.geo.server;

import org.json.JSONObject;

/* An item that a Library keeps by name and that can be built from, and written as, JSON. */
public interface Item {

    public void initFromJson(JSONObject jsonItem);

    /**
     * This is the Library key; an equal name replaces an item.
     */
    public String getName();

    public String getCategory();

    public String toJsonString();

    public JSONObject toJson();
}
