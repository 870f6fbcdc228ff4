package com.peltevan.direct.library.librarybase.util;

import java.math.BigDecimal;

/**
 * Prices travel in the smallest unit; a price is shown divided by the unit with no trailing zeros,
 * e.g. 1050 over 100.0 is "10.5" and 1000 is "10".
 */
public class PriceFormatter {

    public static String format(long price, double unit) {
        return BigDecimal.valueOf(price).divide(BigDecimal.valueOf(unit)).stripTrailingZeros().toPlainString();
    }
}
