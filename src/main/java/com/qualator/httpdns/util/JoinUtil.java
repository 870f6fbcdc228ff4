/*
 * Joins strings with the separator only between neighbours: "," and [a, b, c] give "a,b,c"; an
 * empty list gives an empty string.
 */
package com.qualator.httpdns.util;

import java.util.List;

public class JoinUtil {
    public static String join(String join, List<String> list) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String str : list) {
            if (!first) {
                sb.append(join);
            }
            sb.append(str);
            first = false;
        }
        return sb.toString();
    }
}
