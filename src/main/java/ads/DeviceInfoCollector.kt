/*
 * Gathers device, display, locale, carrier, network and advertising identifiers into one
 * DeviceData record for ad requests, and reports the screen size in dp. collectDeviceInfo is a
 * suspending call that fetches the advertising ID and the app set ID on the IO dispatcher, because
 * both lookups block. A failure in either lookup prints its stack trace and leaves those fields
 * null. It then builds DeviceData from Build constants, display metrics, the TelephonyManager and
 * the two private helpers. initMode supplies the initialization data.
 */
package ads

import app.params.InitMode
import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.tasks.Tasks
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * access to device info
 */
class DeviceInfoCollector(
  private val context: Context,
  private val initMode: InitMode
) : DeviceDataRepository {
  // Helper function to get connection type
  private fun getConnectionType(): Int? {
    
      // Returns 3 for a connected cellular network, 2 for any other connected network, and null
      // when the permission is missing or nothing is connected.
      val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

      
      // Without ACCESS_NETWORK_STATE, activeNetworkInfo is never read, because it requires that
      // permission; the case is reported as no connection.
      val activeNetworkInfo: NetworkInfo? =
        if (context.checkCallingOrSelfPermission(ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
          connectivityManager.activeNetworkInfo
        } else
          null

      // Only cellular versus everything else is distinguished
      if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
        // For example, TYPE_MOBILE_HIPRI maps to 3 and TYPE_WIFI falls to the else branch and maps
        // to 2.
        val connectionType = when (activeNetworkInfo.type) {
          ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN,
          ConnectivityManager.TYPE_MOBILE_HIPRI, ConnectivityManager.TYPE_MOBILE_MMS,
          ConnectivityManager.TYPE_MOBILE_SUPL -> 3 // cellular

          else -> 2 // Wi-Fi and other non-cellular types
        }

        return connectionType
      } else {
        // No active network connection
        return null
      }
    
    
  }

  /**
   * The network operator string is the MCC (first three characters) followed by the MNC; "310260"
   * becomes "310-260".
   */
  private fun getMccMnc(tman: TelephonyManager): String? {
    val networkOperator = tman.networkOperator

    // A value of three characters or fewer has no MNC part, so it yields null; the isNotEmpty
    // check is already implied by length > 3.
    return if (networkOperator.isNotEmpty() && networkOperator.length > 3) {
      val mcc = networkOperator.substring(0, 3)
      val mnc = networkOperator.substring(3)
      "$mcc-$mnc"
    } else {
      null
    }
  }

  /**
   * Collects comprehensive device information for ad serving.
   *
   * This function gathers device metadata.
   *
   * @return [DeviceData] containing all collected device information
   */
  override suspend fun collectDeviceInfo(): DeviceData =
    context.getSystemService(Context.TELEPHONY_SERVICE)
      .let { it as TelephonyManager }.let { tman ->
      // Device specific identifiers
      var ADId: String? = null
      var ADIdLimited = null as Boolean?

      withContext(Dispatchers.IO) {
        // getAdvertisingIdInfo blocks, so it runs on IO; any exception leaves both ADId and
        // ADIdLimited null.
        try {
          val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
          ADId = adInfo.id
          ADIdLimited = adInfo.isLimitAdTrackingEnabled

        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      var appSetId = null as String?
      withContext(Dispatchers.IO) {
        try {
          // Tasks.await blocks until the App Set task completes; a failed task throws, and that
          // leaves appSetId null.
          appSetId =  Tasks.await(AppSet.getClient(context).appSetIdInfo).id
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      // If getDefaultUserAgent throws, a minimal user agent built from the Android release string
      // is used instead.
      val userAgent =
        try {
          WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
          // Fallback for devices/cases where getDefaultUserAgent might fail
          "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE})"
        }


      // mccMnc and connectionType can be null here, and so can the three identifier fields when
      // their lookups failed.
      DeviceData(
        scale = context.resources.displayMetrics.density,
        width = context.resources.displayMetrics.widthPixels,
        height = context.resources.displayMetrics.heightPixels,
        make = Build.MANUFACTURER,
        model = Build.MODEL,
        hardwareVersion = Build.HARDWARE,
        platform = "android",
        platformVersion = Build.VERSION.RELEASE,
        language = Locale.getDefault().language,
        userAgent = userAgent,
        mccMnc = getMccMnc(tman),
        mobileCarrier = tman.networkOperatorName,
        connectionType = getConnectionType(),
        ADId = ADId,
        ADIdLimited = ADIdLimited,
        appSetId = appSetId,
        initializationData = initMode.initializationData()
      )
    }


  /**
   * Screen size in dp, taken from the current configuration.
   */
  override fun getScreenSizeDp(): Pair<Int, Int> {
    // Uses the configuration's dp values rather than the pixel display metrics that
    // collectDeviceInfo reports; the pair is (width, height).
    val config =
      context.resources.configuration
    return (config.screenWidthDp to config.screenHeightDp)
  }
}
