package ser423.geo.server;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/* Receive a JSON Object on a socket. Have each object's skeleton decide how to process it. */
public class RouteServer extends Thread {

    // Instance gets connection
    private Socket conn;
    private int id;
    /**
     * Stays null if the class lookup fails. run would then fail and print only the I/O message.
     */
    CollectionSkeleton skeleton;
    Library mLib;

    public RouteServer(Socket theConn, int theId, Library theLibrary)
    {
        conn = theConn;
        id = theId;
        mLib = theLibrary;
        try {
            this.skeleton = new CollectionSkeleton(mLib,Class.forName("ser423.geo.server.RouteDescription"));
        } catch(Exception e) {
            System.out.println("unable to get the class for RouteDescription");
        }
    }

    @Override
    public void run() {
        try {
            // Get I/O, or connection, channels
            OutputStream out = conn.getOutputStream();
            InputStream in = conn.getInputStream();

            // Set up "pump" to receive message (max 4K)
            byte[] messageBytes = new byte[4096];
            // One request per connection, at most 4096 bytes. Anything beyond that is never read.
            int bytesRead = in.read(messageBytes,0,4096);

            if (bytesRead != -1) {
                // The pause lets more bytes arrive. The loop stops as soon as nothing is buffered,
                // so a slower sender's tail is lost.
                Thread.sleep(200); // wait 200 milliseconds for rest of message
                int totalRead = bytesRead;
                while (in.available() > 0 && totalRead < 4096) {
                    totalRead += in.read(messageBytes, totalRead, 4096-totalRead);
                    Thread.sleep(200);
                }
                // Decoded with the platform default charset.
                String clientString = new String(messageBytes, 0, totalRead);
                if(clientString.indexOf("{") >= 0) {
                    // Text before the first '{' is dropped so the skeleton receives only the JSON.
                    clientString = clientString.substring(clientString.indexOf("{"));
                    String response = skeleton.callMethod(clientString);

                    byte[] output = response.getBytes(); // get bytes from string
                    out.write(output,0,output.length);
                } else {
                    System.out.println("No json object in clientString: " + clientString);
                }
            }

            // clean up
            in.close();
            out.close();
            // The connection is closed after a single reply. Input without '{' gets no reply at
            // all.
            conn.close();
        } catch (Exception e)
        {
            System.out.println("Can't get I/O for the connection.");
        }
    }

    // Usage: java -jar lib/server.jar portNum
    public static void main(String args[]) {
        int portno = 8080;
        int sessionCount = 0;
        Library theLibrary;

        try {
            if (args.length < 1)
            {
                System.out.println("Usage: java -jar lib/server.jar portNum");
                System.exit(0);
            }

            portno = Integer.parseInt(args[0]);

            // A single Library, loaded from routes.json, is shared by every connection thread.
            theLibrary = new Library("routes.json",Class.forName("ser423.geo.server.RouteDescription"));

            // Just in case we goofed on the port number, replace it with default
            if (portno <= 1024) portno = 8080;

            // Ports at or below 1024 have already been replaced by 8080 before binding.
            ServerSocket serv = new ServerSocket(portno);

            // Server loop
            while (true) {

                System.out.println("Route server waiting for connects on port " + portno);
                // Take next connection
                Socket conn = serv.accept();

                System.out.println("Route server connected to client: " + sessionCount);

                // Hand connection to thread and increment for next connection
                RouteServer sc = new RouteServer(conn, sessionCount++, theLibrary);
                // Each client is served on its own thread. Ids count up from 0.
                sc.start();
            }
        } catch (Exception ex) {
            // Any failure here, including a non-numeric port, ends the server.
            ex.printStackTrace();
        }
    }
}
