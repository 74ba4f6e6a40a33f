/*
 * Adapts a raw HTTP call for a suspending method: the adapter wraps it, the caller's continuation
 * is taken from the last argument, and the call is awaited as Unit or as a value.
 */
package net.eltaria

import client.ResponseConverter
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons

class SuspendServiceMethod(
    requestFactory: RequestFactory,
    responseConverter: ResponseConverter,
    callFactory: CallFactory,
    @JvmField val callAdapter: CallAdapter,
    @JvmField val isUnit: Boolean
) : ServiceMethod(requestFactory, responseConverter, callFactory) {

    override fun adapt(rawCall: HttpCall, args: Array<Any?>): Any? {
        val call = callAdapter.adapt(rawCall) as Call<Any?>
        val continuation = args[args.size - 1] as Continuation<Any?>
        return try {
            if (isUnit) CallSuspension.awaitUnit(call as Call<Unit?>, continuation) else CallSuspension.await(call, continuation)
        } catch (e: VirtualMachineError) {
            throw e
        } catch (e: ThreadDeath) {
            throw e
        } catch (e: LinkageError) {
            throw e
        } catch (e2: Throwable) {
            CallSuspension.suspendAndThrow(e2, continuation)
            CoroutineSingletons.COROUTINE_SUSPENDED
        }
    }
}
