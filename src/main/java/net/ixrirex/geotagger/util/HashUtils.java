package net.ixrirex.geotagger.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.digest.DigestUtils;

public class HashUtils {

    private static final String UTF_8 = "UTF-8";

    private HashUtils() { }

    /**
     * Takes a raw password and creates a hashed String using the presented salt and SHA algorithm.
     * @param rawPass the password that needs to be hashed
     * @param salt the value to use as a salt when hashing the password
     * @return the digest for the password
     */
    public static String encodePassword(String rawPass, String salt) {
        String saltedPass = rawPass + "{" + salt.toLowerCase() + "}";
        return shaHex(saltedPass);
    }

    public static String shaHex(String value) {
        try {
            return DigestUtils.shaHex(value.getBytes(UTF_8));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Cannot encode value [" + value + "] with encoding [" + UTF_8 + "]");
        }
    }
}
