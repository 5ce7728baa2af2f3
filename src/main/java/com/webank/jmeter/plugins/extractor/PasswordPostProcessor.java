/*
 * Turns a configured password into RSA ciphertext and stores it in a JMeter variable after each
 * sample that has a result. process appends randomFactor to password and passes the result to
 * encrypt, which builds a full key string from the configured hex public key, encrypts with
 * RSAEncrypt and returns the cipher bytes as hex. The output variable is named by variableName.
 */
package com.webank.jmeter.plugins.extractor;

import com.webank.jmeter.utils.RSAEncrypt;

import org.apache.jmeter.processor.PostProcessor;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.testbeans.TestBean;
import org.apache.jmeter.testelement.AbstractTestElement;
import org.apache.jmeter.threads.JMeterContext;
import org.apache.jmeter.threads.JMeterVariables;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * encrypt password before login
 */
public class PasswordPostProcessor extends AbstractTestElement implements PostProcessor, TestBean, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final Logger log = LoggerFactory.getLogger(PasswordPostProcessor.class);

    private String publicKey;
    private String randomFactor;
    private String password;
    private String variableName;

    @Override
    public void process() {
        JMeterContext context = getThreadContext();
        SampleResult previousResult = context.getPreviousResult();
        // Don't do anything if there is no previous result.
        if (previousResult == null) {
            return;
        }
        log.info("-----------------password encrypt post processing result----------------");
        JMeterVariables vars = context.getVariables();

        log.info("randomFactor: " + this.randomFactor);
        log.info("publicKey: " + this.publicKey);

        // Example: password "abc" and randomFactor "123" encrypt the text "abc123".
        String randomStr = this.password + this.randomFactor;
        String cipherText = encrypt(randomStr, this.publicKey);

        vars.put(this.variableName, cipherText);
        log.info("cipher text has put in variale " + this.variableName);
        log.info("--------------------password has encrypted-------------------");
    }

    @Override
    public Object clone() {
        return super.clone();
    }

    /**
     * use public key to encrypt
     *
     * @param text: text needed to be encrypted
     * @param publicKey: hex modulus of the RSA public key
     * @return hex string of the encrypted bytes
     */
    public static String encrypt(String text, String publicKey) {
        // The configured hex key is placed between a fixed prefix and suffix to form the complete
        // key string passed to loadPublicKey.
        String publicKeyStr = "30820122300D06092A864886F70D01010105000382010F003082010A0282010100" + publicKey + "0203010001";

        RSAEncrypt rsaEncrypt = new RSAEncrypt();
        byte[] encrypted = new byte[0];
        try {
            rsaEncrypt.loadPublicKey(publicKeyStr); //使用自己的公钥
        } catch (Exception e) {
            log.error("load rsa public key failed, ", e);
        }

        try {
            // getBytes uses the platform default charset, so non-ASCII passwords can give
            // different bytes on different machines.
            encrypted = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), text.getBytes());
        } catch (Exception e) {
            // If encryption fails, encrypted stays the empty array and that is what gets converted
            // to hex.
            log.error("encrypt text failed, ", e);
        }
        return RSAEncrypt.byteArray2HexString(encrypted);
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRandomFactor() {
        return randomFactor;
    }

    public void setRandomFactor(String randomFactor) {
        this.randomFactor = randomFactor;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variable) {
        this.variableName = variable;
    }
}
