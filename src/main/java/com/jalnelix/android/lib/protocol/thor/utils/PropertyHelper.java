/*
 * Looks up Android system properties by running getprop once through ShellCmdExecutor and caching
 * every parsed "[name]: [value]" line in a static map. Later lookups read only the cache, so
 * properties changed afterwards are not seen.
 */
package com.jalnelix.android.lib.protocol.thor.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertyHelper {
    private static Map<String,String> propertiesContainer;

    public static String getProperty(Context context, String propertiesName) {
        // Blank names return an empty string before the cache is ever built.
        if (propertiesName == null || propertiesName.trim().equals("")) {
            return "";
        }
        if (propertiesContainer == null) {
            // The map is assigned before it is filled, so if the command yields nothing, the empty
            // cache stays and getprop is not run again.
            propertiesContainer = new HashMap<String, String>();
            final ArrayList<String> CMD_LINE = ShellCmdExecutor.executeCMD(context, "getprop");
            if (CMD_LINE != null && CMD_LINE.size() > 0) {
                // Group one is the name and group two the value, which may be empty, so "[ro.a]:
                // []" stores ro.a with an empty value.
                Pattern p = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]");
                for (String buff : CMD_LINE) {
                    Matcher m = p.matcher(buff);
                    if (m.find()) {
                        try {
                            propertiesContainer.put(m.group(1), m.group(2));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if (propertiesContainer.containsKey(propertiesName)) {
            return propertiesContainer.get(propertiesName);
        } else {
            // Unknown names return the literal "fail", not null or an empty string.
            return "fail";
        }
    }
}
