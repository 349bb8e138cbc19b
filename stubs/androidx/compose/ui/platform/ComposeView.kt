// Stands in for Android Compose's ComposeView: holds the composition in an ImageComposeScene sized to
// this View, provides LocalContext, LocalView and the activity's lifecycle and view-model store owners,
// hands touch and key events to the scene, renders frames on the main looper, writes the current frame
// to a PNG and finds a node by its text for tests. AndroidView's Views are children placed at their
// composables' bounds.
package androidx.compose.ui.platform

import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent as AndroidKeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.scene.ComposeScenePointer
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image

@OptIn(ExperimentalComposeUiApi::class, InternalComposeUiApi::class)
class ComposeView(private val activity: ComponentActivity) : ViewGroup(activity) {
    private var content: @Composable () -> Unit = {}
    private var scene: ImageComposeScene? = null
    private var frame: Image? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    private val framePosted = AtomicBoolean(false)
    private val frameTask = Runnable { framePosted.set(false); drawFrame() }
    private var observers = emptyList<ObserverHandle>()
    private val childBounds = HashMap<View, Rect>()
    private val awtSource = object : java.awt.Component() {}

    private val provided: @Composable () -> Unit = {
        CompositionLocalProvider(
            LocalContext provides activity,
            LocalView provides this,
            LocalLifecycleOwner provides activity,
            LocalViewModelStoreOwner provides activity,
        ) { content() }
    }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setContent(content: @Composable () -> Unit) {
        this.content = content
        scene?.setContent(provided)
        scheduleFrame()
    }

    /** Renders pending changes and writes the current frame to [file] as PNG. */
    fun writePng(file: File) {
        drawFrame()
        val bytes = frame?.encodeToData(EncodedImageFormat.PNG)?.bytes ?: error("ComposeView has no size yet")
        file.absoluteFile.parentFile?.mkdirs()
        file.writeBytes(bytes)
    }

    /** Bounds in px of the first node whose text or content description is [text] (to tap it), or null. */
    fun boundsOf(text: String): RectF? {
        drawFrame()
        val nodes = ArrayDeque(scene?.semanticsOwners.orEmpty().map { it.rootSemanticsNode })
        while (nodes.isNotEmpty()) {
            val n = nodes.removeFirst()
            val labels = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
            if (text in labels) return n.boundsInRoot.run { RectF(left, top, right, bottom) }
            nodes.addAll(n.children)
        }
        return null
    }

    private fun createScene() {
        closeScene()
        if (width <= 0 || height <= 0) return
        val density = Density(resources.displayMetrics.density, resources.configuration.fontScale)
        scene = ImageComposeScene(width, height, density, Dispatchers.Main, provided)
        scheduleFrame()
    }

    private fun closeScene() {
        scene?.close()
        scene = null
        frame?.close()
        frame = null
    }

    private fun scheduleFrame() {
        // Frames run 16 ms after the first change, on a main-looper Handler, not on Choreographer
        // vsync callbacks as in the real view.
        if (framePosted.compareAndSet(false, true)) mainHandler.postDelayed(frameTask, 16)
    }

    private fun drawFrame() {
        val s = scene ?: return
        Snapshot.sendApplyNotifications()
        if (frame == null || s.hasInvalidations()) {
            val next = try {
                s.render(SystemClock.uptimeMillis() * 1_000_000L)
            } catch (e: IllegalArgumentException) {
                // Compose's rect tracking (androidx.compose.ui.spatial) can lose a node's parent and refuse a
                // layout pass; the scene is then built again from the same content, as a new window would be.
                if (e.stackTrace.none { it.className.startsWith("androidx.compose.ui.spatial.") }) throw e
                createScene()
                return
            }
            frame?.close()
            frame = next
        }
        if (s.hasInvalidations()) scheduleFrame()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        observers = listOf(
            Snapshot.registerGlobalWriteObserver { scheduleFrame() },
            Snapshot.registerApplyObserver { _, _ -> scheduleFrame() },
        )
        if (scene == null) createScene()
        requestFocus()
    }

    override fun onDetachedFromWindow() {
        observers.forEach { it.dispose() }
        mainHandler.removeCallbacks(frameTask)
        framePosted.set(false)
        closeScene()
        super.onDetachedFromWindow()
    }

    /**
     * Every size change builds a new scene, so state remembered in the content starts over; the
     * real view keeps its composition and only lays it out again.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = createScene()

    /** Places an AndroidView child at [bounds] (px, relative to this View). */
    internal fun placeChild(child: View, bounds: Rect) {
        childBounds[child] = bounds
        child.measure(exactly(bounds.width()), exactly(bounds.height()))
        child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }

    override fun onViewRemoved(child: View) {
        childBounds.remove(child)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the full size the parent offers, or 0 when the size is unspecified, instead of
        // measuring the content as the real view does.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec))
        childBounds.forEach { (c, r) -> c.measure(exactly(r.width()), exactly(r.height())) }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        childBounds.forEach { (c, rc) -> c.layout(rc.left, rc.top, rc.right, rc.bottom) }
    }

