// Stands in for Compose internals under shrunk names, used only by the files of
// src/main/java/unnamed: modifier nodes, composer slot tables, text-field and gesture state, scroll
// and fling pieces, sheets and drawers, lazy-grid providers, semantics, and the small remember/lazy
// initialisers and draw/layout helpers of the merged lambdas.
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package unnamed

import android.view.View
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.channels.Channel
import java.io.Closeable
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Matcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref

// ---- Modifier nodes (a30) ----

/** ModifierNodeElement: c creates the node, g updates one. */
abstract class yd2 { abstract fun c(): td2; abstract fun g(td: td2) }
open class td2
class vf2
class lf1

/** ClickableNode. */
class d30(
    private var source: vf2?, private var indication: lf1?, private var enabled: Boolean, private var focusable: Boolean,
    private var label: String?, private var role: Any?, private var onClick: () -> Any?,
) : td2() {
    /**
     * Only stores the new arguments; Compose's clickable node also reacts to a change, for example
     * ending interactions in progress when the interaction source changes.
     */
    fun f1(source: vf2?, indication: lf1?, enabled: Boolean, focusable: Boolean, label: String?, role: Any?, onClick: () -> Any?) {
        this.source = source; this.indication = indication; this.enabled = enabled; this.focusable = focusable
        this.label = label; this.role = role; this.onClick = onClick
    }
}

// ---- Layout ----

/** CrossAxisAlignment: j places a child of [size] in [space]. */
abstract class l92 { abstract fun j(space: Int, size: Int, direction: LayoutDirection): Int }

/** AnnotatedString.Annotation. */
interface AnnotationValue

/** OwnerScope; A tells whether it is still valid. */
interface fp2 { fun A(): Boolean }

class LayoutOwner
class Measurement

/** Shape and the draw size it is outlined for (hr background node, uw1 its draw scope). */
fun interface OutlineShape { fun a(size: Long, direction: LayoutDirection, scope: uw1): Any? }
class DrawSize(private val size: Long) { fun d() = size }
class hr(@JvmField val z: OutlineShape) { @JvmField var E: Any? = null }
class uw1(@JvmField val h: DrawSize, private val direction: LayoutDirection) { fun getLayoutDirection() = direction }

class na3
class la3
object os0 { @JvmField val h = Any() }
class z12(@JvmField val measurer: na3, @JvmField val policy: Any?, @JvmField val scope: la3)

// ---- Composer slot table (DispatchLambda case 9) ----

/** SlotTable: h opens a reader, j is the group count. */
class ok3(@JvmField val groups: IntArray, @JvmField val slots: Array<Any?>, @JvmField val j: Int) {
    fun h() = nk3(groups, slots, j)
}

/** SlotReader over 5 ints per group, entry 4 being the group's first slot; c() closes it. */
class nk3(@JvmField val b: IntArray, private val slots: Array<Any?>, @JvmField val c: Int) {
    @JvmField val e = slots.size
    private var open = true
    fun l(group: Int) = b[group * 5 + 1] and ObjectKeyFlag != 0
    fun n(group: Int): Any? = slots[qk3.b(b, group)]
    fun h(group: Int, index: Int): Any? = slots[qk3.b(b, group) + index]
    fun c() { open = false }
    companion object { const val ObjectKeyFlag = 0x20000000 }
}

object qk3 { @JvmStatic fun b(groups: IntArray, group: Int) = groups[group * 5 + 4] }

class sk2(@JvmField val a: Int, @JvmField val b: Int?)
class k71(@JvmField val a: Any?)

/** The slot values from a found group (and slot) to the group's end. */
object rm2 {
    @JvmStatic fun b0(reader: nk3, group: Int, index: Int?): ArrayList<Any?> {
        val start = qk3.b(reader.b, group) + (index ?: 0)
        val end = if (group + 1 < reader.c) qk3.b(reader.b, group + 1) else reader.e
        return ArrayList((start until end).map { reader.h(group, it - qk3.b(reader.b, group)) })
    }
}

/** ComposerImpl: c is its slot table, I() the values it has remembered, C its composition data. */
class ComposerImpl(@JvmField val c: ok3, @JvmField val C: Any?) {
    @JvmField val remembered = ArrayList<Any?>()
    fun I(): List<Any?> = remembered
}

