/*
 * Builds a request signature. The parameters are copied into a TreeMap so they come out in name
 * order, every pair but sign is joined, and the MD5 of the UTF-8 bytes is hex-encoded with
 * RSAEncrypt's helper; for example {b=2, sign=old, a=1} is hashed as "a=1&b=2".
 */
package com.webank.jmeter.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request sign of the MCD-GiftCard project.
 */
public class MCDSign {

    /**
     * @param params request parameters, name to value; one named sign is left out
     * @return MD5, as 32 lower-case hex digits, of the pairs name=value sorted by name and joined with &amp;
     */
    public static String countSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts with String.compareTo, so upper-case names come before lower-case ones
        // ("B" before "a"); a null name throws NullPointerException.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!entry.getKey().equals("sign")) {
                // The separator depends on the builder's length, so the first kept pair gets none
                // even if sign sorted ahead of it; values go in raw, with no URL encoding.
                sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // The helper writes upper-case digits, so lowering them is what yields the lower-case
            // form.
            return RSAEncrypt.byteArray2HexString(digest).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
