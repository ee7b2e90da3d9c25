/*
 * Gives the discount as a whole percent, truncated down.
 */
package app.util

import java.math.BigDecimal
import java.math.RoundingMode

/** 値引き率計算 */
object PriceDiscount {

    /** 値引き率計算 */
    fun discountRate(price: Int, specialPrice: Int): Int {
        var discountRate = 0
        if (price <= 0 || specialPrice < 0 || price <= specialPrice) {
            return discountRate
        }

        // Division truncates to two places first, so price 1000 and special 667 give 0.33, then
        // 33.
        return BigDecimal(price - specialPrice)
            .divide(BigDecimal(price), 2, RoundingMode.DOWN)
            .multiply(BigDecimal(100)).toInt()
    }
}
