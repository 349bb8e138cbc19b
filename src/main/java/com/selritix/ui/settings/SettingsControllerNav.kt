package com.selritix.ui.settings

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.selritix.MenuSfx
import kotlin.math.abs

object SettingsControllerNav {
    data class Item(
        val id: String,
        val onConfirm: (() -> Unit)?,
        val onLeft: (() -> Unit)?,
        val onRight: (() -> Unit)?,
        val layer: String? = null,
    )

    private val registry = LinkedHashMap<String, Item>()
    /** Row positions stored as (y, x). */
    private val positions = HashMap<String, Pair<Float, Float>>()
    private var scopeKey = ""
    /** The row selected when the pad entered a layer; it is selected again when that layer's rows leave. */
    private var layerReturn: String? = null

    /** Layer whose rows are navigable; null for the base layer. */
    val activeLayer: MutableState<String?> = mutableStateOf(null)

    private val selectedId: MutableState<String?> = mutableStateOf(null)
    val selectedIndex = mutableIntStateOf(-1)
    /** Back and shoulder-button (tab ±1) handlers of the screen shown, set by that screen; null when none. */
    var onBack: (() -> Unit)? = null
    var onTab: ((Int) -> Unit)? = null

    /** Analog scroll intent, clamped to [-1f, 1f]. */
    val scrollVelocity = mutableFloatStateOf(0f)

    /**
     * Selection resets only when the scope changes, so calling begin again with the same scope
     * keeps the current row.
     */
    fun begin(scope: String) {
        if (scopeKey != scope) {
            scopeKey = scope
            selectedId.value = null
            selectedIndex.intValue = -1
        }
    }

    fun end() {
        val ordered = orderedIds()
        val id = selectedId.value
        // The index becomes -1 when the selected row is not in the active layer.
        val idx = if (id != null) ordered.indexOf(id) else -1
        selectedIndex.intValue = idx
    }

    fun clearSelection() {
        selectedId.value = null
        selectedIndex.intValue = -1
        scrollVelocity.floatValue = 0f
    }

    fun setPosition(id: String, x: Float, y: Float) {
        positions[id] = Pair(y, x)
    }

    /**
     * Visual layout order: top→bottom, then left→right, then registration order.
     * Rows without a position keep the y of the row before them.
     */
    private fun orderedIds(): List<String> {
        val layer = activeLayer.value
        val visible = registry.keys.filter { id -> registry[id]?.layer == layer }
        val ys = HashMap<String, Float>(visible.size)
        val xs = HashMap<String, Float>(visible.size)
        val regIndex = HashMap<String, Int>(visible.size)
        var y = 0f
        visible.forEachIndexed { idx, id ->
            val p = positions[id]
            // Pair.first is y because positions are stored as (y, x).
            if (p != null) y = p.first
            ys[id] = y
            // A row without a position sorts at x 0 within its inherited y.
            xs[id] = p?.second ?: 0f
            regIndex[id] = idx
        }
        return visible.sortedWith(
            compareBy<String>({ ys[it] ?: 0f }, { xs[it] ?: 0f }, { regIndex[it] ?: 0 }),
        )
    }

    fun register(
        id: String,
        onConfirm: (() -> Unit)? = null,
        onLeft: (() -> Unit)? = null,
        onRight: (() -> Unit)? = null,
        layer: String? = null,
    ): Item {
        val item = Item(id, onConfirm, onLeft, onRight, layer)
        registry[id] = item
        // Re-registering the selected row can change its place in the order, so its index is
        // refreshed.
        if (selectedId.value == id) {
            selectedIndex.intValue = orderedIds().indexOf(id)
        }
        return item
    }

    /** Unregisters [id] only while it still holds [item], so a row leaving late keeps its successor. */
    fun unregister(id: String, item: Item) {
        if (registry[id] === item) unregister(id)
    }

    fun unregister(id: String) {
        registry.remove(id)
        positions.remove(id)
        // Removing the selected row moves the selection back to the row that opened its layer, else
        // to the first remaining row, or null when none are left.
        if (selectedId.value == id) {
            selectedId.value = layerReturn?.takeIf { registry.containsKey(it) && inActiveLayer(it) } ?: orderedIds().firstOrNull()
        }
        val ordered = orderedIds()
        val sel = selectedId.value
        val idxFixed = if (sel != null) ordered.indexOf(sel) else -1
        selectedIndex.intValue = idxFixed
    }

    fun hasItems(): Boolean = registry.keys.any { inActiveLayer(it) }

    /**
     * This counts rows of every layer, unlike hasItems.
     */
    fun count(): Int = registry.size

    fun currentSelectedId(): String? = selectedId.value

    /** True when a registered row of the active layer is selected. */
    fun hasSelection(): Boolean {
        val id = selectedId.value ?: return false
        return registry.containsKey(id) && inActiveLayer(id)
    }

    fun isSelected(id: String): Boolean = selectedId.value == id

    fun selectById(id: String): Boolean {
        val ordered = orderedIds()
        val idx = ordered.indexOf(id)
        if (idx < 0) return false
        selectedId.value = id
        selectedIndex.intValue = idx
        return true
    }

    fun selectByLabel(label: String): Boolean {
        val ordered = orderedIds()
        val candidates = setOf(
            "toggle:$label",
            "segmented:$label",
            "segmented-grid:$label",
            "slider:$label",
        )
        // Exact ids win over sliders that have a suffix after the label.
        val id = ordered.firstOrNull { it in candidates }
            ?: ordered.firstOrNull { it.startsWith("slider:$label:") }
            ?: return false
        selectedId.value = id
        selectedIndex.intValue = ordered.indexOf(id)
        return true
    }

