package app.tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 다른 Task를 기다렸다가 완료된 시점에 재개합니다.
 * [Task.isSuccessful]이 true인 경우 [Task.getResult]는 다시 재개하는 동안 반환됩니다.
 * [Task.isSuccessful]이 false인 경우 [Task.getException]을 던집니다.
 */
suspend fun <T> Task<T>.await(): T = awaitWithCancellation(null)

/**
 * 다른 Task를 기다렸다가 완료된 시점에 재개합니다.
 * [Task.isSuccessful]이 true인 경우 [Task.getResult]는 다시 재개하는 동안 반환됩니다.
 * [Task.isSuccessful]이 false인 경우 [Task.getException]을 던집니다.
 * [Task.isCanceled]가 true인 경우 [CancellationException]이 던져집니다.
 */
suspend fun <T> Task<T>.awaitWithCancellation(
  cancellationTokenSource: CancellationTokenSource?
): T {
  // 작업이 완료된 경우 즉시 재개/던지기
  if (isComplete) {
    // A recorded exception is thrown before the cancelled flag is checked, in the same order as
    // the listener below.
    exception?.let { throw it }
    if (isCanceled) throw CancellationException("Task $this was cancelled normally.")
    return result
  }
  // With DirectExecutor, the listener runs on whichever thread completes the task.
  return suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { cancellationTokenSource?.cancel() }
    addOnCompleteListener(DirectExecutor, OnCompleteListener { task ->
      val e = task.exception
      if (e == null) {
        // A cancelled task cancels the coroutine, so the caller gets CancellationException instead
        // of a result.
        if (task.isCanceled) cont.cancel() else cont.resume(task.result)
      } else {
        cont.resumeWithException(e)
      }
    })
  }
}
