package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

/** The discount rate shown on sale items, in whole percent, rounded down. */
class PriceDiscountTest {

    @Test
    fun rateIsRoundedDown() {
        assertEquals(50, PriceDiscount.discountRate(1000, 500))
        assertEquals(33, PriceDiscount.discountRate(300, 200))
        // 1 - 199/200 = 0.005, truncated to two decimals first: 0
        assertEquals(0, PriceDiscount.discountRate(200, 199))
        assertEquals(100, PriceDiscount.discountRate(500, 0))
    }

    @Test
    fun noDiscountOrInvalidPricesGiveZero() {
        assertEquals(0, PriceDiscount.discountRate(500, 500))
        assertEquals(0, PriceDiscount.discountRate(500, 800))
        assertEquals(0, PriceDiscount.discountRate(0, 0))
        assertEquals(0, PriceDiscount.discountRate(500, -1))
    }
}
