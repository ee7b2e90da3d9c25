/*
 * Checks that GetPointResponse reads nested point values through Moshi with Kotlin reflection:
 * unknown keys are skipped and absent keys stay null.
 */
package com.lanretix.android.lismobookstore.data.apiservice.response

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The point answer read with the Moshi set-up that RetrofitBaseService gives its clients.
 */
class GetPointResponseParseTest {

    private val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        .adapter(GetPointResponse::class.java)

    @Test
    fun pointsAndResultAreRead() {
        // useableAuIdPoint arrives as a JSON string and gettableInactivePoint as a number, and
        // each is read back in that form; the extra "unknown" key is ignored.
        val response = adapter.fromJson(
            """{"pointIf":{"control":{"resultCd":"00000"},
               |"processResult":{"useableAuIdPoint":"1200","gettableInactivePoint":30,"unknown":"x"}}}""".trimMargin()
        )!!
        assertEquals("00000", response.pointIf?.control?.resultCd)
        assertEquals("1200", response.pointIf?.processResult?.useableAuIdPoint)
        assertEquals(30, response.pointIf?.processResult?.gettableInactivePoint)
        assertNull(response.pointIf?.processResult?.useableCmnPoint)
    }

    @Test
    fun emptyAnswerLeavesEverythingNull() {
        assertNull(adapter.fromJson("{}")!!.pointIf)
    }
}