class r70(@JvmField val h: ComposerImpl)
class x60(@JvmField val values: List<Any?>, @JvmField val data: Any?)

/** ComposableLambda in compiled form. */
fun interface z50 { fun invoke(composer: androidx.compose.runtime.Composer, changed: Int): Any? }

/** updateChangedFlags: the changed flags a replay passes on. */
object mj1 {
    @JvmStatic fun P(flags: Int): Int {
        val low = flags and 0x24924924
        val high = flags and 0x49249248
        return (flags and (0x24924924 or 0x49249248).inv()) or (low or (high shr 1)) or ((low shl 1) and high)
    }
}

// ---- Text field ----

class AnnotatedText(@JvmField val j: String)

/** TextRange packed as start << 32 | end. */
class fw3(@JvmField val a: Long) {
    override fun equals(other: Any?) = other is fw3 && other.a == a
    override fun hashCode() = a.hashCode()
    companion object {
        @JvmStatic fun a(packed: Long, other: Any?) = other is fw3 && other.a == packed
        @JvmStatic fun b(x: Long, y: Long) = x == y
        @JvmStatic fun c(packed: Long) = packed ushr 32 == packed and 0xffffffffL
    }
}

/**
 * Packs any two ints, negatives included; Compose's TextRange rejects a negative start or end.
 */
object ck1 { @JvmStatic fun e(start: Int, end: Int) = (start.toLong() shl 32) or (end.toLong() and 0xffffffffL) }

/** TextFieldValue: text, selection, composition. */
class hv3(@JvmField val a: AnnotatedText, @JvmField val b: Long, @JvmField val c: Any?)

/** OffsetMapping. */
fun interface yk2 { fun m(offset: Int): Int }

/** Legacy text-field state: n() is the value, b the mapping, c the change callback, w the last smart selection. */
class yu3(private var value: hv3, @JvmField val b: yk2, @JvmField val c: (Any?) -> Any?) {
    @JvmField var w: fw3? = null
    fun n() = value
    companion object { @JvmStatic fun e(text: AnnotatedText, selection: Long) = hv3(text, selection, null) }
}

class iu2(@JvmField val a: CoroutineContext)
class hu2(@JvmField val range: Long, @JvmField val extra: Any?, @JvmField val target: iu2, @JvmField val text: String)

/** The smart-selection lookup: the request's range. */
class ec(private val target: iu2, private val request: hu2, completion: Continuation<Any?>?, mask: Int) : SuspendBlock() {
    override suspend fun run(receiver: Any?) = fw3(request.range)
}

class wt3

/** The text field's pointer body. */
class cc0(private val scope: PointerInputScope, private val selection: wt3, private val state: yu3, completion: Continuation<Any?>?) : SuspendBlock() {
    override suspend fun run(receiver: Any?) = state.n()
}

// ---- Gesture detector (aa0 body 0) ----

class tv
class lm1
class bd3
class lm(@JvmField val manager: ca0, @JvmField val detector: l44, @JvmField val onEvent: lm1, @JvmField val scope: bd3)
class jm(@JvmField val manager: ca0, @JvmField val detector: l44, @JvmField val target: tv, @JvmField val mask: Int)

class ca0 { companion object { @JvmStatic fun Q0(manager: ca0, target: tv, position: Long): Any? = position } }

/** Gesture detector: e is the pending start, a installs the start and end handlers. */
class l44 {
    @JvmField var e: Any? = null
    @JvmField var handlers: Pair<lm, jm>? = null
    fun a(start: lm, end: jm, cont: Continuation<Any?>): Any? { handlers = start to end; return Unit }
}

// ---- Pointer input (ae3) ----

/** PointerInputChange: b is the uptime, a() consumes it. */
class zu2(@JvmField val b: Long, @JvmField val pressed: Boolean, @JvmField val previousPressed: Boolean) {
    @JvmField var consumed = false
    fun a() { consumed = true }
}

/** AwaitPointerEventScope: hands out the next pointer change. */
abstract class qq { abstract suspend fun next(): zu2 }

class ChangeList { @JvmField var a: List<Any?> = emptyList() }
class PointerEventState { @JvmField val B = ChangeList() }

