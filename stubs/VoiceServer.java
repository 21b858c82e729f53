/*
 * Stand-in for the game's voice server, which stores uploaded voice messages and serves them by id.
 * Run as `java stubs/VoiceServer.java PORT`; it listens on 127.0.0.1 only and keeps the voices in
 * memory. A POST stores its body and answers the new voice id followed by "\n"; a GET whose query
 * carries 96=<id> answers those bytes, 404 for an unknown id.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceServer {
    private static final Map<String, byte[]> sVoices = new ConcurrentHashMap<String, byte[]>();
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * Starts the server and returns; its thread keeps a standalone run alive.
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", VoiceServer::handle);
        server.start();
        System.out.println("VoiceServer listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String id = "voice" + sNextId.getAndIncrement();
            sVoices.put(id, exchange.getRequestBody().readAllBytes());
            answer(exchange, 200, (id + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] voice = sVoices.get(voiceId(exchange.getRequestURI().getRawQuery()));
        if (voice == null) {
            answer(exchange, 404, "unknown voice id".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 200, voice);
        }
    }

    /** The value of 96 in the query, or null. */
    private static String voiceId(String query) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith("96=")) {
                return java.net.URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
