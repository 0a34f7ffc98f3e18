/*
 * Rounds to two decimals half-up, so 1.005 gives 1.01 and 2.344 gives 2.34.
 */
package com.qq.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CommonUtils {

    /**
     * 保留两位小数, 四舍五入
     */
    public static double div(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
