/*
 * Runs JavaScript in an androidx.javascriptengine sandbox that all engines share, while each
 * engine owns one isolate that it builds lazily and loads with a bundle before running scripts.
 * evaluate moves work onto the engine's own single-thread dispatcher. There, initialize connects
 * the shared sandbox under a mutex, creates an isolate, evaluates bundle source and keeps the
 * isolate only if the "status" global parses as ok. Errors drop the isolate, and a dead sandbox is
 * dropped too, so the next call rebuilds them. close cancels the scope and releases the isolate on
 * the dispatcher thread.
 */
package R

import app.params.isDebugLogging
import ads.LogService
import R.JsEngine2.*
import android.content.Context
import android.util.Log
import androidx.javascriptengine.JavaScriptConsoleCallback
import androidx.javascriptengine.JavaScriptIsolate
import androidx.javascriptengine.JavaScriptSandbox
import androidx.javascriptengine.SandboxDeadException
import androidx.javascriptengine.TerminationInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class JsEngine(
  private val context: Context,
  javaScriptModules: WebBridgeHandler,
  jsBundleSource: JsBundleSource,
  logService: LogService,
) : JsEngineBase(javaScriptModules, jsBundleSource, logService) {

  private val logService2 = logService
  /**
   * Numbers each engine from 1 upward; used in the coroutine and thread names.
   */
  private val instanceId = instanceCounter.incrementAndGet()
  private val closed = AtomicBoolean(false)
  /**
   * The engine's coroutines and the cleanup in close all run on this one thread, so isolate is
   * read and written from that thread in order.
   */
  private val dispatcher = Executors.newSingleThreadExecutor { command -> newThread(this, command) }.asCoroutineDispatcher()
  /**
   * SupervisorJob keeps one failed evaluation from cancelling the scope for later calls.
   */
  private val engineScope = CoroutineScope(dispatcher + CoroutineName("AcmeJsEngine-$instanceId") + SupervisorJob())
  /**
   * Set only after a bundle loads with ok status; reset to null on evaluation errors so initialize
   * builds a new one.
   */
  private var isolate: JavaScriptIsolate? = null

  private suspend fun initialize(): JavaScriptIsolate? {
    // Once loaded, the isolate is reused and no bundle is evaluated again.
    isolate?.let { return it }

    // The sandbox lives in the companion, so the mutex stops concurrent engines from connecting
    // twice.
    sandboxLock.withLock {
      if (sandbox == null) {
        sandbox = JavaScriptSandbox.createConnectedInstanceAsync(context).await()
      }
    }

    // the loader below always evaluates on the isolate currently held here
    var isolate = createIsolate()

    // If evaluation throws, the isolate is closed before the exception reaches evaluate.
    val evaluateBundle: suspend (String) -> BundleStatus? = { source ->
      try {
        invokeWithSource(source, isolate)
      } catch (e: Throwable) {
        isolate?.close()
        throw e
      }
    }

    // Debug mode uses only the asset bundle, with no resolution or fallback.
    if (debugMode) {
      val source = readBundleFromAssets().first
      val status = evaluateBundle(source)
      // A null status counts as failure, like ok being false.
      if (status?.ok == true) {
        readBridgeMessages()

        this.isolate = isolate
        return isolate
      } else {

        // something went wrong.
        isolate?.close()
        throw IllegalStateException("js bundle not loaded")
      }
    } else {
      // readBundleText falls back to assets, so it returns a value unless asset reading throws.
      val currentBundle = readBundleText()!!
      val currentInfo = currentBundle.second
      // A missing version is passed as "0".
      val resolvedBundle = resolveBundle(currentInfo.version ?: "0")!!
      val source = resolvedBundle.first
      val resolvedInfo = resolvedBundle.second
      val status = evaluateBundle(source)
      if (status?.ok == true) {
        // Only a bundle that evaluated with ok status is saved.
        saveBundle(source, resolvedInfo)

        readBridgeMessages()

        this.isolate = isolate
        return isolate
      } else {
        isolate?.close()

        // A fresh isolate replaces the closed one, and evaluateBundle picks it up because it reads
        // this same variable.
        isolate = createIsolate()

        // fallback to old bundle
        readBundleText()!!.let { fallbackBundle ->
          val fallbackSource = fallbackBundle.first
          val status = evaluateBundle(fallbackSource)
          if (status?.ok == true) {
            readBridgeMessages()

            this.isolate = isolate
            return isolate
          }

          // something went wrong.
          logEvent("js_engine_android_js_bundle_not_loaded", status.toString())
        }

        isolate?.close()
        throw IllegalStateException("js bundle not loaded")
      }
    }
  }

  /**
   * Returns null when no sandbox is connected.
   */
  private fun createIsolate(): JavaScriptIsolate? {
    val newIsolate = sandbox?.createIsolate()
    newIsolate?.addOnTerminatedCallback { info -> onTerminated(info) }
    newIsolate?.setConsoleCallback { consoleMessage -> logConsoleMessage(consoleMessage) }
    return newIsolate
  }

  private fun onTerminated(info: TerminationInfo) {
    println("Acme: JS: OnTerminated: " + info)
    // The log goes through engineScope, so once the scope is cancelled the log is not written.
    engineScope.launch {
      logEvent("js_engine_android_on_terminated", info.message)
    }
  }

  /**
   * Throws if bundle.js or info.json is missing from assets or info.json does not decode.
   */
  private fun readBundleFromAssets(): Pair<String, JsBundleSource.Info> {
    val bundleStream = context.assets.open("bundle.js")
    val bundle = bundleStream.bufferedReader().use { it.readText() }
    val infoStream = context.assets.open("info.json")
    val infoJson = infoStream.bufferedReader().use { it.readText() }
    val info = JsonHolder.json.decodeFromString(JsBundleSource.Info.serializer(), infoJson)
    return Pair(bundle, info)
  }

  /**
   * The load result is only printed; success is judged from the global status expression evaluated
   * afterwards.
   */
  private suspend fun invokeWithSource(source: String, isolate: JavaScriptIsolate?): BundleStatus? {
    val loadResult = isolate?.evaluateJavaScriptAsync(source)?.await()

    println("Acme: JS: load bundle " + loadResult)

    val bundleStatusFuture = isolate?.evaluateJavaScriptAsync("status")
    val bundleStatusString = bundleStatusFuture?.await()

    return parseBundleStatus(bundleStatusString)
  }

  override suspend fun evaluate(script: String): EvalResult {
    // Rejects calls after close without touching the dispatcher.
    if (closed.get()) return Failure("engine closed")
    return try {
      engineScope.async {
        try {
          val jsIsolate = initialize()
          if (jsIsolate == null) {
            isolate?.close()
            isolate = null
            return@async Failure("jsIsolate is null")
          }
          val result = jsIsolate.evaluateJavaScriptAsync(script).await()
          return@async Success(result)
        } catch (e: CancellationException) {
          throw e
        } catch (e: SandboxDeadException) {
          e.printStackTrace()
          logEvent("js_engine_android_evaluate_error", e.message)
          sandbox?.close()
          sandbox = null
          isolate?.close()
          isolate = null
          Failure(e.message ?: "SandboxDeadException")
        } catch (e: Throwable) {
          e.printStackTrace()
          logEvent("js_engine_android_evaluate_error", e.message)
          isolate?.close()
          isolate = null
          Failure(e.message ?: "Exception")
        }
      }.await()
    } catch (e: CancellationException) {
      // Reached when close cancels engineScope while this call awaits.
      Failure("engine closed")
    }
  }

  override fun close() {
    // Only the first call proceeds, so a second close does nothing.
    if (!closed.compareAndSet(false, true)) return
    super.close()
    engineScope.cancel("engine closed")

    // Queued before dispatcher.close shuts the executor down; shutdown still runs queued tasks, so
    // the isolate is closed on the thread that used it.
    dispatcher.executor.execute {
      isolate?.close()
      isolate = null
    }
    dispatcher.close()
  }

  /**
   * A bundle from loadBundle takes precedence over the one packaged in assets.
   */
  override suspend fun readBundleText(): Pair<String, JsBundleSource.Info>? {
    val bundle = loadBundle()
    if (bundle != null) {
      return bundle
    }
    return readBundleFromAssets()
  }

  companion object {
    /**
     * One sandbox is shared by all JsEngine instances in the process.
     */
    private var sandbox: JavaScriptSandbox? = null
    private val sandboxLock = Mutex()

    private val instanceCounter = AtomicInteger(0)

    // levels: 1 log, 2 debug, 4 info, 8 error, 16 warning
    private fun logConsoleMessage(consoleMessage: JavaScriptConsoleCallback.ConsoleMessage) {
      // Debug messages are dropped unless isDebugLogging; unknown levels are logged as verbose.
      when (consoleMessage.level) {
        JavaScriptConsoleCallback.ConsoleMessage.LEVEL_DEBUG -> {
          if (consoleMessage.level == JavaScriptConsoleCallback.ConsoleMessage.LEVEL_DEBUG && !isDebugLogging()) return
          Log.d("Acme:JS", "console.debug: " + consoleMessage.message)
        }
        JavaScriptConsoleCallback.ConsoleMessage.LEVEL_ERROR -> {
          Log.e("Acme:JS", "console.error: " + consoleMessage.message)
        }
        JavaScriptConsoleCallback.ConsoleMessage.LEVEL_WARNING -> {
          Log.w("Acme:JS", "console.warn: " + consoleMessage.message)
        }
        JavaScriptConsoleCallback.ConsoleMessage.LEVEL_LOG -> {
          Log.v("Acme:JS", "console.log: " + consoleMessage.message)
        }
        JavaScriptConsoleCallback.ConsoleMessage.LEVEL_INFO -> {
          Log.i("Acme:JS", "console.info: " + consoleMessage.message)
        }
        else -> {
          Log.v("Acme:JS", "console: " + consoleMessage.message)
        }
      }
    }

    /**
     * Gives the dispatcher thread the engine's instance number for identification in thread dumps.
     */
    private fun newThread(engine: JsEngine, runnable: Runnable): Thread {
      return Thread(runnable, "AcmeJsEngine-" + engine.instanceId)
    }
  }
}