/** The pointer handler coroutine: n.B.a lists the current event's changes, j() its double-tap minimum. */
class gr3 : qq() {
    @JvmField val n = PointerEventState()
    private val changes = Channel<zu2>(Channel.UNLIMITED)
    fun send(change: zu2) = changes.trySend(change)
    override suspend fun next() = changes.receive().also { n.B.a = listOf(it) }
    fun j() = 40L
}

/** awaitFirstDown. */
object gs3 {
    @JvmStatic fun b(scope: qq, cont: Continuation<Any?>, mask: Int): Any? = suspend {
        var change: zu2
        // Takes the first change that goes down, even one already consumed, and looks at one
        // change at a time; Compose's awaitFirstDown by default skips consumed changes and waits
        // until every change of an event is down.
        do { change = scope.next() } while (!change.pressed || change.previousPressed)
        change
    }.startCoroutineUninterceptedOrReturn(cont)
}

/** Waits for a moved pointer and keeps its uptime in [target]. */
class qc(private val kind: Int, private val target: Any?) : SuspendBlock() {
    override suspend fun run(receiver: Any?) = (receiver as qq).next().also { (target as Ref.LongRef).element = it.b }
}

enum class sm0 { Drag, Up, Cancel }

// ---- Scroll and fling (ad3) ----

/** Velocity packed as x and y float bits; a copies it (mask 1 keeps x, 2 keeps y). */
object l64 {
    @JvmStatic fun b(v: Long) = Float.fromBits((v ushr 32).toInt())
    @JvmStatic fun c(v: Long) = Float.fromBits(v.toInt())
    @JvmStatic fun a(v: Long, x: Float, y: Float, mask: Int) =
        (if (mask and 1 != 0) v ushr 32 else x.toBits().toLong() and 0xffffffffL) shl 32 or
            (if (mask and 2 != 0) v and 0xffffffffL else y.toBits().toLong() and 0xffffffffL)
}

/** Fling behaviour: b is the context it animates in, decay the share of the delta it consumes. */
class FlingSpec(@JvmField val b: CoroutineContext, @JvmField val decay: Float)

/** ScrollingLogic: c the fling, d the orientation; d(x) reverses x when reverse is set. */
class dd3(@JvmField val c: FlingSpec, @JvmField val d: Orientation, private val reverse: Boolean) {
    fun d(x: Float) = if (reverse) -x else x
}

class zc3(@JvmField val owner: dd3, @JvmField val scope: bd3)

/** The fling animation: consumes its share of [delta]. */
class af0(private val delta: Float, private val spec: FlingSpec, private val step: zc3, completion: Continuation<Any?>?) : SuspendBlock() {
    override suspend fun run(receiver: Any?) = delta * spec.decay
}

// ---- Sheets and drawers ----

/** SheetState: c.d decides whether a target value is accepted. */
class SheetValueCheck(@JvmField val d: (Any?) -> Any?)
class ni3(@JvmField val c: SheetValueCheck) { @JvmField var value = SheetValue.Hidden }

/** The sheet's partialExpand. */
class gd2(private val sheet: ni3, completion: Continuation<Any?>?, mask: Int) : SuspendBlock() {
    /**
     * Sets the value at once; Material3's partialExpand animates the sheet and fails when the
     * state skips partial expansion.
     */
    override suspend fun run(receiver: Any?) { sheet.value = SheetValue.PartiallyExpanded }
}

/** ModalBottomSheet (a) and its confirmValueChange default (b). */
object ld2 {
    @JvmField val b = 1
    /**
     * Only runs the body while the sheet is not Hidden and ignores every other argument;
     * Material3's ModalBottomSheet shows in its own window with a scrim, shape, colours and drag
     * handle, and calls onDismiss when the scrim is tapped or the sheet is swiped away.
     */
    @JvmStatic fun a(
        onDismiss: () -> Any?, modifier: androidx.compose.ui.Modifier, sheet: ni3, maxWidth: Float, enabled: Boolean, shape: androidx.compose.ui.graphics.Shape, container: Long,
        content: Long, scrim: Long, dragHandle: (Any?, Any?) -> Any?, insets: (Any?, Any?) -> Any?, properties: androidx.compose.material3.ModalBottomSheetProperties, body: z50,
        composer: androidx.compose.runtime.Composer, changed: Int,
    ) { if (sheet.value != SheetValue.Hidden) body.invoke(composer, changed) }
}

