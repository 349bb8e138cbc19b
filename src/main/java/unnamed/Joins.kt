package unnamed

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.core.DurationBasedAnimationSpec
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.selritix.runtime.MainActivityRuntime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Short names of package unnamed that the app's own code uses, joined to the types they stand for.

typealias x30 = Color

/** Members called on x30 (Color): b, c and f are black, white and transparent; h, g and e read red, green and blue. */
val Color.Companion.b get() = Black
val Color.Companion.c get() = White
val Color.Companion.f get() = Transparent
fun Color.Companion.h(color: Color) = color.red
fun Color.Companion.g(color: Color) = color.green
fun Color.Companion.e(color: Color) = color.blue

/** Puts the boolean stored under [key] in MainActivityRuntime.prefs into [state]. */
fun loadBoolean(rt: MainActivityRuntime.Companion, key: String, default: Boolean, state: MutableState<Boolean>) {
    state.value = rt.prefs.getBoolean(key, default)
}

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
    constructor(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) :
        this(arity, flags, owner, receiver, name, signature)

    override fun equals(other: Any?) = other is FunctionReference && owner == other.owner &&
        name == other.name && signature == other.signature && receiver == other.receiver

    override fun hashCode() = (owner.hashCode() * 31 + name.hashCode()) * 31 + signature.hashCode()
}

/** Pointer-change check: n = changed to up. */
object pg1 {
    fun n(change: zu2?) = change != null && !change.consumed && change.previousPressed && !change.pressed
}

/** Coroutine and theme helpers: H = isSystemInDarkTheme, K = launch with defaults, j0 = withContext. */
object d34 {
    @Composable fun H() = isSystemInDarkTheme()

    @JvmStatic fun K(scope: CoroutineScope, context: CoroutineContext?, block: (Any?, Any?) -> Any?, mask: Int) =
        scope.launch(context ?: EmptyCoroutineContext, CoroutineStart.DEFAULT) { block.await(this) }

    @JvmStatic fun j0(context: CoroutineContext, block: (Any?, Any?) -> Any?, cont: ya0): Any? =
        suspend { withContext(context) { block.await(this) } }.startCoroutineUninterceptedOrReturn(cont)
}

