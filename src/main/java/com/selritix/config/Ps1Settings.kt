package com.selritix.config

/** PS1-core settings, one field per key of the compiled settings file (see [Ps1SettingsStore]). */
data class Ps1Settings(
    // [bios]
    val biosSearchPath: String = "",
    val preferredModel: String = "",
    val biosOverrideFile: String = "",
    // [console]
    val region: String = "auto",
    // [cpu]
    val cpuEngine: String = "recompiler",
    val fastBoot: Boolean = false,
    // [runtime]
    val displayScale: Int = 1,
    val loggingEnabled: Boolean = false,
    val logLevel: Int = 2,
    val quiet: Boolean = false,
    val frameLimit: Boolean = true,
    val speedPercent: Int = 100,
    val fpsLimit: Int = 0,
    val fastForwardSpeed: Float = 2f,
    val frameSkip: Int = 0,
    // [audio]
    val audioVolume: Int = 100,
    val audioFastForwardVolume: Int = 100,
    val audioMuted: Boolean = false,
    val audioMuteFastForward: Boolean = false,
    val audioSwapChannels: Boolean = false,
    val audioSkipReverb: Boolean = false,
    val audioBufferMs: Int = 64,
    val audioDriver: String = "auto",
    val audioBackgroundPlayback: Boolean = false,
    // [paths]
    val expansionRom: String = "",
    val defaultPsxExe: String = "",
    // [video]
    val vsync: Boolean = true,
    val gpuBackend: String = "vulkan",
    val textureScaleMode: Boolean = false,
    val debugPanel: Boolean = false,
    val stretchMode: Boolean = false,
    val displayAspect: String = "4:3",
    val displayAspectCustom: Float = 1.3333f,
    val integerScaling: Boolean = false,
    val wideUpscale: String = "off",
    val hwRasterizer: Boolean = true,
    val internalScale: Int = 1,
    val pgxp: Boolean = false,
    val accurateMaskBit: Boolean = false,
    val accurateDither: Boolean = false,
    val widescreenHack: Boolean = false,
    val textureFilter: String = "nearest",
    val downsample: Int = 0,
    val deinterlace: String = "weave",
    val overscanCrop: String = "normal",
    val displayRotation: Int = 0,
    val lineDetect: String = "off",
    val textureDump: Boolean = false,
    val textureReplacements: Boolean = false,
    val textureDir: String = "",
    // [input]
    val analogModeDefault: Boolean = false,
    val multitap: Boolean = false,
    // [emulation]
    val rewind: Boolean = false,
    val rewindSeconds: Int = 10,
    val rewindFrequency: Int = 1,
    val runahead: Int = 0,
    // [cheats]
    val cheatsEnabled: Boolean = false,
    val cheatsFile: String = "",
    val cheatsEnabledCodes: List<String> = emptyList(),
    // [library]
    val folders: List<String> = emptyList(),
    val recursiveFolders: List<String> = emptyList(),
)