/** DrawerState and its close. */
class uy3 { @JvmField var open = true }
class `is`(private val drawer: uy3, completion: Continuation<Any?>?, mask: Int) : SuspendBlock() {
    /**
     * Closes at once; Material3's DrawerState.close animates the drawer shut and suspends until it
     * is done.
     */
    override suspend fun run(receiver: Any?) { drawer.open = false }
}

// ---- Lazy grid ----

interface jh0 : State<Any?>
class zh1(@JvmField val first: Int, @JvmField val last: Int)
class GridScrollPosition(@JvmField val f: jh0)

/** LazyGridState: d.f holds the nearest range. */
class py1(@JvmField val index: Int, @JvmField val offset: Int) {
    @JvmField val d = GridScrollPosition(object : jh0 { override val value: Any? = zh1(index, index + 30) })
}

class rx1
class yb(@JvmField val range: zh1, @JvmField val content: rx1)
class sx1(@JvmField val state: py1, @JvmField val content: rx1, @JvmField val keyIndexMap: yb)

// ---- Semantics ----

class we3 {
    @JvmField val values = HashMap<Any?, Any?>()
    fun a(key: Any?, value: Any?) { values[key] = value }
}
class zq1(@JvmField val name: String)
object se3 { @JvmField val y = "selected" }
object ue3 {
    @JvmField val a = arrayOf(zq1("selected"))
    @JvmStatic fun e(receiver: we3) = receiver.a(se3.y, Unit)
}

// ---- Small lambdas of DispatchLambda and DispatchFunction ----

class n00 { @JvmField var value: Any? = null; fun j(v: Any?) { value = v } }
class m60 { @JvmField var c: (() -> Any?)? = null }
class rh
class xs3(@JvmField var b: rh?)
class tl3 : ArrayList<Any?>()
class aw3(@JvmField val c: tl3) { @JvmField var b: rh? = null }
class aw1
class dt3(private val motion: (Any?) -> Any?) { fun i(fraction: aw1) = motion.invoke(fraction) }
object wh1 { @JvmStatic fun H(value: Any?) = (value as Number).toLong() }
class vh1(@JvmField val value: Long)
class ot3
class jt3(@JvmField val d: (Any?) -> Any?)
class l21
object it2 { @JvmField val a = Any() }
object wc4 { @JvmStatic fun m(value: l21, key: Any?): Any? = value to key }
class kp(@JvmField val count: AtomicInteger) { fun get() = count.get() }
class xl(@JvmField val h_2: kp)
fun interface b33 { fun invoke() }
class q12
class kt2
class fw2
class se1
class cy1
object ry1 { @JvmField val a = cy1() }
class oq2(@JvmField val b: Any?, @JvmField val c: Any?)
fun interface bd { fun invoke() }
class yi2(@JvmField val a: bd?)

/** Identity unknown; app functions take them. */
interface d82
interface h30
interface ml2

// ---- Merged lambdas of BoundLambda ----

class Subscription
class Handle
class Unsubscriber {
    @JvmField val subscribers = ArrayList<Any>()
    fun unsubscribe(item: Any) = subscribers.remove(item)
}

/** Registry of back handlers (static register adds to one). */
class Registry {
    @JvmField val handlers = ArrayList<Any?>()
    fun register(item: Any?) = handlers.add(item)
    fun unregister(item: Any?) = handlers.remove(item)
    companion object { @JvmStatic fun register(registry: Registry, item: Any?) = registry.register(item) }
}
class Binding(private val navigator: Navigator) { fun target() = navigator }
class Navigator(@JvmField val registry: Registry?, @JvmField val binding: Binding?)
class HandlerArgs(@JvmField val parent: Any?, @JvmField val host: Host)
class Handler(@JvmField val args: HandlerArgs)
class Host { fun `createNavigationEventHandler$activity`(args: HandlerArgs) = Handler(args) }
class Request(@JvmField val target: Any?, @JvmField val host: Host)

/** The dispose actions of the merged effects: 0 unregisters a request, 1 detaches a listener, 2 removes a store item. */
class DisposeAction(private val kind: Int, private val a: Any?, private val b: Any?) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        when (kind) {
            0 -> (a as Navigator).registry?.unregister((b as Request).target)
            1 -> { (a as Launcher).sink.detach(b as Listener); a.running.value = false }
            else -> (a as Store).items.unregister(b)
        }
    }
}

