/*
 * Each call builds a new client, makes one blocking GET and closes the client again, so no
 * connection or client state is shared between calls.
 */
package com.webank.jmeter.utils;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP GET through Apache HttpClient, with the JVM's proxy settings (JMeter's -H/-P/-N).
 */
public class HttpUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * @return the response body as UTF-8, or "" on an I/O error
     */
    public String doGet(URI uri) {
        // createSystem reads system properties such as http.proxyHost when the client is built, so
        // a property set before the call takes effect; try-with-resources closes the client even
        // when execute throws.
        try (CloseableHttpClient client = HttpClients.createSystem()) {
            // The handler reads the body for any status, 404 or 500 included; UTF-8 is only the
            // fallback, because a charset named in the response Content-Type takes precedence.
            return client.execute(new HttpGet(uri), response -> EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.error("http get failed, ", e);
            // A failed request and an empty body both give "", so callers cannot tell them apart.
            return "";
        }
    }
}
