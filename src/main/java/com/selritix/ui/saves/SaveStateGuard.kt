package com.selritix.ui.saves

import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.common.GlobalConfirm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kr.co.iefriends.pcsx2.NativeApp
import kotlin.coroutines.resume

/**
 * Loads a save state. If native reports that the memory card is newer than
 * the state (-15) or has diverged from it (-16), the user is asked to confirm
 * and, on "Load anyway", the load is repeated with skipWarning=true.
 *
 * The [PREF_SKIP_CARD_WARNING] preference is read up-front on every load() and
 * passed to native as the initial skipWarning flag.
 */
object SaveStateGuard {

    enum class Outcome { Loaded, Cancelled, Failed }

    const val PREF_SKIP_CARD_WARNING = "savestate.skipCardWarning"
    // Sentinel result for an exception escaping the JNI call
    // (must not collide with success 0 or the card-warning codes -15/-16).
    private const val JNI_THREW = Int.MIN_VALUE

    suspend fun load(slot: Int): Outcome {
        // Read once per load; Phase 3 ignores it and always passes true.
        val skipAlready = skipWarning()
        // Phase 1: ask native. Any JNI throw maps to JNI_THREW → Failed.
        val first = withContext(Dispatchers.IO) {
            // Catching Throwable also covers JNI link errors, so a missing or broken native side
            // yields Failed instead of crashing the caller.
            try { NativeApp.loadStateFromSlotChecked(slot, skipAlready) } catch (_: Throwable) { JNI_THREW }
        }
        when (first) {
            0 -> return Outcome.Loaded
            JNI_THREW -> return Outcome.Failed
            // -15: card is newer than the state; -16: card has diverged from it.
            -15, -16 -> {
                val cardIsNewer = first == -15
                // Phase 2: confirm dialog. true = "Load anyway"; false = Cancel / dismiss.
                val proceed = withContext(Dispatchers.Main) {
                    suspendCancellableCoroutine<Boolean> { cont ->
                        val titleKey = if (cardIsNewer) "savestate.cardWarning.newer.title" else "savestate.cardWarning.diverged.title"
                        val bodyKey = if (cardIsNewer) "savestate.cardWarning.newer.body" else "savestate.cardWarning.diverged.body"
                        // The isActive checks mean only the first callback resumes the
                        // continuation, so a dismiss arriving after confirm, or after
                        // cancellation, is ignored.
                        GlobalConfirm.ask(
                            title = I18n.get(titleKey),
                            message = I18n.get(bodyKey),
                            confirmText = I18n.get("savestate.cardWarning.loadAnyway"),
                            destructive = true,
                            onDismiss = { if (cont.isActive) cont.resume(false) },
                            onConfirm = { if (cont.isActive) cont.resume(true) },
                        )
                    }
                }
                if (!proceed) return Outcome.Cancelled
                // Phase 3: user accepted. Re-call with skipWarning=true so no dialog loop.
                val second = withContext(Dispatchers.IO) {
                    try { NativeApp.loadStateFromSlotChecked(slot, true) } catch (_: Throwable) { JNI_THREW }
                }
                // Any nonzero result here, including a repeated -15/-16 or JNI_THREW, is Failed;
                // the user is never asked twice.
                return if (second == 0) Outcome.Loaded else Outcome.Failed
            }
            else -> return Outcome.Failed
        }
    }

    fun setSkipWarning(skip: Boolean) {
        MainActivityRuntime.prefs.edit().putBoolean(PREF_SKIP_CARD_WARNING, skip).apply()
    }

    /**
     * Any error reading preferences falls back to false, keeping the card warning enabled.
     */
    fun skipWarning(): Boolean = try {
        MainActivityRuntime.prefs.getBoolean(PREF_SKIP_CARD_WARNING, false)
    } catch (_: Throwable) {
        false
    }
}
