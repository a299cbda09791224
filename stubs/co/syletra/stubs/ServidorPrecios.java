/*
 * Stand-in for the price server's refresh endpoint, which cannot be had here. It reads the
 * repeated form field "arrayURLs[]" of a POST and answers a JSON array with, for each posted link
 * in order, that link's price from the table it was given. A link the table lacks gets status 404
 * and a plain-text body.
 *
 * Run: java -cp target/classes co.syletra.stubs.ServidorPrecios precios.tsv [port]
 * (precios.tsv: one "link<TAB>price" line per card; the port defaults to 8080).
 */
package co.syletra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;

public class ServidorPrecios {

    public static HttpServer iniciar(Map<String, String> precios, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> responder(exchange, precios));
        server.start();
        return server;
    }

    private static void responder(HttpExchange exchange, Map<String, String> precios) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringJoiner json = new StringJoiner(",", "[", "]");
        for (String campo : form.split("&")) {
            String[] par = campo.split("=", 2);
            if (par.length < 2 || !"arrayURLs[]".equals(URLDecoder.decode(par[0], StandardCharsets.UTF_8))) continue;
            String link = URLDecoder.decode(par[1], StandardCharsets.UTF_8);
            String precio = precios.get(link);
            if (precio == null) {
                enviar(exchange, 404, "text/plain", "unknown link: " + link);
                return;
            }
            json.add('"' + precio.replace("\\", "\\\\").replace("\"", "\\\"") + '"');
        }
        enviar(exchange, 200, "application/json", json.toString());
    }

    private static void enviar(HttpExchange exchange, int status, String tipo, String texto) throws IOException {
        byte[] body = texto.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", tipo);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> precios = new HashMap<>();
        for (String linea : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            String[] par = linea.split("\t", 2);
            if (par.length == 2) precios.put(par[0], par[1].trim());
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        iniciar(precios, port);
        System.out.println("http://127.0.0.1:" + port + "/ (" + precios.size() + " prices)");
    }
}