    /** Touch goes to the scene as a real ComposeView sends it: every pointer, positions in px. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val s = scene ?: return false
        val type = when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> PointerEventType.Press
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> PointerEventType.Release
            MotionEvent.ACTION_MOVE -> PointerEventType.Move
            else -> return false
        }
        val pointers = (0 until ev.pointerCount).map { i ->
            val lifted = type == PointerEventType.Release && (ev.actionMasked == MotionEvent.ACTION_CANCEL || i == ev.actionIndex)
            val tool = if (ev.getToolType(i) == MotionEvent.TOOL_TYPE_MOUSE) PointerType.Mouse else PointerType.Touch
            ComposeScenePointer(PointerId(ev.getPointerId(i).toLong()), Offset(ev.getX(i), ev.getY(i)), !lifted, tool)
        }
        s.sendPointerEvent(type, pointers, timeMillis = ev.eventTime)
        scheduleFrame()
        // Returns true for every handled action even when no composable takes the touch, whereas
        // the real view reports whether a pointer input received it.
        return true
    }

    /** Key events go to the scene first (mapped by [composeKey], the Android event as native event). */
    override fun dispatchKeyEvent(event: AndroidKeyEvent): Boolean {
        val type = when (event.action) {
            AndroidKeyEvent.ACTION_DOWN -> KeyEventType.KeyDown
            AndroidKeyEvent.ACTION_UP -> KeyEventType.KeyUp
            else -> return super.dispatchKeyEvent(event)
        }
        val consumed = scene?.sendKeyEvent(
            KeyEvent(
                composeKey(event.keyCode), type, event.unicodeChar, isCtrlPressed = event.isCtrlPressed,
                isMetaPressed = event.isMetaPressed, isAltPressed = event.isAltPressed,
                isShiftPressed = event.isShiftPressed, nativeEvent = event,
            ),
        ) == true
        // A printable key also types its character, as the input method does for a real ComposeView.
        val c = event.unicodeChar
        if (type == KeyEventType.KeyDown && c > 0 && !Character.isISOControl(c)) scene?.sendKeyEvent(KeyEvent(Key.Unknown, KeyEventType.Unknown, c,
            nativeEvent = java.awt.event.KeyEvent(awtSource, java.awt.event.KeyEvent.KEY_TYPED, event.eventTime, 0, java.awt.event.KeyEvent.VK_UNDEFINED, c.toChar())))
        scheduleFrame()
        return consumed || super.dispatchKeyEvent(event)
    }
}

private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

/**
 * Android key code to Compose key: letters, digits, D-pad, Enter, Back, Escape, editing and paging keys,
 * and the gamepad buttons map to their Compose keys; any other code is Key.Unknown.
 */
private fun composeKey(code: Int): Key = when (code) {
    in AndroidKeyEvent.KEYCODE_A..AndroidKeyEvent.KEYCODE_Z -> Key(java.awt.event.KeyEvent.VK_A + code - AndroidKeyEvent.KEYCODE_A)
    in AndroidKeyEvent.KEYCODE_0..AndroidKeyEvent.KEYCODE_9 -> Key(java.awt.event.KeyEvent.VK_0 + code - AndroidKeyEvent.KEYCODE_0)
    else -> KEYS[code] ?: Key.Unknown
}

/**
 * Key codes missing from this map reach the scene as Key.Unknown, whereas on Android every key
 * code has its own Key.
 */
private val KEYS = mapOf(
    AndroidKeyEvent.KEYCODE_DPAD_UP to Key.DirectionUp,
    AndroidKeyEvent.KEYCODE_DPAD_DOWN to Key.DirectionDown,
    AndroidKeyEvent.KEYCODE_DPAD_LEFT to Key.DirectionLeft,
    AndroidKeyEvent.KEYCODE_DPAD_RIGHT to Key.DirectionRight,
    AndroidKeyEvent.KEYCODE_DPAD_CENTER to Key.DirectionCenter,
    AndroidKeyEvent.KEYCODE_ENTER to Key.Enter,
    AndroidKeyEvent.KEYCODE_NUMPAD_ENTER to Key.NumPadEnter,
    AndroidKeyEvent.KEYCODE_BACK to Key.Back,
    AndroidKeyEvent.KEYCODE_ESCAPE to Key.Escape,
    AndroidKeyEvent.KEYCODE_TAB to Key.Tab,
    AndroidKeyEvent.KEYCODE_SPACE to Key.Spacebar,
    AndroidKeyEvent.KEYCODE_DEL to Key.Backspace,
    AndroidKeyEvent.KEYCODE_FORWARD_DEL to Key.Delete,
    AndroidKeyEvent.KEYCODE_MOVE_HOME to Key.MoveHome,
    AndroidKeyEvent.KEYCODE_MOVE_END to Key.MoveEnd,
    AndroidKeyEvent.KEYCODE_PAGE_UP to Key.PageUp,
    AndroidKeyEvent.KEYCODE_PAGE_DOWN to Key.PageDown,
    AndroidKeyEvent.KEYCODE_MENU to Key.Menu,
    AndroidKeyEvent.KEYCODE_BUTTON_A to Key.ButtonA,
    AndroidKeyEvent.KEYCODE_BUTTON_B to Key.ButtonB,
    AndroidKeyEvent.KEYCODE_BUTTON_X to Key.ButtonX,
    AndroidKeyEvent.KEYCODE_BUTTON_Y to Key.ButtonY,
    AndroidKeyEvent.KEYCODE_BUTTON_L1 to Key.ButtonL1,
    AndroidKeyEvent.KEYCODE_BUTTON_R1 to Key.ButtonR1,
    AndroidKeyEvent.KEYCODE_BUTTON_L2 to Key.ButtonL2,
    AndroidKeyEvent.KEYCODE_BUTTON_R2 to Key.ButtonR2,
    AndroidKeyEvent.KEYCODE_BUTTON_THUMBL to Key.ButtonThumbLeft,
    AndroidKeyEvent.KEYCODE_BUTTON_THUMBR to Key.ButtonThumbRight,
    AndroidKeyEvent.KEYCODE_BUTTON_START to Key.ButtonStart,
    AndroidKeyEvent.KEYCODE_BUTTON_SELECT to Key.ButtonSelect,
    AndroidKeyEvent.KEYCODE_BUTTON_MODE to Key.ButtonMode,
)
