/*
 * Adapts a Kotlin (Any) -> Any lambda to RxJava's Function by delegating apply.
 */
package app.usecase

import io.reactivex.rxjava3.functions.Function

class FunctionWrapper(private val function: (Any) -> Any)
    : Function<Any, Any> {
    override fun apply(t: Any): Any = function(t)
}
