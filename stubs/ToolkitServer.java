/*
 * Stand-in for the toolkit's sign service (/wop-toolkit/sign), which can't be had here.
 * Run: java stubs/ToolkitServer.java 18080, then start JMeter with -H 127.0.0.1 -P 18080:
 * it answers as an HTTP proxy too, so <env>.sit.corp.example reaches it.
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class ToolkitServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wop-toolkit/sign", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String appId = query.get("app_id");
            String userId = query.get("user_id");
            byte[] body;
            int status = 400;
            if (appId == null || userId == null) {
                body = "app_id and user_id are required".getBytes(StandardCharsets.UTF_8);
            } else {
                byte[] random = new byte[16];
                new SecureRandom().nextBytes(random);
                String nonce = hex(random);
                String sign;
                try {
                    sign = hex(MessageDigest.getInstance("SHA-256").digest((appId + userId + nonce).getBytes(StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                body = ("{\"nonce\": \"" + nonce + "\", \"sign\": \"" + sign + "\"}").getBytes(StandardCharsets.UTF_8);
                status = 200;
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("sign service stand-in listening on 127.0.0.1:" + port);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
