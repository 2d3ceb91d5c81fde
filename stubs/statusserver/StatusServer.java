// Replaces the app's status server at http://status.example/ (it can't be had here): a static file
// server on loopback that answers a GET with the file under its folder at the request's path, and
// 404 when there is none. It takes absolute-form proxy request lines too
// (GET http://status.example/... HTTP/1.1), so the app reaches it through Java's http.proxyHost and
// http.proxyPort.
// Start it with: java stubs/statusserver/StatusServer.java [folder] [port]
package statusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class StatusServer {

    private final HttpServer server;

    public StatusServer(Path folder, int port) throws IOException {
        final Path root = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
                if (file.startsWith(root) && Files.isRegularFile(file)) {
                    byte[] body = Files.readAllBytes(file);
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/statusserver/files");
        StatusServer server = new StatusServer(folder, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Status server on 127.0.0.1:" + server.getPort() + ", serving " + folder);
    }
}
