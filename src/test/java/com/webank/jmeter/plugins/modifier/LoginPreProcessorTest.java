/*
 * Starts an HttpServer on a free loopback port to act as an HTTP proxy and points the JVM's proxy
 * properties at it. It then runs the processor and checks that exactly one request was made, with
 * env in the host and appId and userId in the query, and that nonce and sign from the JSON reply
 * were copied into variables. The finally block clears the properties and stops the server so that
 * later tests are not routed through a proxy that no longer exists.
 */
package com.webank.jmeter.plugins.modifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;
import org.junit.jupiter.api.Test;

class LoginPreProcessorTest {

    @Test
    void putsNonceAndSignFromToolkitIntoVariables() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            // A proxied request carries the target host in its Host header, so host plus path and
            // query shows where the processor aimed without any name lookup.
            seen.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath()
                    + "?" + exchange.getRequestURI().getQuery());
            byte[] body = "{\"nonce\": \"n1\", \"sign\": \"s1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        // These must be set before the processor's client is built, since a client built from
        // system properties reads them only then.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            JMeterContextService.getContext().setVariables(new JMeterVariables());
            LoginPreProcessor processor = new LoginPreProcessor();
            processor.setEnv("dev");
            processor.setAppId("app1");
            processor.setUserId("u1");
            processor.process();

            JMeterVariables variables = JMeterContextService.getContext().getVariables();
            assertEquals("n1", variables.get("nonce"));
            assertEquals("s1", variables.get("sign"));
            // A single entry means a single request: "dev" became the first label of the host, and
            // app1 and u1 went into app_id and user_id in that order.
            assertEquals("[dev.sit.corp.example/wop-toolkit/sign?app_id=app1&user_id=u1]", seen.toString());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
    }
}
