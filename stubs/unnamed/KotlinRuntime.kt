// Stands in for Kotlin runtime internals under shrunk names, used only by the files of
// src/main/java/unnamed: suspend-lambda and continuation bases, intrinsics, outlined helpers and
// kotlinx job pieces.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull
import java.io.Closeable
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** ContinuationImpl: resuming runs invokeSuspend and hands a finished result on to the completion. */
abstract class SuspendFrame(@JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    override val context: CoroutineContext get() = completion!!.context
    abstract fun invokeSuspend(result: Any?): Any?
    override fun resumeWith(result: Result<Any?>) {
        val outcome = runCatching { invokeSuspend(result.getOrThrow()) }
        // Hands a finished result straight to the completion, one nested call per frame. The
        // Kotlin runtime's BaseContinuationImpl instead unrolls this chain in a loop and first
        // releases the intercepted continuation.
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) completion!!.resumeWith(outcome)
    }
}

/** SuspendLambda: create makes the instance that runs one call. */
abstract class br3(@JvmField val arity: Int, completion: Continuation<Any?>?) : SuspendFrame(completion) {
    abstract fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?>
}

/** RestrictedSuspendLambda. */
abstract class l73(completion: Continuation<Any?>?) : br3(2, completion)

/** A suspend lambda in compiled form: invoke(receiver, continuation) runs [run]. */
abstract class SuspendBlock : (Any?, Any?) -> Any? {
    abstract suspend fun run(receiver: Any?): Any?
    override fun invoke(receiver: Any?, cont: Any?): Any? =
        suspend { run(receiver) }.startCoroutineUninterceptedOrReturn(cont as Continuation<Any?>)
}

/** throwOnFailure. */
object tf3 { @JvmStatic fun R(result: Any?) { (result as? Result<*>)?.getOrThrow() } }

object Holder {
    @JvmStatic fun fail(message: String): Nothing = throw IllegalStateException(message)
    @JvmStatic fun unreachable(): Nothing = throw NoWhenBranchMatchedException()
}

/** launch with its defaults (d34.K). */
object ListBuilderKt {
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, block: (Any?, Any?) -> Any?, mask: Int) =
        d34.K(scope, context, block, mask)
}

/** withTimeoutOrNull. */
object wn0 {
    @JvmStatic fun d(scope: Any?, timeMillis: Long, block: (Any?, Any?) -> Any?, cont: Continuation<Any?>): Any? =
        suspend { withTimeoutOrNull(timeMillis) { block.await(scope) } }.startCoroutineUninterceptedOrReturn(cont)
}

/** Appends [value] and [end] and returns the text. */
object StringHelper { @JvmStatic fun appendAndClose(sb: StringBuilder, value: Any?, end: Char) = sb.append(value).append(end).toString() }

object MathUtils {
    /** Closes [c], keeping a close failure as suppressed by [cause]. */
    @JvmStatic fun closeFinally(c: Closeable?, cause: Throwable?) {
        if (cause == null) c?.close() else try { c?.close() } catch (e: Throwable) { cause.addSuppressed(e) }
    }
}

/** A running job that can be cancelled, the slot that holds it, and a pending completion. */
class ActiveJob(private val job: Job) { fun cancel() = job.cancel() }
class ActiveSlot { @JvmField var job: ActiveJob? = null }
class PendingState { @JvmField var node: Node? = null }

object CompletionMarkers { @JvmField val DONE = Any(); @JvmField val WAITING = Any(); @JvmField val RETRY = Any() }

/** A completable state: tryComplete sets it unless it changed since [expected] was read. */
class Node {
    private var state: Any? = null
    fun currentState() = state
    fun tryComplete(expected: Any?, value: Any?): Any {
        // This check and set are not atomic, unlike the atomic compare-and-set that
        // kotlinx.coroutines uses on its job state.
        if (state !== expected) return CompletionMarkers.RETRY
        state = value
        return CompletionMarkers.DONE
    }
}
