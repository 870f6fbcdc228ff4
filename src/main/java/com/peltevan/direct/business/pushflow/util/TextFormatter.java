/*
 * Formats counts, durations and text lengths for display. Large counts are shown in units of ten
 * thousand ("w") or ten million ("kw"), and durations as hh:mm:ss. Long strings are cut with an
 * ellipsis, either by character count while keeping surrogate-pair emoji whole, or by a TextView's
 * width.
 */
package com.peltevan.direct.business.pushflow.util;

import android.text.TextUtils;
import android.widget.TextView;

import java.text.DecimalFormat;

public class TextFormatter {

    public static String formatCount(int count) {
        if (count < 10000) {
            return count + "";
        }
        // num is the count in ten-thousands. For example, 15000 gives "1.50w", 250000 gives
        // "25.0w", 12000000 gives num 1200 and "1.20kw", and 150000000 gives "15.0kw".
        float num = count / (10 * 1000f);
        if (count >= 10*1000 && count < 100*1000) {
            return new DecimalFormat(".00").format(num) + "w";
        } else if (count >= 100*1000 && count < 1000*10000) {
            return new DecimalFormat(".0").format(num) + "w";
        } else if (count >= 1000*10000 && count < 10000*10000) {
            return new DecimalFormat(".00").format(num / 1000) + "kw";
        } else {
            return new DecimalFormat(".0").format(num / 1000) + "kw";
        }
    }

    public static String formatDuration(long millis) {
        int second = (int) (millis / 1000);
        // Fractions of a second are dropped first, so anything under 1000 ms, and any negative
        // value, gives zero.
        if (second <= 0) {
            return "00:00:00";
        }
        // Hours do not wrap at 24; for example, 3725000 ms gives 01:02:05, and 100 hours prints
        // three digits.
        int hour = second / 3600;
        second = second - hour * 3600;
        int min = second / 60;
        int sec = second % 60;
        StringBuilder sb = new StringBuilder();
        sb.append((hour >= 10 ? "" : "0") + hour).append(":");
        sb.append((min >= 10 ? "" : "0") + min).append(":");
        sb.append((sec >= 10 ? "" : "0") + sec);
        return sb.toString();
    }

    /**
     * 向上取整
     */
    public static int toMinutesCeil(long millis) {
        // Whole seconds are taken first, so 60500 ms gives 1 while 61000 ms gives 2.
        int second = (int) (millis / 1000);
        int sec = second % 60;
        int min = second / 60;
        return sec != 0 ? min + 1 : min;
    }

    public static String truncate(String src, int count) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }

        // A string of exactly count chars is returned whole, like a shorter one. For a longer
        // string count must be at least 1, since charAt(count - 1) is read.
        if (src.length() < count) {
            return src;
        }

        if (src.length() > count) {
            char c0 = src.charAt(count - 1);
            char c1 = src.charAt(count);
            int w = count;
            // If the cut would fall between the two halves of an emoji surrogate pair, one more
            // char is kept; for example, count 5 on "abcd" followed by a pair keeps 6 chars before
            // the dots.
            if (isEmoji(c0, c1)) {
                w = count + 1;
            }
            src = src.substring(0, w) + "...";
        }
        return  src;
    }

    public static boolean isEmoji(char c0, char c1) {
        if (0xd800 <= c0 && c0 <= 0xdbff) {
            // Combines the pair into a code point; for example, 0xd83d and 0xde00 give 0x1f600,
            // which lies inside the range below.
            int uc = ((c0 - 0xd800) * 0x400) + (c1 - 0xdc00) + 0x10000;
            if (0x1d000 <= uc && uc <= 0x1f77f) {
                return true;
            }
            else {
                return false;
            }
        } else {
            // Without a high surrogate, only c0 is tested against single-char symbol ranges and
            // values, and c1 is ignored.
            if (0x2100 <= c0 && c0 <= 0x27ff && c0 != 0x263b) {
                return true;
            } else if (0x2b05 <= c0 && c0 <= 0x2b07) {
                return true;
            } else if (0x2934 <= c0 && c0 <= 0x2935) {
                return true;
            } else if (0x3297 <= c0 && c0 <= 0x3299) {
                return true;
            } else if (c0 == 0xa9 || c0 == 0xae || c0 == 0x303d || c0 == 0x3030
                    || c0 == 0x2b55 || c0 == 0x2b1c
                    || c0 == 0x2b1b || c0 == 0x2b50 || c0 == 0x231a) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Shortens text with an ellipsis to the width the view has for it; before the view is laid
     * out the text stays whole.
     */
    public static String ellipsize(TextView view, String text) {
        // Width left for text inside the padding; it is 0 or less before layout, and then the text
        // is returned whole.
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (text == null || width <= 0) {
            return text;
        }
        return TextUtils.ellipsize(text, view.getPaint(), width, TextUtils.TruncateAt.END).toString();
    }
}
