/*
 * Builds share request ids from the clock, and fetches a URL's bytes whole into memory.
 */
package com.torsalix.school.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Helpers of the WeChat share.
 */
public class Util {

    /** A request id: the type and the time. */
    public static String buildTransaction(String type) {
        // For example, "img" gives "img" followed by the millisecond count, and null gives the
        // count alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /** The bytes at the url (a share thumbnail), or null when they cannot be had. */
    public static byte[] getHtmlByteArray(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end, which ends the loop. Try-with-resources closes the
            // stream, and any IOException, a malformed URL included, yields null.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
