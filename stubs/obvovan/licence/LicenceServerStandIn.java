// Stand-in for the licence/provider activation server: a local HTTP server that refuses every request.
package obvovan.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers every request with 403 Forbidden and "-1"; keeps the requested URIs.
 * Run: java obvovan.licence.LicenceServerStandIn [port] (default 8765).
 */
public final class LicenceServerStandIn implements HttpHandler {
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer server;

    private final List<String> requests = new ArrayList<String>();

    /**
     * Starts serving on 127.0.0.1.
     * 
     * @param port
     *            port to listen on, 0 for any free port
     */
    public LicenceServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (requests) {
            requests.add(exchange.getRequestURI().toString());
        }
        byte[] body = "-1\n".getBytes("UTF-8");
        exchange.sendResponseHeaders(403, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * @return the URIs requested so far
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new LicenceServerStandIn(port);
        System.out.println("Licence server stand-in refusing on http://127.0.0.1:" + port);
    }
}
