/*
 * Does arithmetic in BigDecimal built from each argument's toString, so a float such as 0.1f
 * enters as 0.1 rather than as its binary expansion, then converts the result back. Inputs must be
 * finite, because the text of NaN or Infinity cannot be parsed.
 */
package com.dorlebex.msdx.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on mixed number types (int, long, float from Java; Int, Long, Float from
 * Kotlin). Division by zero gives 0.
 */
public class Calculation {

    private static final int DIV_SCALE = 10;

    private static BigDecimal decimal(Number number) {
        return new BigDecimal(number.toString());
    }

    private static BigDecimal div(Number a, Number b) {
        BigDecimal divisor = decimal(b);
        if (divisor.signum() == 0) {
            return BigDecimal.ZERO;
        }
        // Uses ten decimal places, rounded half up. divToFloat(1, 3) is 0.3333333333 before
        // conversion, and divToInt(7, 2) is 3.5 truncated to 3.
        return decimal(a).divide(divisor, DIV_SCALE, RoundingMode.HALF_UP);
    }

    public static float divToFloat(Number a, Number b) {
        return div(a, b).floatValue();
    }

    public static int divToInt(Number a, Number b) {
        return div(a, b).intValue();
    }

    public static double multiply(Number a, Number b) {
        return decimal(a).multiply(decimal(b)).doubleValue();
    }

    public static int multiplyToInt(Number a, Number b) {
        return decimal(a).multiply(decimal(b)).intValue();
    }

    public static long multiplyToLong(Number a, Number b) {
        return decimal(a).multiply(decimal(b)).longValue();
    }

    public static double add(Number a, Number b) {
        return decimal(a).add(decimal(b)).doubleValue();
    }
}
