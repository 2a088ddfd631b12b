/*
 * Keeps items in a name-keyed HashMap filled once from a JSON file whose values are item objects,
 * each built by newItem with the given class. Every method that touches the map after construction
 * is synchronized on the Library, so threads take turns on it. The name and category lists come
 * back as fresh arrays, so changing them leaves the map untouched.
 */
package ser423.geo.server;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.json.JSONObject;
import org.json.JSONTokener;

/* The items, kept by name, shared by every connection's thread. Loaded from a JSON file keyed by name. */
public class Library {

    private HashMap<String, Item> items;

    /**
     * The file's keys are ignored: each item is stored under its own getName. Any failure is
     * printed and keeps the items read so far, so the constructor does not throw.
     */
    public Library(String fileName, Class<?> itemClass) {
        items = new HashMap<String, Item>();
        try{
            JSONObject jsonLib = new JSONObject(new JSONTokener(new FileInputStream(fileName)));
            for(String key : jsonLib.keySet()) {
                Item item = newItem(itemClass, jsonLib.getJSONObject(key));
                items.put(item.getName(), item);
            }
        } catch(Exception e) {
            System.out.println("Exception reading library from " + fileName + ": " + e.getMessage());
        }
    }

    // An item of the given class: its no-arg constructor, then initFromJson.
    public static Item newItem(Class<?> itemClass, JSONObject jsonItem) throws Exception {
        // Throws if there is no no-argument constructor or the object isn't an Item; callers catch
        // it.
        Item item = (Item)itemClass.getDeclaredConstructor().newInstance();
        item.initFromJson(jsonItem);
        return item;
    }

    public synchronized String[] getNames() {
        // The TreeSet copy sorts names by case-sensitive String order and gives a snapshot.
        return new TreeSet<String>(items.keySet()).toArray(new String[0]);
    }

    public synchronized Item get(String name) {
        return items.get(name);
    }

    public synchronized boolean add(Item item) {
        // An item with an existing name replaces the stored one, so the result is true in every
        // case.
        items.put(item.getName(), item);
        return true;
    }

    public synchronized boolean remove(String name) {
        return items.remove(name) != null;
    }

    /**
     * Distinct categories, sorted; a null category would make TreeSet throw.
     */
    public synchronized String[] getCategoryNames() {
        TreeSet<String> categories = new TreeSet<String>();
        for(Item item : items.values()) {
            categories.add(item.getCategory());
        }
        return categories.toArray(new String[0]);
    }

    public synchronized String[] getNamesInCategory(String category) {
        ArrayList<String> names = new ArrayList<String>();
        // Walking the sorted names keeps the result alphabetical; getNames re-enters this same
        // monitor, which Java allows.
        for(String name : getNames()) {
            if(category.equals(items.get(name).getCategory())) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }
}
