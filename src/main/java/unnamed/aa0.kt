/*
 * Runs two unrelated suspending lambdas in one class, chosen by h_2 at construction. Body 0
 * installs handlers on a detector and awaits it. Body 1 looks up a text range and applies it to a
 * text state. Both use the same state machine: create() copies the captured values into a fresh
 * instance, invoke() starts it, and invokeSuspend() branches on label j, where 0 is the first run
 * and 1 is a resume. Fields m, n, o, p and k hold different types in each body, so every cast
 * depends on h_2.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class aa0 : br3, (Any?, Any?) -> Any? {
    @JvmField var j: Int = 0

    // Selects which of the two merged coroutine bodies this instance runs
    @JvmField val h_2: Int
    @JvmField var l: Any? = null
    @JvmField val m: Any?
    @JvmField val k: Long
    @JvmField val n: Any?
    @JvmField val o: Any?
    @JvmField val p: Any?

    constructor(
        target: iu2,
        text: String,
        packedRange: Long,
        previousRange: fw3,
        state: yu3,
        mapping: yk2,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        // Body 1 keeps its target in l, which body 0 uses for the receiver scope instead.
        h_2 = 1
        l = target
        m = text
        k = packedRange
        n = previousRange
        o = state
        p = mapping
    }

    constructor(
        detector: l44,
        manager: ca0,
        target: tv,
        position: Long,
        onEvent: lm1,
        completion: Continuation<Any?>?,
    ) : super(2, completion) {
        h_2 = 0
        m = detector
        n = manager
        o = target
        k = position
        p = onEvent
    }

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        when (h_2) {
            0 -> {
                // Body 0 stores the incoming value, its receiver scope, in l on the copy.
                val copy = aa0(m as l44, n as ca0, o as tv, k, p as lm1, completion)
                copy.l = value
                return copy
            }
            else -> {
                // Body 1 ignores value because its target was already captured in l at
                // construction.
                return aa0(l as iu2, m as String, k, n as fw3, o as yu3, p as yk2, completion)
            }
        }
    }

    override fun invoke(value: Any?, value2: Any?): Any? =
        ((create(value, value2 as Continuation<Any?>) as aa0).invokeSuspend(Unit))

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (h_2) {
            0 -> {
                val target = o as tv
                val manager = n as ca0
                val detector = m as l44
                val label = j
                // Label 1 means the call to detector.a suspended earlier. On resume the result is
                // only passed to tf3.R, and the body returns Unit.
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    tf3.R(result)
                } else {
                    tf3.R(result)
                    val scope = l as bd3
                    // Done before j is set and before any suspension, so a resume never repeats
                    // it.
                    detector.e = ca0.Q0(manager, target, k)
                    val onEvent = p as lm1
                    val startHandler = lm(manager, detector, onEvent, scope)
                    val endHandler = jm(manager, detector, target, 5)
                    // j is set to 1 before the call that may suspend, so resuming lands in the
                    // label-1 branch.
                    j = 1
                    if (detector.a(startHandler, endHandler, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            else -> {
                val mapping = p as yk2
                val text = m as String
                val state = o as yu3
                val label = j
                val value: Any?
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    tf3.R(result)
                    // On resume, the lookup result arrives as result and goes through the same
                    // apply step below.
                    value = result
                } else {
                    tf3.R(result)
                    val target = l as iu2
                    j = 1
                    // Nothing to look up for empty text or a collapsed range
                    value = if (text.length != 0 && !fw3.c(k)) {
                        val request = hu2(k, null, target, text)
                        d34.j0(target.a, ec(target, request, null, 6), this)
                    } else {
                        null
                    }
                    if (value === suspended) {
                        return suspended
                    }
                }
                // A null range leaves the state unchanged. This covers both a lookup that found
                // nothing and a skipped lookup.
                val range = value as fw3?
                if (range != null) {
                    val packed = range.a
                    // The high and low 32-bit halves of the packed range are each passed through
                    // mapping.m and repacked by ck1.e. For example, packed 0x0000000300000007
                    // gives m(3) and m(7).
                    val mapped = ck1.e(mapping.m((packed shr 32).toInt()), mapping.m((packed and 0xffffffffL).toInt()))
                    // Apply only if the state still shows the same text and mapping
                    if (!fw3.a(mapped, n as fw3) && state.n().a.j == text && mapping === state.b) {
                        // The new value is sent out through state.c and also kept in state.w.
                        state.c.invoke(yu3.e(state.n().a, mapped))
                        state.w = fw3(mapped)
                    }
                }
                return Unit
            }
        }
    }
}
