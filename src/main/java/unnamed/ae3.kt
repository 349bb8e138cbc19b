/*
 * Two pointer-input suspending lambdas share this class, chosen by h_2. Body 0 waits through wn0.d
 * with a timeout and sorts the outcome into sm0.Drag, sm0.Up or sm0.Cancel. Body 1 reads events
 * after a down and returns the first one whose b is at least 40 past the down's b. create() copies
 * the captured arguments and stores the receiver scope in l. invokeSuspend() resumes by label k,
 * and j holds the timeout in body 0 and the deadline in body 1.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref

class ae3 : l73, (Any?, Any?) -> Any? {
    @JvmField var k: Int = 0
    @JvmField var l: Any? = null

    // Selects which of the two merged coroutine bodies this instance runs
    @JvmField val h_2: Int
    @JvmField var j: Long = 0L
    @JvmField val m: Any?

    constructor(timeout: Long, target: Ref.LongRef, completion: Continuation<Any?>?) : super(completion) {
        // In body 0, j holds the timeout and m the shared offset ref. Body 1 keeps only the down
        // change in m and fills j later with the deadline.
        h_2 = 0
        j = timeout
        m = target
    }

    constructor(down: zu2, completion: Continuation<Any?>?) : super(completion) {
        h_2 = 1
        m = down
    }

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        when (h_2) {
            0 -> {
                val copy = ae3(j, m as Ref.LongRef, completion)
                copy.l = value
                return copy
            }
            else -> {
                val copy = ae3(m as zu2, completion)
                copy.l = value
                return copy
            }
        }
    }

    override fun invoke(value: Any?, value2: Any?): Any? =
        ((create(value, value2 as Continuation<Any?>) as ae3).invokeSuspend(Unit))

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (h_2) {
            0 -> {
                val target = m as Ref.LongRef
                val label = k
                val scope: qq
                var value = result
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    scope = l as qq
                    tf3.R(value)
                } else {
                    tf3.R(value)
                    scope = l as qq
                    val timeout = j
                    val onEvent = qc(29, target)
                    // l and k are saved before wn0.d, so a resume finds the scope and takes the
                    // label-1 branch.
                    l = scope
                    k = 1
                    val awaited = wn0.d(scope, timeout, onEvent, this)
                    if (awaited === suspended) {
                        return suspended
                    }
                    value = awaited
                }
                // A drag needs both an event within the timeout and a specified offset
                return if ((value as zu2?) != null && (target.element and 0x7fffffff7fffffffL) != 9205357640488583168L) {
                    sm0.Drag
                } else {
                    // Otherwise, the first entry of the scope's n.B.a decides the result. If pg1.n
                    // accepts it, its a() is called and the result is Up; otherwise the result is
                    // Cancel, which also covers an empty list.
                    val change = (scope as gr3).n.B.a.firstOrNull() as zu2?
                    if (pg1.n(change)) {
                        change!!.a()
                        sm0.Up
                    } else {
                        sm0.Cancel
                    }
                }
            }
            else -> {
                val label = k
                val deadline: Long
                val scope: qq
                var change: zu2
                if (label != 0) {
                    if (label != 1) {
                        error("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    deadline = j
                    scope = l as qq
                    tf3.R(result)
                    change = result as zu2
                    // A resumed event at or past the deadline is returned at once, without
                    // entering the loop.
                    if (change.b >= deadline) {
                        return change
                    }
                } else {
                    tf3.R(result)
                    val receiver = l as qq
                    val downTime = (m as zu2).b
                    val pointerScope = receiver as gr3
                    pointerScope.j()
                    // For example, a down at b = 1000 gives a deadline of 1040. Events at 1000
                    // through 1039 are skipped, and one at 1040 is returned.
                    deadline = 40L + downTime
                    scope = pointerScope
                }
                // Skip events until one arrives at or after the deadline
                do {
                    // l, j and k are rewritten before each await, so a resume restores the scope
                    // and the deadline.
                    l = scope
                    j = deadline
                    k = 1
                    val next = gs3.b(scope, this, 3)
                    if (next === suspended) {
                        return suspended
                    }
                    change = next as zu2
                } while (change.b < deadline)
                return change
            }
        }
    }
}
