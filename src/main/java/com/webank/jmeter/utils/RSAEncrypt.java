/*
 * loadPublicKey turns hex text into DER bytes and keeps the parsed key in a field. encrypt does
 * not read that field but takes the key as an argument, so callers load first and then pass
 * getPublicKey(). The static hex helper is also used by MCDSign.
 */
package com.webank.jmeter.utils;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as the hex string of an X.509 SubjectPublicKeyInfo.
 */
public class RSAEncrypt {

    private RSAPublicKey publicKey;

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * @param publicKeyStr hex string of the DER encoded key; a bad key throws
     */
    public void loadPublicKey(String publicKeyStr) throws Exception {
        // Two characters make one byte, and length / 2 rounds down, so the last character of
        // odd-length text is silently dropped: "30820" gives 2 bytes.
        byte[] der = new byte[publicKeyStr.length() / 2];
        for (int i = 0; i < der.length; i++) {
            // Radix 16 accepts either case and a non-hex pair throws NumberFormatException; the
            // cast keeps the low 8 bits, so "FF" (255) becomes -1.
            der[i] = (byte) Integer.parseInt(publicKeyStr.substring(2 * i, 2 * i + 2), 16);
        }
        // The field is assigned only after parsing succeeds, so a bad key leaves any earlier key
        // in place.
        publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /**
     * RSA with PKCS#1 v1.5 padding; a null key throws.
     */
    public byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData) throws Exception {
        if (publicKey == null) {
            throw new Exception("public key is null");
        }
        // PKCS#1 v1.5 padding uses 11 bytes, so a 2048-bit key takes at most 245 input bytes and
        // longer data throws; the output is always as long as the modulus (256 bytes) and differs
        // on each call because the padding is random.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(plainTextData);
    }

    /**
     * @return two upper-case hex digits a byte
     */
    public static String byteArray2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // For a Byte argument %02X adds 256 to negative values, so -1 prints as "FF".
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
