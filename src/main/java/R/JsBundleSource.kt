/*
 * Fetches a JavaScript bundle and its info.json metadata from a dev or prod base URL, decides
 * whether a newer bundle must be downloaded, and caches both files in a "solrivia" folder under
 * cacheDir. loadBundle reads the remote info and then tries, in order, an app-specific bundle, a
 * support bundle for an older SDK, an OS minimum check and the general prod bundle. It reports the
 * outcome as Success, Failure or Skipped. A flag in the companion object stops repeat loads. All
 * cache reads and writes run on the injected scope; by default this is one shared IO scope that
 * runs its coroutines one at a time.
 */
package R

import ads.LogService
import app.device.AppDataServiceBase
import app.params.AppEnvironment2
import app.params.AppPlatform
import app.util.Version
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.io.buffered
import kotlinx.io.files.FileSystem
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.io.readString
import kotlinx.io.writeString
import kotlinx.serialization.Serializable

class JsBundleSource(
  private val cacheDir: String,
  private val appDataService: AppDataServiceBase,
  private val logService: LogService,
  private val isDev: Boolean,
  private val httpClient: HttpClient,
  private val fileSystem: FileSystem,
  private val coroutineScope: CoroutineScope,
) {

  /**
   * Turns on dev mode only when AppEnvironment2.env() is exactly "dev". It supplies a new
   * HttpClient, the system file system and the shared default scope.
   */
  constructor(
    cacheDir: String,
    appDataService: AppDataServiceBase,
    logService: LogService,
  ) : this(
    cacheDir,
    appDataService,
    logService,
    AppEnvironment2.env() == "dev",
    HttpClient(),
    SystemFileSystem,
    defaultScope,
  )

  companion object {
    // Shared by every instance for the life of the process. Once any loadBundle sets it, every
    // later call on any instance returns Skipped without a network request.
    private var bundleLoaded = false

    // Shared single-threaded scope for all bundle sources
    private val defaultScope by lazy {
      // limitedParallelism(1) keeps the blocking file work in saveBundle and the cached reads from
      // overlapping. SupervisorJob stops one failed coroutine from cancelling the scope's other
      // coroutines.
      CoroutineScope(
        Dispatchers.IO.limitedParallelism(1) +
          CoroutineName("AcmeJsBundleSource") +
          SupervisorJob()
      )
    }
  }

  /**
   * Every field defaults to null, so info.json may leave out any key. prodBundle and devBundle,
   * when present, replace the default "<base URL>/bundle.js" download URL.
   */
  @Serializable
  data class Info(
    val version: String? = null,
    val minSdkVersion: MinSdk? = null,
    val minOsVersion: MinOs? = null,
    val supportBundle: Bundle? = null,
    val prodBundle: String? = null,
    val devBundle: String? = null,
    val appBundle: Bundle? = null,
  )

  @Serializable
  data class MinSdk(
    val android: String? = null,
    val ios: String? = null,
  ){
    /**
     * Resolved once per instance, on the first call. Any platform name other than "ios" or
     * "android" gives null, which loadBundle treats as no SDK requirement.
     */
    private val sdkVersion by lazy {
      val platform = AppPlatform.name()
      when {
        platform == "ios" -> ios
        platform == "android" -> android
        else -> null
      }
    }

    fun sdkVersion() = sdkVersion
  }

  @Serializable
  data class MinOs(
    val androidSdk: String? = null,
    val ios: String? = null,
  ){
    /**
     * The android branch reads androidSdk, not a field named android. As in MinSdk, any other
     * platform gives null, so the OS check is skipped.
     */
    private val osVersion by lazy {
      val platform = AppPlatform.name()
      when {
        platform == "ios" -> ios
        platform == "android" -> androidSdk
        else -> null
      }
    }

    fun osVersion() = osVersion
  }

  @Serializable
  data class Bundle (
    val android: Map<String, BundleInfo>? = null,
    val ios: Map<String, BundleInfo>? = null,
  ){
    /**
     * Picks the bundle map for the current platform. A null map makes both bundle lookups in
     * loadBundle find nothing.
     */
    private val platformBundles by lazy {
      val platform = AppPlatform.name()
      when {
        platform == "ios" -> ios
        platform == "android" -> android
        else -> null
      }
    }

    fun getPlatformMap() = platformBundles
  }

  @Serializable
  data class BundleInfo(
    val version: String? = null,
    val url: String? = null,
  )

  sealed class Result {
    data class Success(val bundle: String, val info: Info) : Result()
    data class Failure(val error: String) : Result()
    object Skipped : Result()
  }

  private suspend fun fetchRemoteInfo(url: String): Info {
    // Network and JSON parse exceptions are not caught here. loadBundle's catch turns them into
    // Failure.
    val bodyText = httpClient.get("$url/info.json").bodyAsText()

    return JsonHolder.json.decodeFromString<Info>(bodyText)
  }

  private fun readCachedInfo(): Info? {
    return try {
      val path = Path(Path(cacheDir, "solrivia"), "info.json")
      val jsonContent = fileSystem.source(path).use { source ->
        source.buffered().readString()
      }
      JsonHolder.json.decodeFromString<Info>(jsonContent)
    } catch (_: Throwable) {
      null
    }
  }

  suspend fun readCachedBundleAsync(): String? {
    return coroutineScope.async {
      try {
        val path = Path(Path(cacheDir, "solrivia"), "bundle.js")
        fileSystem.source(path).use { source ->
          source.buffered().readString()
        }
      } catch (_: Throwable) {
        null
      }
    }.await()
  }

  suspend fun getCachedInfo(): Info? {
    return coroutineScope.async {
      readCachedInfo()
    }.await()
  }

  suspend fun loadBundle(currentVersion: String): Result {
    // Failure does not set the flag, so a later call tries again. Success and the up-to-date
    // Skipped do set it.
    if (bundleLoaded) return Result.Skipped
    try {
      // Dev mode downloads every time and skips all version, SDK and OS checks.
      if (isDev) {
        val info = fetchRemoteInfo(AppEnvironment2.devUrl())
        val bundleUrl = info.devBundle ?: "${AppEnvironment2.devUrl()}/bundle.js"
        val bodyText = httpClient.get(bundleUrl).bodyAsText()
        bundleLoaded = true
        return Result.Success(bodyText, info)
      }

      val info = fetchRemoteInfo(AppEnvironment2.prodUrl())

      val appData = appDataService.getAppData()

      // The app-specific bundle is looked up by appData.key. It wins over everything else, but
      // only when its url and version are both set and Version.compareVersions(version,
      // currentVersion) returns 1.
      val requiredBundle = info.appBundle?.getPlatformMap()?.get(appData.key)
      if (requiredBundle?.url != null &&
        requiredBundle.version != null &&
        Version.compareVersions(requiredBundle.version, currentVersion) == 1
      ) {
        val bodyText = httpClient.get(requiredBundle.url).bodyAsText()
        bundleLoaded = true
        return Result.Success(bodyText, info)
      }

      if (info.minSdkVersion != null) {
        val sdkVersion = info.minSdkVersion.sdkVersion()
        if (sdkVersion != null && Version.compareVersions(sdkVersion, appData.sdkVersion) == 1) {
          // When the app's SDK is below the minimum, the support bundle is looked up by the app's
          // own SDK version. If no newer support bundle exists, the result is Failure and the prod
          // bundle is never tried.
          val supportBundle = info.supportBundle?.getPlatformMap()?.get(appData.sdkVersion)
          if (supportBundle?.url != null &&
            supportBundle.version != null &&
            Version.compareVersions(supportBundle.version, currentVersion) == 1
          ) {
            val bodyText = httpClient.get(supportBundle.url).bodyAsText()
            bundleLoaded = true
            return Result.Success(bodyText, info)
          }

          return Result.Failure("New js bundle required SDK version ${info.minSdkVersion.sdkVersion()} or higher")
        }
      }

      if (info.minOsVersion != null) {
        val osVersion = info.minOsVersion.osVersion()
        if (osVersion != null && Version.compareVersions(osVersion, AppPlatform.osVersion()) == 1) {
          return Result.Failure("New js bundle required OS version ${info.minOsVersion.osVersion()} or higher")
        }
      }

      // When no version is given, or compareVersions does not return 1, the installed bundle is
      // kept. Setting the flag here also stops later calls from checking again.
      if (info.version == null || Version.compareVersions(info.version, currentVersion) != 1) {
        bundleLoaded = true
        return Result.Skipped
      }

      val bundleUrl = info.prodBundle ?: "${AppEnvironment2.prodUrl()}/bundle.js"
      val bodyText = httpClient.get(bundleUrl).bodyAsText()
      bundleLoaded = true
      return Result.Success(bodyText, info)

    } catch (e: CancellationException) {
      throw e
    } catch (e: Throwable) {
      e.printStackTrace()
      logService.sendLog(
        "js_bundle_source_load", e.message
      )
      return Result.Failure(e.message ?: "unable to load js bundle")
    }
  }

  /**
   * Returns at once; the write happens later on the scope. A failed write is only printed, and the
   * caller is never told about it.
   */
  fun saveBundle(bundle: String, info: Info) {
    coroutineScope.launch {
      try {
        val storedInfo = readCachedInfo()
        // Outside dev builds an already stored version is not written again
        if (storedInfo?.version != info.version || isDev) {
          val bundleDir = Path(Path(cacheDir), "solrivia")

          if (!fileSystem.exists(bundleDir)) {
            fileSystem.createDirectories(bundleDir)
          }

          // bundle.js is written before info.json. If the write fails between the two files,
          // info.json keeps the old version, so a later save with the new info passes the version
          // check and rewrites both files.
          val jsFile = Path(bundleDir, "bundle.js")
          if (fileSystem.exists(jsFile)) {
            fileSystem.delete(jsFile)
          }

          fileSystem.sink(jsFile).buffered().use {
            it.writeString(bundle)
          }

          val infoFile = Path(bundleDir, "info.json")
          if (fileSystem.exists(infoFile)) {
            fileSystem.delete(infoFile)
          }

          fileSystem.sink(infoFile).buffered().use {
            it.writeString(
              JsonHolder.json.encodeToString<Info>(
                info
              )
            )
          }
        }
      } catch (e: Throwable) {
        e.printStackTrace()
      }
    }
  }
}
