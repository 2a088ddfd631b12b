/*
 * Starts a fresh Library from routes.json and a daemon thread that accepts loopback connections on
 * a free port, handing each to a new RouteServer with a rising session number. Each test then
 * sends one JSON-RPC request per socket and checks the reply. Each test gets its own server and
 * Library, so an add or remove in one test does not carry into another. Closing the socket after
 * each test makes accept throw and ends the acceptor loop. The expected names and categories
 * depend on what routes.json contains.
 */
package ser423.geo.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/* Each request goes over a loopback socket to a RouteServer thread, as RouteServer.main joins them. */
public class RouteServerTest {

    private ServerSocket serv;

    @BeforeEach
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port, read back later with getLocalPort; binding to
        // loopback keeps the server local.
        serv = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Library library = new Library("routes.json", Class.forName("ser423.geo.server.RouteDescription"));
        Thread acceptor = new Thread(() -> {
            int sessionCount = 0;
            try{
                while (true) {
                    new RouteServer(serv.accept(), sessionCount++, library).start();
                }
            } catch(Exception e) {
                // Reached when stopServer closes the socket and the blocked accept throws.
                System.out.println("test server stopped");
            }
        });
        // Daemon, so a thread blocked in accept can't keep the JVM alive after the tests.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @AfterEach
    public void stopServer() throws Exception {
        serv.close();
    }

    /**
     * Sends one request with the fixed id 7 and reads to end of stream, so the server must close
     * its side after replying or readAllBytes blocks. The id check confirms the reply echoes the
     * request's id.
     */
    private JSONObject call(String method, Object... params) throws Exception {
        JSONObject request = new JSONObject();
        request.put("jsonrpc", "2.0");
        request.put("method", method);
        // The varargs array becomes the params array; call("getNames") sends an empty one.
        request.put("params", new JSONArray(params));
        request.put("id", 7);
        try (Socket sock = new Socket(InetAddress.getLoopbackAddress(), serv.getLocalPort())) {
            OutputStream out = sock.getOutputStream();
            out.write(request.toString().getBytes());
            out.flush();
            JSONObject response = new JSONObject(new String(sock.getInputStream().readAllBytes()));
            assertEquals(7, response.getInt("id"));
            return response;
        }
    }

    @Test
    public void getNamesListsShippedRoutes() throws Exception {
        JSONArray names = call("getNames").getJSONArray("result");
        // Four shipped names, in the sorted order getNames gives.
        assertEquals("[\"Campus Loop\",\"Canal Path\",\"Desert Ridge\",\"Riverside\"]", names.toString());
    }

    @Test
    public void getAnswersRouteOrErrorForMissingName() throws Exception {
        JSONObject route = call("get", "Canal Path").getJSONObject("result");
        assertEquals("Cycling", route.getString("category"));
        assertEquals("Papago Park", route.getJSONArray("places").getString(1));
        // A name not in the library is caught by the null check in callMethod, not by its catch.
        assertEquals(-32602, call("get", "Nowhere").getJSONObject("error").getInt("code"));
    }

    @Test
    public void addThenGet() throws Exception {
        JSONObject route = new JSONObject("{\"name\":\"Night Run\",\"category\":\"Running\",\"places\":[\"Gym\",\"Park\"]}");
        assertTrue(call("add", route).getBoolean("result"));
        // Comparing serialised forms requires toJson to give back the same keys and values that
        // were added.
        assertEquals(route.toString(), call("get", "Night Run").getJSONObject("result").toString());
    }

    @Test
    public void routeFromJsonStringKeepsPlaces() {
        // Built straight from a JSON string with no server involved; this route has no category.
        RouteDescription route = new RouteDescription("{\"name\":\"Loop\",\"places\":[\"Gym\",\"Park\"]}");
        assertEquals("Park", route.getPlaceNames()[1]);
    }

    @Test
    public void removeThenGetNames() throws Exception {
        assertTrue(call("remove", "Riverside").getBoolean("result"));
        // The second remove answers false because the map no longer holds the name.
        assertFalse(call("remove", "Riverside").getBoolean("result"));
        assertFalse(call("getNames").getJSONArray("result").toList().contains("Riverside"));
    }

    @Test
    public void categoriesAndNamesInCategory() throws Exception {
        assertEquals("[\"Cycling\",\"Hiking\",\"Walking\"]", call("getCategoryNames").getJSONArray("result").toString());
        // The Walking names stay alphabetical because getNamesInCategory walks the sorted
        // getNames.
        assertEquals("[\"Campus Loop\",\"Riverside\"]", call("getNamesInCategory", "Walking").getJSONArray("result").toString());
    }

    @Test
    public void unknownMethodAnswersError() throws Exception {
        // rename is not a case in callMethod, so it reaches the default branch and -32601.
        assertEquals(-32601, call("rename", "Riverside").getJSONObject("error").getInt("code"));
    }
}
