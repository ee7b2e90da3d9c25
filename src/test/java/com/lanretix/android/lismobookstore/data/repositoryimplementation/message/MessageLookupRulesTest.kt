package com.lanretix.android.lismobookstore.data.repositoryimplementation.message

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.dialog.DialogAction
import app.usecase.DialogMessageUseCase
import app.util.ErrorCodeMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How a message code is looked up in assets/message. */
@RunWith(RobolectricTestRunner::class)
class MessageLookupRulesTest {

    /**
     * Most server error codes (ErrorCodeMapper's) have no entry of their own: the lookup falls back
     * to an all-null message, whose null text and dialog codes are looked up as "". Without entries
     * under "" such a dialog lost its only button once the lookup came back.
     */
    @Test(timeout = 60000)
    fun aCodeWithoutAnEntryStillGetsATextAndACloseButton() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val code = ErrorCodeMapper.mapErrorCode(8192, 1)
        val message = DialogMessageUseCase().getDialogMessage(context, code, null, null, "2000", "1", null).blockingGet()
        assertNull(message.messageCode)
        assertEquals("An error occurred. Try again later.", message.messageText)
        assertEquals("OK", message.button1)
        assertEquals(DialogAction.CLOSE, DialogAction.from(message.button1Type))
    }
}
