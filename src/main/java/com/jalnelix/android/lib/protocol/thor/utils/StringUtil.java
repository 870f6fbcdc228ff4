/*
 * String helpers: a digit-only check, a byte-size formatter, and a blank check that also treats
 * whitespace-only text as empty.
 */
package com.jalnelix.android.lib.protocol.thor.utils;

import android.text.TextUtils;

public class StringUtil {
    public static boolean isNumber(String value){
        if(value == null || value.length()==0){
            return false;
        }
        for(int i=0;i<value.length();i++){
            // Character.isDigit accepts Unicode digits, not only ASCII 0 to 9.
            if(!Character.isDigit(value.charAt(i))){
                return false;
            }
        }
        return true;
    }

	public static String formatSize(long size) {
		float tmp = size * 1.0f;
		String unitString = "B";
		// Divides by 1024 up to three times, moving to the next unit each time; 1536 becomes
		// "1.50KB", while exactly 1024 stays "1024.00B" because the test is strict.
		if (tmp > 1024) {
			tmp = tmp / 1024;
			unitString = "KB";
		}
		if (tmp > 1024) {
			tmp = tmp / 1024;
			unitString = "MB";
		}
		if (tmp > 1024) {
			tmp = tmp / 1024;
			unitString = "GB";
		}
		return String.format("%.2f%s", tmp, unitString);
	}
	
	public static boolean isEmpty(String str){
		return TextUtils.isEmpty(str)||str.trim().length()<=0;
	}
	
}
