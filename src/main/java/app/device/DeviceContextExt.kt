package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ─── Extended device context ──────────────────────────────────────────────────

@Serializable
@SerialName("com.solrivia.mobile.js.modules.DeviceContextExt")
data class DeviceContextExt(
    /** Input language codes. */
    @kotlinx.serialization.SerialName("inputlanguage")
    val inputLanguage: List<String>? = null,

    /** Disk space in megabytes. */
    @kotlinx.serialization.SerialName("diskspace")
    val diskSpaceMb: Double? = null,

    /** Total disk in megabytes. */
    @kotlinx.serialization.SerialName("totaldisk")
    val totalDiskMb: Double? = null,

    /** True if ringer is muted. */
    @kotlinx.serialization.SerialName("ringmute")
    val ringMute: Boolean? = null,

    /** True if device is charging. */
    @kotlinx.serialization.SerialName("charging")
    val charging: Boolean? = null,

    /** Battery level. */
    @kotlinx.serialization.SerialName("batterylevel")
    val batteryLevel: Double? = null,

    /** True if battery saver is on. */
    @kotlinx.serialization.SerialName("batterysaver")
    val batterySaver: Boolean? = null,

    /** True if dark mode is on. */
    @kotlinx.serialization.SerialName("darkmode")
    val darkMode: Boolean? = null,

    /** True if airplane mode is on. */
    @kotlinx.serialization.SerialName("airplane")
    val airplane: Boolean? = null,

    /** True if Do Not Disturb is on. */
    @kotlinx.serialization.SerialName("dnd")
    val dnd: Boolean? = null,

    /** Device name. */
    @kotlinx.serialization.SerialName("devicename")
    val deviceName: String? = null,

    /** Time in seconds. */
    @kotlinx.serialization.SerialName("time")
    val timeSec: Long? = null,

    /** True if a headset is connected. */
    @kotlinx.serialization.SerialName("headset")
    val headset: Boolean? = null,

    /** Headset name. */
    @kotlinx.serialization.SerialName("headsetname")
    val headsetName: String? = null,

    /** Screen brightness. */
    @kotlinx.serialization.SerialName("screenbright")
    val screenBright: Double? = null,

    /** True if rooted/jailbroken. */
    @kotlinx.serialization.SerialName("jailbreak")
    val jailbreak: Boolean? = null,

    /** Last boot-up time in milliseconds. */
    @kotlinx.serialization.SerialName("lastbootup")
    val lastBootUpMs: Long? = null,

    /** Total memory in bytes. */
    @kotlinx.serialization.SerialName("totalmem")
    val totalMemBytes: Long? = null
)
