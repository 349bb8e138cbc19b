/*
 * Glue functions in package unnamed. They load and save booleans in MainActivityRuntime.prefs,
 * give bound function references an equality, test a pointer change for a release, and launch or
 * switch context for suspend blocks passed as plain two-argument functions. The await extension
 * turns such a block into a suspend call, and K and j0 are built on it.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.selritix.runtime.MainActivityRuntime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Short names of package unnamed that the app's own code uses, joined to the types they stand for.

/** Puts the boolean stored under [key] in MainActivityRuntime.prefs into [state]. */
fun loadBoolean(rt: MainActivityRuntime.Companion, key: String, default: Boolean, state: MutableState<Boolean>) {
    state.value = rt.prefs.getBoolean(key, default)
}

/**
 * apply writes to disk in the background, but SharedPreferences updates its in-memory copy at
 * once, so an immediate loadBoolean sees the new value.
 */
fun saveBoolean(rt: MainActivityRuntime.Companion, key: String, value: Boolean) =
    rt.prefs.edit().putBoolean(key, value).apply()

/**
 * Base of bound function references such as vm::selectTab: two are equal when they name the same
 * function of the same owner on the same receiver. Both constructor orders in use are accepted.
 */
abstract class FunctionReference(
    arity: Int, flags: Int, private val owner: Class<*>, @JvmField protected val receiver: Any?,
    private val name: String, private val signature: String,
) {
    // Forwards to the primary constructor with the arguments reordered, so both call orders build
    // the same reference.
    constructor(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) :
        this(arity, flags, owner, receiver, name, signature)

    // The receiver counts, so vm::selectTab taken on two different vm objects is unequal.
    override fun equals(other: Any?) = other is FunctionReference && owner == other.owner &&
        name == other.name && signature == other.signature && receiver == other.receiver

    // The hash leaves out the receiver. It stays consistent with equals, and references that
    // differ only in receiver share a hash but still compare unequal.
    override fun hashCode() = (owner.hashCode() * 31 + name.hashCode()) * 31 + signature.hashCode()
}

/** Pointer-change check: n = changed to up. */
object pg1 {
    /**
     * True only for a release: pressed before, not pressed now and not consumed. A null change
     * gives false.
     */
    fun n(change: zu2?) = change != null && !change.consumed && change.previousPressed && !change.pressed
}

/** Coroutine helpers: K = launch with defaults, j0 = withContext. */
object d34 {
    /**
     * A null context falls back to EmptyCoroutineContext, so only the scope's context applies.
     * Through await, block is called with the new coroutine as its first argument and that
     * coroutine's continuation as its second.
     */
    @JvmStatic fun K(scope: CoroutineScope, context: CoroutineContext?, block: (Any?, Any?) -> Any?, mask: Int) =
        scope.launch(context ?: EmptyCoroutineContext, CoroutineStart.DEFAULT) { block.await(this) }

    /**
     * Returns the block's result directly, or COROUTINE_SUSPENDED, in which case cont is resumed
     * later with the result of withContext.
     */
    @JvmStatic fun j0(context: CoroutineContext, block: (Any?, Any?) -> Any?, cont: Continuation<Any?>): Any? =
        suspend { withContext(context) { block.await(this) } }.startCoroutineUninterceptedOrReturn(cont)
}

/** Runs a suspend lambda given in its compiled form (receiver, continuation). */
suspend fun ((Any?, Any?) -> Any?).await(receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { invoke(receiver, it) }

/** WindowInsetsController base. */
abstract class bi1 {
    abstract fun R(toLight: Boolean)
    abstract fun S(toLight: Boolean)
    abstract fun U()
    abstract fun T()
    abstract fun I()
}
