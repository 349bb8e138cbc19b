// Stands in for the emulator core's native bridge, as a plain device: a VM that runs on the calling
// thread and counts presented frames, the game identity read from the booted file, a pad whose pressed
// keys can be read back, state slots and the autosave kept as files (PNG preview and game path) under
// filesDir/sstates, and core settings kept in a map (saved to filesDir/core-settings.properties).
package kr.co.iefriends.pcsx2

import android.content.Context
import android.net.Uri
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import javax.imageio.ImageIO

object NativeApp {
    private const val HEAD_BYTES = 4 shl 20
    private const val FRAME_MS = 16L
    private val SERIAL = Regex("([A-Z]{4})[_-](\\d{3})\\.?(\\d{2})")

    private val settings = ConcurrentHashMap<String, String>()
    private val pad = ConcurrentHashMap<Int, Int>()
    private val lock = Any()
    private var context: Context? = null

    @Volatile private var running = false
    @Volatile private var stopRequested = false
    @Volatile private var paused = false
    @Volatile private var hardcore = false
    @Volatile private var presented = 0
    /** The emulated machine's own frame number: saved in and restored from states. */
    @Volatile private var machineFrame = 0
    @Volatile private var serial: String? = null
    @Volatile private var crc: String? = null
    @Volatile private var gamePath = ""
    /** Names the state files of the last booted game; kept after it stops. */
    @Volatile private var stateKey: String? = null

    @JvmStatic
    fun initializeOnce(ctx: Context) {
        synchronized(lock) {
            // Another application (a new process of the app, as each test starts one) brings its own files.
            if (context === ctx.applicationContext) return
            context = ctx.applicationContext
        }
        settingsFile()?.takeIf { it.isFile }?.reader()?.use { r ->
            Properties().apply { load(r) }.forEach { (k, v) -> settings.putIfAbsent(k.toString(), v.toString()) }
        }
    }

    @JvmStatic
    fun setSetting(section: String, key: String, type: String, value: String) {
        settings["$section/$key"] = value
    }

    @JvmStatic
    fun getSetting(section: String, key: String, type: String): String? = settings["$section/$key"]

    @JvmStatic
    fun commitSettings() {
        val file = settingsFile() ?: return
        file.writer().use { w -> Properties().apply { putAll(settings) }.store(w, null) }
    }

    @JvmStatic
    fun setAffinityMode(mode: Int) = setSetting("EmuCore", "AffinityMode", "int", mode.toString())

    /**
     * Boots [path] (a file path, file:// or content:// Uri; empty boots the BIOS, which needs the
     * Filenames/BIOS setting) and runs the VM on this thread until [shutdown]. False when the file
     * can't be opened or a VM is already running.
     */
    @JvmStatic
    fun runVMThread(path: String): Boolean {
        val head = if (path.isEmpty()) {
            if (getSetting("Filenames", "BIOS", "string").isNullOrEmpty()) return false
            null
        } else readHead(path) ?: return false
        synchronized(lock) {
            if (running) return false
            running = true
            stopRequested = false
            paused = false
            presented = 0
            machineFrame = 0
            gamePath = path
            serial = head?.let { SERIAL.find(String(it, Charsets.ISO_8859_1)) }?.groupValues?.let { "${it[1]}-${it[2]}${it[3]}" }
            crc = head?.let { "%08X".format(CRC32().apply { update(it) }.value) }
            val title = Uri.decode(path).substringAfterLast('/').substringAfterLast(':').substringBeforeLast('.')
            stateKey = if (head == null) "BIOS" else "${serial ?: title} ($crc)"
        }
        try {
            while (!stopRequested) {
                Thread.sleep(FRAME_MS)
                if (!paused) {
                    presented++
                    machineFrame++
                }
            }
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        } finally {
            synchronized(lock) {
                running = false
                paused = false
                serial = null
                crc = null
                pad.clear()
            }
        }
        return true
    }

    private fun readHead(path: String): ByteArray? = runCatching {
        val uri = Uri.parse(path)
        val input = when (uri.scheme) {
            null -> File(path).inputStream()
            "file" -> File(uri.path!!).inputStream()
            else -> context!!.contentResolver.openInputStream(uri)
        }
        input?.use { it.readNBytes(HEAD_BYTES) }
    }.getOrNull()

    @JvmStatic
    fun pause() {
        if (running) paused = true
    }

    @JvmStatic
    fun resume() {
        paused = false
    }

    /** Asks the VM to stop; [runVMThread] returns within a frame. */
    @JvmStatic
    fun shutdown() {
        if (running) stopRequested = true
    }

    @JvmStatic
    fun hasActiveVM(): Boolean = running

    @JvmStatic
    fun getPresentedFrameCount(): Int = presented

    /** The machine's own frame number: counts with the presented frames, and a loaded state sets it. */
    @JvmStatic
    fun getEmulatedFrame(): Int = machineFrame

    /** Serial such as SLUS-12345 found in the first bytes of the booted file, or null. */
    @JvmStatic
    fun getGameSerial(): String? = serial

