/*
 * URL-encodes text as UTF-8 for use in query strings.
 */
package com.midalix.orchestra.accompany.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtils {

    /**
     * UTF-8 url 编码，null 返回空串
     */
    public static String urlEncode(String input) {
        if (input == null) {
            return "";
        }
        try {
            // This is form encoding, so "a b&c" becomes "a+b%26c"; UTF-8 is always supported, so
            // the catch does not run in practice.
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
