/*
 * Builds a DeviceContext snapshot from Android system services each time it is asked: battery,
 * storage, audio, memory, power, UI mode and airplane settings, plus locale and clock values.
 * Nothing is cached, so every call reads fresh values.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import java.util.Locale

/** The device context of an Android device, read when the JS side asks for it. */
internal class AndroidDeviceContext(private val context: Context) : DeviceContextService2() {
    override fun getDeviceContext(): DeviceContext {
        // A null receiver returns the sticky battery broadcast without registering anything; if it
        // is null, level and scale stay at -1.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        val plugged = battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        val stat = StatFs(Environment.getDataDirectory().path)
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Without the activity service, MemoryInfo stays unfilled and totalMem keeps its default.
        val memory = ActivityManager.MemoryInfo().also {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.getMemoryInfo(it)
        }
        // Disk sizes divide bytes by 1,048,576, e.g. 2,147,483,648 bytes gives 2048.0.
        // batteryLevel is a fraction, e.g. 45 over 100 gives 0.45, or null if either extra is
        // missing. lastBootUpMs is now minus the time since boot.
        val ext = DeviceContextExt(
            inputLanguage = listOf(Locale.getDefault().toLanguageTag()),
            diskSpaceMb = stat.availableBytes / 1_048_576.0,
            totalDiskMb = stat.totalBytes / 1_048_576.0,
            ringMute = audio?.let { it.ringerMode != AudioManager.RINGER_MODE_NORMAL },
            charging = plugged != 0,
            batteryLevel = if (level >= 0 && scale > 0) level.toDouble() / scale else null,
            batterySaver = (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode,
            darkMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES,
            airplane = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0,
            timeSec = System.currentTimeMillis() / 1000,
            lastBootUpMs = System.currentTimeMillis() - SystemClock.elapsedRealtime(),
            totalMemBytes = memory.totalMem,
        )
        return DeviceContext(ext = ext)
    }
}