    /** CRC32 of the booted file's first bytes, 8 hex digits. */
    @JvmStatic
    fun getGameCRC(): String? = crc

    @JvmStatic
    fun setHardcoreMode(enabled: Boolean) {
        hardcore = enabled
    }

    @JvmStatic
    fun isHardcoreMode(): Boolean = hardcore

    @JvmStatic
    fun setPadButton(code: Int, value: Int, pressed: Boolean) {
        if (pressed) pad[code] = value else pad.remove(code)
    }

    @JvmStatic
    fun isPadButtonPressed(code: Int): Boolean = pad.containsKey(code)

    /** This core has no memory-card writer, so the card is never busy. */
    @JvmStatic
    fun isMemcardBusy(): Boolean = false

    @JvmStatic
    fun saveStateToSlot(slot: Int): Boolean = saveState(stateFile("%02d".format(slot)))

    @JvmStatic
    fun loadStateFromSlot(slot: Int): Boolean = loadState(stateFile("%02d".format(slot)))

    /**
     * 0 when loaded, -1 otherwise. Unless [skipWarning], memory card 1 (filesDir/memcards/Mcd001.mcd)
     * is first compared with the card the state was saved with: -15 when it was written since, -16
     * when it differs otherwise.
     */
    @JvmStatic
    fun loadStateFromSlotChecked(slot: Int, skipWarning: Boolean): Int {
        val saved = stateFile("%02d".format(slot))?.let { File(it.path + ".card") }?.takeIf { it.isFile }
            ?.readText()?.split(' ')?.map { it.toLong() }
        val card = cardStamp()
        if (!skipWarning && saved != null && saved[1] != card[1]) return if (card[0] > saved[0]) -15 else -16
        return if (loadStateFromSlot(slot)) 0 else -1
    }

    /** Memory card 1's last write time and CRC32, zeros without a card. */
    private fun cardStamp(): List<Long> {
        val f = File(context?.filesDir ?: return listOf(0, 0), "memcards/Mcd001.mcd")
        return if (f.isFile) listOf(f.lastModified(), CRC32().apply { update(f.readBytes()) }.value) else listOf(0, 0)
    }

    @JvmStatic
    fun getImageSlot(slot: Int): ByteArray? = readState(stateFile("%02d".format(slot)))?.png

    @JvmStatic
    fun getGamePathSlot(slot: Int): String? = readState(stateFile("%02d".format(slot)))?.path

    @JvmStatic
    fun saveAutosaveState(): Boolean = saveState(stateFile("auto"))

    @JvmStatic
    fun loadAutosaveState(): Boolean = loadState(stateFile("auto"))

    @JvmStatic
    fun hasAutosaveState(): Boolean = stateFile("auto")?.isFile == true

    @JvmStatic
    fun getAutosaveImage(): ByteArray? = readState(stateFile("auto"))?.png

    @JvmStatic
    fun getAutosaveGamePath(): String? = readState(stateFile("auto"))?.path

    /** Swaps the disc in the drive for [path]; false when no VM runs or the file can't be opened. */
    @JvmStatic
    fun changeDisc(path: String): Boolean = running && readHead(path) != null

    /** Writes the screen as a PNG under filesDir/screenshots; its path, or null when no VM runs. */
    @JvmStatic
    fun saveScreenshot(): String? {
        if (!running) return null
        val file = File(context?.filesDir ?: return null, "screenshots/$stateKey ${System.currentTimeMillis()}.png")
        file.parentFile?.mkdirs()
        file.writeBytes(preview())
        return file.path
    }

    private class State(val path: String, val frame: Int, val png: ByteArray)

    private fun settingsFile(): File? = context?.let { File(it.filesDir, "core-settings.properties") }

    private fun stateFile(slot: String): File? {
        val key = stateKey ?: return null
        return File(context?.filesDir ?: return null, "sstates/$key.$slot.p2s")
    }

    private fun saveState(file: File?): Boolean {
        if (!running || file == null) return false
        val png = preview()
        file.parentFile?.mkdirs()
        DataOutputStream(file.outputStream().buffered()).use {
            it.writeUTF(gamePath)
            it.writeInt(machineFrame)
            it.writeInt(png.size)
            it.write(png)
        }
        File(file.path + ".card").writeText(cardStamp().joinToString(" "))
        return true
    }

    /** Hardcore mode forbids loading states, as achievements rules ask. */
    private fun loadState(file: File?): Boolean {
        if (!running || hardcore) return false
        machineFrame = readState(file)?.frame ?: return false
        return true
    }

    private fun readState(file: File?): State? = runCatching {
        DataInputStream(file!!.inputStream().buffered()).use {
            State(it.readUTF(), it.readInt(), ByteArray(it.readInt()).also(it::readFully))
        }
    }.getOrNull()

    /** A 64x48 picture of the screen, whose hue follows the machine's frame number. */
    private fun preview(): ByteArray {
        val rgb = java.awt.Color.HSBtoRGB((machineFrame % 360) / 360f, 0.6f, 0.8f)
        val img = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        img.setRGB(0, 0, 64, 48, IntArray(64 * 48) { rgb }, 0, 64)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