class Event
class Controller { @JvmField val events = ArrayList<Event>() }
class EventCollector(private val event: Event, private val controller: Controller, completion: Continuation<Any?>?, mask: Int) : SuspendBlock() {
    override suspend fun run(receiver: Any?) = controller.events.add(event)
}

class Painter(@JvmField val path: Path)
class Layer(@JvmField val painter: Painter)
class Overlay(@JvmField val visibleState: State<Boolean>, @JvmField val hoveredState: State<Boolean>)

/** drawPath and drawRect with their defaults. */
object Painters {
    /**
     * Alpha and style are always dropped, and paintOverlay also ignores topLeft and size, so its
     * rectangle fills the whole draw area; Compose's compiled defaults apply only to the arguments
     * the mask marks, and the given ones are used.
     */
    @JvmStatic fun paint(canvas: ContentDrawScope, painter: Painter, brush: androidx.compose.ui.graphics.Brush, alpha: Float, style: Any?, mask: Int) =
        canvas.drawPath(painter.path, brush)
    @JvmStatic fun paintOverlay(canvas: ContentDrawScope, brush: androidx.compose.ui.graphics.Brush, topLeft: Long, size: Long, alpha: Float, style: Any?, mask: Int) =
        canvas.drawRect(brush)
}

class Cleanup(@JvmField val owner: Owner)
class Token
class Owner { @JvmField val tokens = ArrayList<Token>(); fun release(token: Token) = tokens.remove(token) }
class Options

fun interface Predicate { fun test(event: PointerEvent): Boolean }
class Target(private val left: Float, private val top: Float, private val right: Float, private val bottom: Float) {
    fun contains(x: Float, y: Float) = x in left..right && y in top..bottom
}
class PointerEvent(@JvmField val x: Float, @JvmField val y: Float) {
    fun matches(predicate: Predicate) = predicate.test(this)
    fun contains(target: Target) = target.contains(x, y)
}
class Toggle { @JvmField var active = false }

class PointerInput(@JvmField val packedValue: Long)
object Offsets {
    @JvmStatic fun times(v: Long, f: Float) =
        (Float.fromBits((v ushr 32).toInt()) * f).toBits().toLong() shl 32 or
            ((Float.fromBits(v.toInt()) * f).toBits().toLong() and 0xffffffffL)
}
class Spec
object Defaults { @JvmField val spec = Spec() }
class Scroll(@JvmField val reverse: Boolean, @JvmField val orientation: Orientation)
open class Drag { @JvmField var offset = 0f; fun dragBy(delta: Float) { offset += delta } }
class Scrollable(@JvmField val node: Drag, private val factor: Float) { fun convert(v: Float) = v * factor }
object Dispatcher { @JvmStatic fun scroll(node: Drag, delta: Float) = node.dragBy(delta) }
class Dispatch(@JvmField val tag: Int, @JvmField val target: Any?)

class Poster(@JvmField val handler: android.os.Handler)
class Callback(private val action: Runnable) : Runnable by action

open class RegexMatch
class MatcherMatch(@JvmField val matcher: Matcher) : RegexMatch()
class Range(@JvmField var startIndex: Int, @JvmField val endIndex: Int)

class Listener
class Sink {
    @JvmField val listeners = ArrayList<Listener>()
    fun attach(listener: Listener) = listeners.add(listener)
    fun detach(listener: Listener) = listeners.remove(listener)
}
class Launcher(@JvmField val sink: Sink, @JvmField val running: MutableState<Boolean>)

/** Lazy-grid lines: a line of [count] lanes, each item one lane wide. */
class Span(@JvmField val weight: Float)
class MeasureResult(@JvmField val start: Int, @JvmField val sizes: List<Span>)
class Measurer(@JvmField val count: Int) {
    fun measure(line: Int) = MeasureResult(line * count, List(count) { Span(1f) })
    fun slotFor(index: Int) = 1
}
class Layout(@JvmField val measurer: Measurer, private val laneWidth: Int) {
    fun offset(position: Int, size: Int) = (position * laneWidth).toLong() shl 32 or (size * laneWidth).toLong()
}
class Constraints(@JvmField val value: Long)
class LabeledOption(@JvmField val placeable: Any?, @JvmField val offset: Any?)
class Placer(@JvmField val lane: Any?) {
    fun place(index: Int, mainAxis: Int, span: Int, constraints: Long, lane: Any?) = LabeledOption(index, Constraints(constraints))
}

