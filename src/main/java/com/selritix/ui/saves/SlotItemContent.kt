package com.selritix.ui.saves

import unnamed.d51
import unnamed.g71
import unnamed.h70
import unnamed.i70
import unnamed.n51
import unnamed.rg2
import unnamed.s51
import unnamed.ux1
import unnamed.v34
import unnamed.vc0

class SlotItemContent(
    private val items: List<*>,
    private val mode: SaveMode,
    private val scope: vc0,
    private val onBack: d51,
    private val failureDelegate: rg2,
) : s51 {
    fun invoke(
        itemScope: ux1,
        slotIndex: Int,
        composer: i70,
        changed: Int
    ) {
        var dirty: Int
        // Bits 1–2 of changed describe itemScope; when both are zero, compare it here: 4 means
        // changed, 2 unchanged.
        if ((changed and 6) == 0) {
            dirty = (if ((composer as g71).f(itemScope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // Bits 4–5 do the same for slotIndex: 32 changed, 16 unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or if ((composer as g71).d(slotIndex)) 32 else 16
        }
        // False only when dirty masked with 0x93 equals 0x92; with changed = 0 and nothing
        // changed, dirty is 18, so this stays true.
        val shouldCompose = (dirty and 0x93) != 146
        val composerImpl = composer as g71
        if (composerImpl.S(dirty and 1, shouldCompose)) {
            // Throws if slotIndex is out of range or the item is not a Number.
            val slot = (items[slotIndex] as Number).toInt()
            composerImpl.b0(-963508374)
            val currentMode: SaveMode = mode
            val invalid = composerImpl.h(this.scope) or composerImpl.d(
                mode.ordinal) or composerImpl.f(this.onBack)
            var callback = composerImpl.P()
            // Remembered click handler, recreated when scope, mode or onBack change
            if (invalid || callback === h70.a) {
                callback = SlotCallback(
                    this.scope,
                    mode,
                    onBack,
                    failureDelegate )
                composerImpl.l0(callback)
            }
            SlotTile(
                slot,
                currentMode,
                callback as n51,
                composerImpl,
                0 )
            composerImpl.p(false)
            return
        }
        composerImpl.V()
    }

    override fun invoke(itemScope: Any?, index: Any?, composer: Any?, changed: Any?): Any? {
        invoke(itemScope as ux1, (index as Number).toInt(), composer as i70, (changed as Number).toInt())
        return v34.a
    }
}