/** Runs a suspend lambda given in its compiled form (receiver, continuation). */
suspend fun ((Any?, Any?) -> Any?).await(receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { invoke(receiver, it) }

/** WindowInsetsController base; q is coerceIn. */
abstract class bi1 {
    abstract fun R(toLight: Boolean)
    abstract fun S(toLight: Boolean)
    abstract fun U()
    abstract fun T()
    abstract fun I()
    companion object { @JvmStatic fun q(v: Float, lo: Float, hi: Float) = v.coerceIn(lo, hi) }
}

/** ColorScheme; n is its background, a copies it (a set mask bit keeps that role). */
class c40(@JvmField val scheme: ColorScheme) {
    val n get() = scheme.background
    companion object {
        fun a(s: c40, vararg v: Any) = c40(roles(s.scheme, v, CopyRoles, v.last() as Int, 0, false))
    }
}

/** darkColorScheme (b) and lightColorScheme (e) from 45 positional roles and their default masks. */
object e40 {
    fun b(vararg v: Any) = c40(roles(darkColorScheme(), v, SchemeRoles, v[45] as Int, v[46] as Int, true))
    fun e(vararg v: Any) = c40(roles(lightColorScheme(), v, SchemeRoles, v[45] as Int, v[46] as Int, true))
}

// Role numbers in darkColorScheme's parameter order; onError and the error containers have no slot.
private val SchemeRoles = (0..22) + (26..47)
private val CopyRoles = listOf(0, 1, 2, 3, 5, 6, 7, 8, 9, 13, 15, 17, 26, 27)

/** Takes the role from the slot of [v] that holds it (a Color or a packed Long), unless its mask bit is set. */
private fun roles(d: ColorScheme, v: Array<out Any>, slots: List<Int>, m0: Int, m1: Int, tintIsPrimary: Boolean): ColorScheme {
    fun r(i: Int, def: Color): Color {
        val k = slots.indexOf(i)
        if (k < 0 || (if (i < 32) m0 ushr i else m1 ushr (i - 32)) and 1 != 0) return def
        return v[k] as? Color ?: Color((v[k] as Long).toULong())
    }
    val primary = r(0, d.primary)
    return d.copy(
        primary = primary, onPrimary = r(1, d.onPrimary), primaryContainer = r(2, d.primaryContainer),
        onPrimaryContainer = r(3, d.onPrimaryContainer), inversePrimary = r(4, d.inversePrimary),
        secondary = r(5, d.secondary), onSecondary = r(6, d.onSecondary), secondaryContainer = r(7, d.secondaryContainer),
        onSecondaryContainer = r(8, d.onSecondaryContainer), tertiary = r(9, d.tertiary), onTertiary = r(10, d.onTertiary),
        tertiaryContainer = r(11, d.tertiaryContainer), onTertiaryContainer = r(12, d.onTertiaryContainer),
        background = r(13, d.background), onBackground = r(14, d.onBackground), surface = r(15, d.surface),
        onSurface = r(16, d.onSurface), surfaceVariant = r(17, d.surfaceVariant), onSurfaceVariant = r(18, d.onSurfaceVariant),
        surfaceTint = r(19, if (tintIsPrimary) primary else d.surfaceTint), inverseSurface = r(20, d.inverseSurface),
        inverseOnSurface = r(21, d.inverseOnSurface), error = r(22, d.error), onError = r(23, d.onError),
        errorContainer = r(24, d.errorContainer), onErrorContainer = r(25, d.onErrorContainer), outline = r(26, d.outline),
        outlineVariant = r(27, d.outlineVariant), scrim = r(28, d.scrim), surfaceBright = r(29, d.surfaceBright),
        surfaceContainer = r(30, d.surfaceContainer), surfaceContainerHigh = r(31, d.surfaceContainerHigh),
        surfaceContainerHighest = r(32, d.surfaceContainerHighest), surfaceContainerLow = r(33, d.surfaceContainerLow),
        surfaceContainerLowest = r(34, d.surfaceContainerLowest), surfaceDim = r(35, d.surfaceDim),
        primaryFixed = r(36, d.primaryFixed), primaryFixedDim = r(37, d.primaryFixedDim), onPrimaryFixed = r(38, d.onPrimaryFixed),
        onPrimaryFixedVariant = r(39, d.onPrimaryFixedVariant), secondaryFixed = r(40, d.secondaryFixed),
        secondaryFixedDim = r(41, d.secondaryFixedDim), onSecondaryFixed = r(42, d.onSecondaryFixed),
        onSecondaryFixedVariant = r(43, d.onSecondaryFixedVariant), tertiaryFixed = r(44, d.tertiaryFixed),
        tertiaryFixedDim = r(45, d.tertiaryFixedDim), onTertiaryFixed = r(46, d.onTertiaryFixed),
        onTertiaryFixedVariant = r(47, d.onTertiaryFixedVariant),
    )
}

/** Colours: e and d give the packed colour of an ARGB Long or Int, C the dynamic tonal palette, g0 and M the RGB wheel's specs. */
object la {
    fun e(argb: Long) = Color(argb).value.toLong()
    fun d(argb: Int) = Color(argb).value.toLong()
    fun C(context: Context) = TonalPalette(context)
    fun g0(durationMillis: Int, mask: Int, easing: Easing) = tween<Float>(durationMillis, easing = easing)
    fun M(animation: DurationBasedAnimationSpec<Float>, mask: Int) = infiniteRepeatable(animation)
}

/** Reads a colour resource. */
object tz { fun r(context: Context, id: Int) = Color(context.resources.getColor(id, context.theme)) }

/**
 * The dynamic tonal palette of the system colour resources: a..u are neutral-variant tones 100, 98,
 * 96, 95, 94, 92, 90, 87, 80, 60, 50, 30, 24, 22, 20, 17, 12, 10, 6, 4 and 0; v..B, C..I and J..P
 * are primary, secondary and tertiary tones 100, 90, 80, 40, 30, 20 and 10. Tones the system does
 * not list take the nearest listed one with its lightness set. Each is a packed colour.
 */
class TonalPalette(context: Context) {
    private val nv = tones(context, "neutral2", 100, 98, 96, 95, 94, 92, 90, 87, 80, 60, 50, 30, 24, 22, 20, 17, 12, 10, 6, 4, 0)
    private val pr = tones(context, "accent1", 100, 90, 80, 40, 30, 20, 10)
    private val se = tones(context, "accent2", 100, 90, 80, 40, 30, 20, 10)
    private val te = tones(context, "accent3", 100, 90, 80, 40, 30, 20, 10)
    val a = nv[0]; val b = nv[1]; val c = nv[2]; val d = nv[3]; val e = nv[4]; val f = nv[5]; val g = nv[6]
    val h = nv[7]; val i = nv[8]; val j = nv[9]; val k = nv[10]; val l = nv[11]; val m = nv[12]; val n = nv[13]
    val o = nv[14]; val p = nv[15]; val q = nv[16]; val r = nv[17]; val s = nv[18]; val t = nv[19]; val u = nv[20]
    val v = pr[0]; val w = pr[1]; val x = pr[2]; val y = pr[3]; val z = pr[4]; @JvmField val A = pr[5]; @JvmField val B = pr[6]
    @JvmField val C = se[0]; @JvmField val D = se[1]; @JvmField val E = se[2]; @JvmField val F = se[3]; @JvmField val G = se[4]; @JvmField val H = se[5]; @JvmField val I = se[6]
    @JvmField val J = te[0]; @JvmField val K = te[1]; @JvmField val L = te[2]; @JvmField val M = te[3]; @JvmField val N = te[4]; @JvmField val O = te[5]; @JvmField val P = te[6]
}

private val ListedTones = listOf(100, 99, 95, 90, 80, 70, 60, 50, 40, 30, 20, 10, 0)

private fun tones(c: Context, palette: String, vararg tone: Int) = tone.map { want ->
    val listed = ListedTones.minBy { if (it == 0 && want != 0) 100 else kotlin.math.abs(it - want) }
    val step = if (listed == 99) 10 else (100 - listed) * 10
    val color = tz.r(c, c.resources.getIdentifier("system_${palette}_$step", "color", "android"))
    val tone = if (listed == want) color else color.convert(ColorSpaces.CieLab).let {
        Color(want.toFloat(), it.green, it.blue, 1f, ColorSpaces.CieLab).convert(ColorSpaces.Srgb)
    }
    tone.value.toLong()
}

object na { val b = LocalContext }

/** Infinite transition: A = rememberInfiniteTransition, e = animateFloat. */
object cg1 {
    @Composable fun A() = rememberInfiniteTransition()
    @Composable fun e(t: InfiniteTransition, from: Float, to: Float, spec: InfiniteRepeatableSpec<Float>) = t.animateFloat(from, to, spec)
}

object kq0 { val b: Easing = LinearEasing }

object k92 {
    @Composable fun b(scheme: c40, shapes: Shapes?, typography: Typography, content: @Composable () -> Unit) =
        MaterialTheme(scheme.scheme, shapes ?: MaterialTheme.shapes, typography, content)
}

/** FontWeight from light to heavy. */
object m31 { val k = FontWeight.Normal; val l = FontWeight.Medium; val m = FontWeight.SemiBold; val n = FontWeight.Bold }