class Store(@JvmField val owner: Owner, @JvmField val slots: Map<Any?, Any?>, @JvmField val options: Options) {
    @JvmField val items = Registry()
}

class LayoutContext(@JvmField val style: Any?)
class Placeable { @JvmField var position = 0L }
class InputChange(@JvmField val packedValue: Long)
class PlacementScope {
    companion object { @JvmStatic fun placeAt(scope: PlacementScope, placeable: Placeable, offset: Long) { placeable.position = offset } }
}
object Shapes {
    /** The items to place, or null while [visible] answers false. */
    @JvmStatic fun select(items: List<Any?>, visible: () -> Any?) = if (visible.invoke() == true) ArrayList(items) else null
}

fun interface FloatSource { fun current(): Float }
class ScaleSource(@JvmField val measure: FloatSource)
class Scaler(@JvmField val source: ScaleSource)
fun interface Animation { fun value(): Any? }
open class Dimensions
class MutableSize(@JvmField val packedSize: Long) : Dimensions() {
    var width = 0f
    var height = 0f
    var scale = 1f
}
object Scaling {
    @JvmStatic fun horizontal(dims: Dimensions, f: Float) = Float.fromBits(((dims as MutableSize).packedSize ushr 32).toInt()) * f
    @JvmStatic fun vertical(dims: Dimensions, f: Float) = Float.fromBits((dims as MutableSize).packedSize.toInt()) * f
}

/** lerp: Interpolation by a fraction, Interp halfway. */
object Interp { @JvmStatic fun lerp(start: Float, stop: Float) = androidx.compose.ui.util.lerp(start, stop, 0.5f) }

class PropertyRef(@JvmField val index: Int)
class SemanticsBuilder {
    @JvmField val values = HashMap<Any?, Any?>()
    fun set(key: Any?, value: Any?) { values[key] = value }
}
object SemanticKeys { @JvmField val text = "text" }
object Actions { @JvmField val onClick = "onClick" }
object Tags {
    @JvmField val table = Array(12) { PropertyRef(it) }
    @JvmStatic fun apply(tag: String, builder: SemanticsBuilder) = builder.set("testTag", tag)
}
class Click(@JvmField val action: () -> Any?, @JvmField val mask: Int)
class Wrapper(@JvmField val label: String?, @JvmField val action: Click)

class Entry(@JvmField val value: Any?, @JvmField val sink: Sink)
class Buffer { @JvmField val items = ArrayList<Entry>() }

// ---- Initialisers of SwitchTask ----

class StopTarget(@JvmField val executor: ExecutorService)
object ExecutorHelper { @JvmStatic fun stop(target: StopTarget) { target.executor.shutdownNow() } }
fun interface ValueSupplier { fun supply(): Any? }
class ActionHolder(@JvmField val actions: Array<Any?>)
class StateSnapshot
class SnapshotOwner(@JvmField val snapshot: State<StateSnapshot>)
class ValueWrapper(@JvmField val value: Any?)
class HeldValue(@JvmField val value: Any?)
class ClickTarget(@JvmField val onClick: (() -> Any?)?)
fun interface ValueProvider { fun get(): Any? }
class OffsetBase
class OffsetValue(@JvmField val base: OffsetBase, @JvmField val offset: Float)
class CloseableHandle(private val resource: Closeable) : Closeable by resource
fun interface TargetHolder { fun getTarget(): Any? }
object ResultMapper { @JvmStatic fun wrap(target: Any?) = ValueWrapper(target) }
class ViewContextHolder(@JvmField val view: View)
class ViewHolderSource(@JvmField val view: View)
class ReflectiveWrapper(@JvmField val kind: Any?)
fun interface ResultHolder { fun current(): ValueWrapper }
class ActionOwner(@JvmField val action: () -> Any?)
class ScrollSource
class ScrollSourceState(@JvmField val source: ScrollSource)
fun interface ConfigProvider { fun fontScale(): Float }
class FontSizeValue(@JvmField val value: Float)
