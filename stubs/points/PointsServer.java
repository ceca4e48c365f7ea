/*
 * Stand-in for the game's points server (not here): POST /integral keeps the JSON body, GET
 * /integral returns all kept ones as a JSON array, GET /redeem is a plain HTML cash-out page
 * listing them. Run alone: java stubs/points/PointsServer.java <port>
 */
package points;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PointsServer {
    public final List<String> integrals = new CopyOnWriteArrayList<>();
    public final HttpServer server;

    public PointsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/integral", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                integrals.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply(exchange, "application/json", "{}");
            } else {
                reply(exchange, "application/json", "[" + String.join(",", integrals) + "]");
            }
        });
        server.createContext("/redeem", exchange -> reply(exchange, "text/html",
                "<html><body><h1>Cash out</h1><ul><li>" + String.join("</li><li>", integrals) + "</li></ul></body></html>"));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Points server on port " + new PointsServer(Integer.parseInt(args[0])).getPort());
    }
}
