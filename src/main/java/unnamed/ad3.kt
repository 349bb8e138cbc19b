/*
 * A suspending lambda that animates on dd3 and records the outcome in a shared Ref.LongRef. The
 * first run (label 0) reads the starting value of o and launches d34.j0 with an af0 built from the
 * projected delta. Before that call it saves owner, target and start in fields so a resume (label
 * 1) can finish the work. When the animation value returns, it is converted through owner.d and
 * written into one axis of the packed long, with the other axis given 0.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref

/**
 * Animates along owner's orientation by the matching component of p, then writes the amount back
 * into o.element.
 */
class ad3(
    @JvmField val n: dd3,
    @JvmField val o: Ref.LongRef,
    @JvmField val p: Long,
    completion: Continuation<Any?>?,
) : br3(2, completion), (Any?, Any?) -> Any? {
    /**
     * h_2, j and k hold the values the label-0 pass needs again after a suspension.
     */
    lateinit var h_2: dd3
    lateinit var j: Ref.LongRef
    @JvmField var k: Long = 0L
    @JvmField var l: Int = 0
    @JvmField var m: Any? = null

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        val copy = ad3(n, o, p, completion)
        copy.m = value
        return copy
    }

    override fun invoke(value: Any?, value2: Any?): Any? =
        ((create(value, value2 as Continuation<Any?>) as ad3).invokeSuspend(Unit))

    override fun invokeSuspend(result: Any?): Any? {
        var value = result
        val label = l
        val horizontal = Orientation.Horizontal
        val start: Long
        val target: Ref.LongRef
        val owner: dd3
        val receiver: dd3
        if (label != 0) {
            if (label != 1) {
                error("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            start = k
            target = j
            owner = h_2
            receiver = m as dd3
            tf3.R(value)
        } else {
            tf3.R(value)
            val scope = m as bd3
            owner = n
            val step = zc3(owner, scope)
            val animation = owner.c
            target = o
            // start is read before any suspension, so the final write builds on the value o had
            // when this lambda began.
            start = target.element
            val orientation = owner.d
            // Only the component along the orientation is animated
            val delta = owner.d(if (orientation == horizontal) l64.b(p) else l64.c(p))
            m = owner
            h_2 = owner
            j = target
            k = start
            // l is set before the call that may suspend, so a resume takes the label-1 branch.
            l = 1
            value = d34.j0(animation.b, af0(delta, animation, step, null), this)
            val suspended = COROUTINE_SUSPENDED
            if (value === suspended) {
                return suspended
            }
            receiver = owner
        }
        val consumed = receiver.d((value as Number).toFloat())
        // Only the axis matching the orientation receives the converted amount. The other axis is
        // passed to l64.a as 0.0f.
        target.element =
            if (owner.d == horizontal) l64.a(start, consumed, 0.0f, 2) else l64.a(start, 0.0f, consumed, 1)
        return Unit
    }
}
