/*
 * Holds a route as a name, a category and an ordered list of place names, and converts it between
 * org.json objects, JSON text and a Map. Both JSON constructors and initFromJson parse the same
 * way: "name" and "places" are required, and "category" falls back to "unknown". toJsonString and
 * toJson both write those same three keys.
 */
package ser423.geo.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteDescription implements Serializable, Item {

    public String name;
    public String category;
    /**
     * An ArrayList keeps the given order and allows the same place name more than once.
     */
    public ArrayList<String> places; // stored as a list of place names

    public RouteDescription(String name, String[] placeNames) {
        this.name = name;
        // Copies the array into a new growable list, so later writes to the caller's array do not
        // reach places.
        this.places = new ArrayList<String>(Arrays.asList(placeNames));
    }

    public RouteDescription() {
        name = "unknown";
        category = "unknown";
        places = new ArrayList<String>();
    }

    public RouteDescription(JSONObject jsonRoute) {
        try{
            name = jsonRoute.getString("name");
            category = jsonRoute.optString("category","unknown");
            // getJSONArray throws when "places" is missing or is not an array. The catch then
            // prints the message, and places stays unset on a newly built object.
            JSONArray jsonPlaces = jsonRoute.getJSONArray("places");
            places = new ArrayList<String>();
            for(int placeNum = 0; placeNum < jsonPlaces.length(); placeNum += 1) {
                places.add(jsonPlaces.getString(placeNum));
            }
        } catch(Exception e) {
            System.out.println("Exception constructing route from JSON: " + e.getMessage());
        }
    }

    public RouteDescription(String jsonString) {
        try{
            System.out.println("constructor from json received: " + jsonString);
            JSONObject jsonRoute = new JSONObject(jsonString);
            name = jsonRoute.getString("name");
            category = jsonRoute.optString("category","unknown");
            JSONArray jsonPlaces = jsonRoute.getJSONArray("places");
            places = new ArrayList<String>();
            for(int placeNum = 0; placeNum < jsonPlaces.length(); placeNum += 1) {
                places.add(jsonPlaces.getString(placeNum));
            }
            // Prints the route re-serialized, so the log shows what was actually parsed.
            System.out.println("constructed " + toJsonString() + " from json");
        } catch(Exception e) {
            System.out.println("Exception constructing waypoint from string: " + e.getMessage());
        }
    }

    @Override
    public void initFromJson(JSONObject jsonRoute) {
        try{
            name = jsonRoute.getString("name");
            category = jsonRoute.optString("category","unknown");
            JSONArray jsonPlaces = jsonRoute.getJSONArray("places");
            // Replaces the old list rather than appending to it. If "name" or "places" fails
            // first, the earlier places and category are kept.
            places = new ArrayList<String>();
            for(int placeNum = 0; placeNum < jsonPlaces.length(); placeNum += 1) {
                places.add(jsonPlaces.getString(placeNum));
            }
        } catch(Exception e) {
            System.out.println("Exception constructing route from JSON: " + e.getMessage());
        }
    }

    @Override
    public String getName() { return name; }

    @Override
    public String getCategory() { return category; }

    public String[] getPlaceNames() {
        String[] retVal = new String[places.size()];
        // toArray fills the array when its size fits. For example, three places give a length-3
        // array holding them in order.
        return places.toArray(retVal);
    }

    @Override
    public String toJsonString() {
        // The caller gets "{}" if building the object throws.
        String retval = "{}";
        try{
            JSONObject jsonRoute = new JSONObject();
            jsonRoute.put("name", name);
            jsonRoute.put("category",category);
            jsonRoute.put("places",new JSONArray(places.toArray(new String[0])));
            // An indent of 0 gives compact text.
            retval = jsonRoute.toString(0);
        } catch(Exception e) {
            System.out.println("Exception: " + e.getMessage());
        }
        return retval;
    }

    @Override
    public JSONObject toJson() {
        // On failure, the returned object still holds the keys that were put before the exception.
        JSONObject jsonRoute = new JSONObject();
        try{
            jsonRoute.put("name", name);
            jsonRoute.put("category",category);
            jsonRoute.put("places",new JSONArray(places.toArray(new String[0])));
        } catch(Exception e) {
            System.out.println("Exception: " + e.getMessage());
        }
        return jsonRoute;
    }

    public Map<String, Object> toMap() {
        Map<String,Object> retMap = new HashMap<String, Object>();
        try{
            retMap.put("name", name);
            retMap.put("category",category);
            // The map stores the route's own places list, so edits made through the map change
            // this route.
            retMap.put("places",places);
        } catch(Exception e) {
            System.out.println("Exception: " + e.getMessage());
        }
        return retMap;
    }
}
