package analytics

import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import app.util.LogUtils

object TimingLogger {

    fun logComplete(
        callClassName: String,
        callMethodName: String,
        methodName: String,
        startTime: Long,
        endTime: Long,
        totalDataCount: Int? = null,
        firstDataCount: Int? = null,
        drawDataCount: String? = null,
        threadCount: Int? = null
    ) {
        logTiming(
            typeName = "complete",
            callClassName = callClassName,
            callMethodName = callMethodName,
            methodName = methodName,
            startTime = startTime,
            endTime = endTime,
            totalDataCount = totalDataCount,
            firstDataCount = firstDataCount,
            drawDataCount = drawDataCount,
            threadCount = threadCount,
            defaultCountString = "-"
        )
    }

    /**
     * Parameter order differs from logComplete: methodName comes first, then callMethodName, then
     * callClassName. Positional callers depend on this order.
     */
    fun logProcessing(
        methodName: String,
        callMethodName: String,
        callClassName: String,
        startTime: Long,
        endTime: Long,
        freeText: String
    ) {
        logTiming(
            typeName = "processing",
            callClassName = callClassName,
            callMethodName = callMethodName,
            methodName = methodName,
            startTime = startTime,
            endTime = endTime,
            freeText = freeText
        )
    }

    /**
     * Logs only the elapsed time, with no count fields and no free text.
     */
    fun logError(
        methodName: String,
        callMethodName: String,
        callClassName: String,
        startTime: Long,
        endTime: Long
    ) {
        logTiming(
            typeName = "error",
            callClassName = callClassName,
            callMethodName = callMethodName,
            methodName = methodName,
            startTime = startTime,
            endTime = endTime
        )
    }

    fun logTiming(
        typeName: String,
        callClassName: String,
        callMethodName: String,
        methodName: String,
        startTime: Long,
        endTime: Long,
        totalDataCount: Int? = null,
        firstDataCount: Int? = null,
        drawDataCount: String? = null,
        threadCount: Int? = null,
        defaultCountString: String = "",
        freeText: String = ""
    ) {
        // An empty defaultCountString drops all four count fields. logComplete passes "-", so each
        // missing count prints as "-".
        val totalDataCountString = when {
            defaultCountString.isEmpty() -> ""
            totalDataCount == null -> ", totalDataCount=$defaultCountString"
            else -> ", totalDataCount=$totalDataCount"
        }
        val firstDataCountString = when {
            defaultCountString.isEmpty() -> ""
            firstDataCount == null -> ", firstDataCount=$defaultCountString"
            else -> ", firstDataCount=$firstDataCount"
        }
        val drawDataCountString = when {
            defaultCountString.isEmpty() -> ""
            drawDataCount == null -> ", drawDataCount=$defaultCountString"
            else -> ", drawDataCount=$drawDataCount"
        }
        val threadCountString = when {
            defaultCountString.isEmpty() -> ""
            threadCount == null -> ", threadCount=$defaultCountString"
            else -> ", threadCount=$threadCount"
        }
        // Example: start 1000, end 1250, totalDataCount 10 gives "TimingLogger A#b() m complete.
        // processing time=250, totalDataCount=10, firstDataCount=-, drawDataCount=-,
        // threadCount=-". freeText is appended with no separator.
        LogUtils.logMessage("${javaClass.simpleName} $callClassName#$callMethodName() $methodName $typeName. processing time=${endTime - startTime}$totalDataCountString$firstDataCountString$drawDataCountString$threadCountString$freeText")
    }

    /**
     * Forwards each value to function unchanged. The function is declared to accept null.
     */
    class ConsumerAdapter<T : Any?>(val function: Function1<T?, Unit>) : Consumer<T> {
        override fun accept(o: T) {
            function(o)
        }
    }

    class FunctionAdapter<T : Any?, R : Any?>(val function: Function1<T?, R>) : Function<T, R> {
        override fun apply(o: T): R = function(o)
    }
}
