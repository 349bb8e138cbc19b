package com.selritix.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.ui.InGameOverlay
import com.selritix.ui.common.DriverManagerSection
import com.selritix.ui.common.PresetWithConfig
import com.selritix.ui.common.SettingSegmentedRow
import com.selritix.ui.common.SettingSliderRow
import com.selritix.ui.common.SettingToggleRow
import com.selritix.ui.common.ShaderChainSection
import com.selritix.ui.common.ShaderManagerSection
import com.selritix.ui.settingshub.editSettings
import kotlin.math.roundToInt

/**
 * The Graphics page: the renderer settings of the scope being edited (they reach the core when a
 * game starts), then the GPU drivers, the shader packs and the shader chain.
 */
@Composable
fun GraphicsPage() {
    val s = InGameOverlay.settingsState.value
    val scanned = remember { mutableStateOf<List<PresetWithConfig>>(emptyList()) }
    Column {
        SettingSegmentedRow(str("gfx.renderer"), listOf(0, 1, 2, 3), s.renderer, { I18n.get("gfx.renderer.$it") }) { v ->
            editSettings { it.copy(renderer = v) }
        }
        val scale = s.upscaleMultiplier.roundToInt()
        SettingSliderRow(str("gfx.upscale"), scale.toFloat(), 1f..8f, 1f, "$scale×") { v ->
            editSettings { it.copy(upscaleMultiplier = v.roundToInt().toFloat()) }
        }
        SettingSegmentedRow(str("gfx.filtering"), listOf(0, 1, 2, 3), s.textureFiltering, { I18n.get("gfx.filtering.$it") }) { v ->
            editSettings { it.copy(textureFiltering = v) }
        }
        SettingSegmentedRow(str("gfx.aspect"), listOf("Auto", "4:3", "16:9", "Stretch"), s.aspectRatio, { if (it[0].isDigit()) it else I18n.get("gfx.aspect.$it") }) { v ->
            editSettings { it.copy(aspectRatio = v) }
        }
        SettingToggleRow(str("gfx.vsync"), s.vsync) { v -> editSettings { it.copy(vsync = v) } }
        SettingToggleRow(str("gfx.frameLimiter"), s.frameLimiter) { v -> editSettings { it.copy(frameLimiter = v) } }
        DriverManagerSection()
        ShaderManagerSection(scanned)
        ShaderChainSection(scanned)
    }
}