    fun move(delta: Int): Boolean {
        val ordered = orderedIds()
        if (ordered.isEmpty() || delta == 0) return false
        val current = selectedId.value
        val idx = if (current != null) ordered.indexOf(current) else -1
        val next = when {
            // With nothing selected, stepping back starts at the last row and stepping forward
            // starts at the first.
            idx < 0 -> if (delta < 0) ordered.lastIndex else 0
            else -> (idx + delta).coerceIn(0, ordered.lastIndex)
        }
        selectedId.value = ordered[next]
        selectedIndex.intValue = next
        // Movement clamps at both ends without wrapping, so the sound plays only when the row
        // changes. The call still returns true.
        if (next != idx) MenuSfx.play(MenuSfx.Event.NAV)
        return true
    }

    /**
     * Spatial focus move between registered row positions.
     * dx>0=Right, dx<0=Left, dy>0=Down, dy<0=Up
     */
    fun moveSpatial(dx: Int, dy: Int): Boolean {
        if (dx == 0 && dy == 0) return false
        val currentId = selectedId.value
        if (currentId != null && !inActiveLayer(currentId)) layerReturn = currentId
        val cur = currentId?.takeIf { inActiveLayer(it) }?.let { positions[it] }
        // Without a stored position for the current row, or with the row outside the active layer,
        // there is nothing to measure from, so Right/Down step forward and Left/Up step back in list order.
        if (cur == null) {
            val moved = move(if (dx >= 0 && dy >= 0) 1 else -1)
            Log.d("SELRITIX_MCNAV", "moveSpatial dx=$dx dy=$dy cur=$currentId NO_POS -> fallback move=$moved")
            return moved
        }
        val curY = cur.first
        val curX = cur.second
        val candidates = positions.entries.filter { (id, _) -> id != currentId && inActiveLayer(id) }
        var best: String? = null
        var bestScore = Float.MAX_VALUE
        val rowBandPy = 28f
        // A row counts as above or below only when it is more than rowBandPy away in y, so rows in
        // the same band are never vertical targets.
        if (dy != 0) {
            val neighbor = candidates.filter { (_, p) ->
                if (dy < 0) p.first < curY - rowBandPy else p.first > curY + rowBandPy
            }
            if (neighbor.isNotEmpty()) {
                // Pick the closest row band first, then nearest X within that band.
                val targetY = if (dy < 0) neighbor.maxOf { it.value.first } else neighbor.minOf { it.value.first }
                val sameBand = candidates.filter { (_, p) ->
                    kotlin.math.abs(p.first - targetY) <= rowBandPy
                }
                best = sameBand.minByOrNull { (_, p) ->
                    kotlin.math.abs(p.second - curX)
                }?.key
            }
        } else {
            candidates.forEach { (id, p) ->
                val primary = p.second - curX
                val cross = p.first - curY
                // The 1 px margin keeps rows at the same x from counting as left or right.
                val ok = if (dx > 0) primary > 1f && kotlin.math.abs(cross) < rowBandPy
                else primary < -1f && kotlin.math.abs(cross) < rowBandPy
                if (ok) {
                    // Drift off the row costs four times as much as horizontal distance, e.g. 40
                    // px right and 5 px down scores 40 + 20 = 60.
                    val score = kotlin.math.abs(primary) + kotlin.math.abs(cross) * 4f
                    if (score < bestScore) {
                        bestScore = score
                        best = id
                    }
                }
            }
        }
        android.util.Log.d(
            "SELRITIX_MCNAV",
            "moveSpatial dx=$dx dy=$dy cur=$currentId curY=$curY curX=$curX n=${positions.size} -> $best",
        )
        val target = best ?: return false
        selectedId.value = target
        val ordered = orderedIds()
        selectedIndex.intValue = ordered.indexOf(target)
        MenuSfx.play(MenuSfx.Event.NAV)
        return true
    }

    fun adjust(delta: Int): Boolean {
        if (delta == 0) return false
        val item = selectedItem() ?: return false
        val action = if (delta < 0) item.onLeft else item.onRight
        action?.invoke()
        // Returns false when the row has no handler for that direction.
        return action != null
    }

    fun confirm(): Boolean {
        val item = selectedItem() ?: return false
        // If the row already played a sound, don't add the SELECT sound.
        val before = MenuSfx.playCount()
        val action = item.onConfirm ?: return false
        action.invoke()
        val after = MenuSfx.playCount()
        if (after == before) MenuSfx.play(MenuSfx.Event.SELECT)
        return true
    }

    /** Values within the 0.08 dead zone count as no scroll. */
    fun setScrollVelocity(velocity: Float): Boolean {
        // For example, 0.05 becomes 0 and 1.5 becomes 1.
        val resolved = if (abs(velocity) > 0.08f) velocity.coerceIn(-1f, 1f) else 0f
        scrollVelocity.floatValue = resolved
        return true
    }

    private fun inActiveLayer(id: String): Boolean =
        registry[id]?.layer == activeLayer.value

    private fun selectedItem(): Item? {
        val ordered = orderedIds()
        if (ordered.isEmpty()) return null
        val id = selectedId.value
        // When the selection is missing, unregistered or in another layer, the first row of the
        // active layer becomes selected as a side effect.
        if (id == null || !registry.containsKey(id) || !inActiveLayer(id)) {
            if (id != null && registry.containsKey(id)) layerReturn = id
            selectedId.value = ordered.first()
            selectedIndex.intValue = 0
        }
        return registry[selectedId.value]
    }
}
