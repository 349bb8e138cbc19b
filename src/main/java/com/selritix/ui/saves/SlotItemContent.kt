package com.selritix.ui.saves

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/** One cell of the slot grid: the slot at a position of [items], saving to or loading from it on tap. */
class SlotItemContent(
    private val items: List<*>,
    private val mode: SaveMode,
    private val scope: CoroutineScope,
    private val onBack: () -> Unit,
    private val failure: MutableState<String?>,
) {
    @Composable
    operator fun invoke(slotIndex: Int) {
        // Throws if slotIndex is out of range or the item is not a Number.
        val slot = (items[slotIndex] as Number).toInt()
        // Remembered click handler, recreated when scope, mode or onBack change
        val callback = remember(scope, mode, onBack) {
            SaveStateSlotHandler(
                scope,
                mode,
                onBack,
                failure )
        }
        SlotTile(
            slot,
            mode,
            callback )
    }
}
