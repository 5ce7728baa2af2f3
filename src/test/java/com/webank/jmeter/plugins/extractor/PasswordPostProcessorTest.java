/*
 * Generates a fresh RSA pair and gives the processor only the modulus in hex. It then checks that
 * nothing is written when there is no previous result, that the stored hex ciphertext of password
 * plus random factor decrypts with the private key, and that key text which is not hex stores "".
 */
package com.webank.jmeter.plugins.extractor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.threads.JMeterContext;
import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;
import org.junit.jupiter.api.Test;

class PasswordPostProcessorTest {

    @Test
    void encryptsPasswordAndRandomFactorWithModulus() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit modulus makes every ciphertext 256 bytes, that is 512 hex digits.
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        JMeterContext context = JMeterContextService.getContext();
        context.setVariables(new JMeterVariables());
        PasswordPostProcessor processor = new PasswordPostProcessor();
        // Only the modulus goes in, with no exponent, so decryption below succeeds only if the
        // processor pairs it with the same public exponent the generator used.
        processor.setPublicKey(((RSAPublicKey) keyPair.getPublic()).getModulus().toString(16));
        processor.setPassword("secret");
        processor.setRandomFactor("1234");
        processor.setVariableName("cipher");

        // With no previous result, process must leave the variable unset rather than empty.
        context.setPreviousResult(null);
        processor.process();
        assertNull(context.getVariables().get("cipher"));

        context.setPreviousResult(new SampleResult());
        processor.process();
        String cipherText = context.getVariables().get("cipher");
        assertEquals(512, cipherText.length());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] encrypted = new byte[256];
        for (int i = 0; i < encrypted.length; i++) {
            // Parses the hex back two digits per byte into the 256 raw bytes.
            encrypted[i] = (byte) Integer.parseInt(cipherText.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] plain = cipher.doFinal(encrypted);
        // Password and random factor are joined with no separator, "secret" then "1234".
        assertEquals("secret1234", new String(plain, "UTF-8"));

        processor.setPublicKey("not hex");
        processor.process();
        // A key that fails to parse replaces the earlier ciphertext with "" rather than leaving it
        // in place.
        assertEquals("", context.getVariables().get("cipher"));
    }
}
