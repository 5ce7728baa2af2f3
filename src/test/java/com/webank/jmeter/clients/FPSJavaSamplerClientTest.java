/*
 * Runs FPSJavaSamplerClient end to end. The run helper builds JMeter arguments from the client's
 * defaults plus overrides, then calls setupTest and runTest. The test uploads a temp file, reads
 * the id and hash from the response text, downloads into a second temp file, and then checks that
 * a wrong hash and an unknown op both fail.
 */
package com.webank.jmeter.clients;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.jupiter.api.Test;

class FPSJavaSamplerClientTest {

    /**
     * One instance serves every run call, so setupTest is repeated before each runTest, and any
     * state the client keeps carries over from call to call.
     */
    private final FPSJavaSamplerClient client = new FPSJavaSamplerClient();

    private SampleResult run(String... values) {
        // Starting from the defaults means every parameter the client reads has a value; the
        // server ip and port are then fixed for all calls.
        Map<String, String> params = client.getDefaultParameters().getArgumentsAsMap();
        params.put("fpsIp", "127.0.0.1");
        params.put("fpsPort", "9000");
        // The varargs are read as name, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i += 2) {
            params.put(values[i], values[i + 1]);
        }
        Arguments args = new Arguments();
        // Overrides win because they are put into the map before it is copied into Arguments.
        params.forEach(args::addArgument);
        JavaSamplerContext context = new JavaSamplerContext(args);
        client.setupTest(context);
        return client.runTest(context);
    }

    @Test
    void uploadsThenDownloadsByIdAndHash() throws Exception {
        Path source = Files.createTempFile("fps", ".txt");
        Files.write(source, "fps content".getBytes("UTF-8"));
        Path target = Files.createTempFile("fps", ".down");

        SampleResult up = run("filePath", source.toString(), "op", "up");
        assertTrue(up.isSuccessful());
        // matches() needs the whole response to fit the pattern; \S+ ends the id and the hash at
        // whitespace.
        Matcher m = Pattern.compile("upload success, fileId: (\\S+), fileHash: (\\S+)").matcher(up.getResponseDataAsString());
        assertTrue(m.matches());

        SampleResult down = run("filePath", target.toString(), "op", "down", "fileId", m.group(1), "fileHashValue", m.group(2));
        assertTrue(down.isSuccessful());
        assertEquals("true", down.getResponseDataAsString());
        // Equal bytes show that the download wrote exactly what was uploaded.
        assertArrayEquals(Files.readAllBytes(source), Files.readAllBytes(target));

        // With a wrong hash the sample must fail and its body must be "false".
        SampleResult wrongHash = run("filePath", target.toString(), "op", "down", "fileId", m.group(1), "fileHashValue", "0");
        assertFalse(wrongHash.isSuccessful());
        assertEquals("false", wrongHash.getResponseDataAsString());

        // An op other than up or down must fail the sample.
        assertFalse(run("filePath", source.toString(), "op", "x").isSuccessful());
    }
}
