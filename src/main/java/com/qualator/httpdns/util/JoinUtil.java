package com.qualator.httpdns.util;

import java.util.List;

public class JoinUtil {
    public static String join(String join, List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str).append(join);
        }
        return sb.toString();
    }
}
