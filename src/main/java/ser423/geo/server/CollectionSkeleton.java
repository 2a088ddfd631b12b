/*
 * Turns one JSON-RPC request string into a response string. callMethod parses the request, copies
 * its id, picks a Library operation by method name and reads the arguments by position from
 * params. It then wraps either the result or an error object built by error. Failures come back as
 * error responses rather than as exceptions.
 */
package ser423.geo.server;

import org.json.JSONArray;
import org.json.JSONObject;

/* Reads a JSON-RPC 2.0 request, calls the matching Library operation and answers with its result or an error. */
public class CollectionSkeleton {

    Library mLib;
    /**
     * Class that add requests create through Library.newItem; if it can't be built as an Item, add
     * answers -32602.
     */
    Class<?> itemClass;

    public CollectionSkeleton(Library theLibrary, Class<?> theItemClass) {
        mLib = theLibrary;
        itemClass = theItemClass;
    }

    public String callMethod(String request) {
        JSONObject response = new JSONObject();
        response.put("jsonrpc", "2.0");
        // The id starts as JSON null so a parse-error reply, made before any id is known, still
        // carries the field.
        response.put("id", JSONObject.NULL);
        JSONObject call;
        try{
            call = new JSONObject(request);
        } catch(Exception e) {
            System.out.println("Exception parsing request: " + e.getMessage());
            return error(response, -32700, "Parse error: " + e.getMessage());
        }
        // opt gives null for a missing id, and org.json's put with null removes the key, so such
        // requests get a reply without an id.
        response.put("id", call.opt("id"));
        // optString yields an empty string when method is absent, which falls through to the
        // default branch as Method not found.
        String method = call.optString("method");
        // params is null when absent or not an array; any case that then indexes it throws and is
        // answered as -32602 below.
        JSONArray params = call.optJSONArray("params");
        try{
            switch(method) {
            case "getNames":
                response.put("result", new JSONArray(mLib.getNames()));
                break;
            case "get":
                Item item = mLib.get(params.getString(0));
                if(item == null) {
                    // A missing name is not an exception: Library.get returns null, turned into
                    // this error here.
                    return error(response, -32602, "No route named " + params.getString(0));
                }
                response.put("result", item.toJson());
                break;
            case "add":
                response.put("result", mLib.add(Library.newItem(itemClass, params.getJSONObject(0))));
                break;
            case "remove":
                response.put("result", mLib.remove(params.getString(0)));
                break;
            case "getCategoryNames":
                response.put("result", new JSONArray(mLib.getCategoryNames()));
                break;
            case "getNamesInCategory":
                response.put("result", new JSONArray(mLib.getNamesInCategory(params.getString(0))));
                break;
            default:
                return error(response, -32601, "Method not found: " + method);
            }
        } catch(Exception e) {
            System.out.println("Exception calling " + method + ": " + e.getMessage());
            return error(response, -32602, "Invalid params for " + method + ": " + e.getMessage());
        }
        return response.toString();
    }

    private String error(JSONObject response, int code, String message) {
        JSONObject err = new JSONObject();
        err.put("code", code);
        err.put("message", message);
        response.put("error", err);
        return response.toString();
    }
}
