/*
 * Adapts a Kotlin lambda to a LiveData Observer. Equality and hash code both come from the wrapped
 * lambda, so two wrappers around the same lambda compare equal and hash alike.
 */
package app.listeners

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LiveDataObserverWrapper<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(t: T) {
        function.invoke(t)
    }

    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {

            return function == other.getFunctionDelegate()
        }
        return false
    }

    override fun getFunctionDelegate() = function
    override fun hashCode() = function.hashCode()
}
