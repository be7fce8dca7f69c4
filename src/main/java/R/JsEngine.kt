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
  private val instanceId = instanceCounter.incrementAndGet()
  private val closed = AtomicBoolean(false)
  /**
   * A single worker thread runs every evaluate and initialize, so the isolate field is read and
   * written by one thread at a time. It is named after the instance.
   */
  private val dispatcher = Executors.newSingleThreadExecutor { command -> newThread(this, command) }.asCoroutineDispatcher()
  private val scope2 = CoroutineScope(dispatcher + CoroutineName("AcmeJsEngine-$instanceId") + SupervisorJob())
  private var isolate: JavaScriptIsolate? = null

  private suspend fun initialize(): JavaScriptIsolate? {
    // The isolate is cached only once its bundle reports ok, so a failed load is retried in full
    // on the next evaluate.
    isolate?.let { return it }

    sandboxLock.withLock {
      if (sandbox == null) {
        sandbox = JavaScriptSandbox.createConnectedInstanceAsync(context).await()
      }
    }

    // the loader below always evaluates on the isolate currently held here
    var isolate = createIsolate()

    val invokeWithSource: suspend (String) -> BundleStatus? = { source ->
      val r1 = try {
        invokeWithSource(source, isolate)
      } catch (e: Throwable) {
        isolate?.close()
        throw e
      }
      r1
    }

    if (debugMode) {
      val b1 = readBundleFromAssets()
      val s1 = b1.first
      val status = invokeWithSource(s1)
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
      val b1 = readBundleText()!!
      val i1 = b1.second
      // Falls back to "0" when the stored info has no version.
      val b2 = resolveBundle(i1.version ?: "0")!!
      val s1 = b2.first
      val i2 = b2.second
      val status = invokeWithSource(s1)
      if (status?.ok == true) {
        // The newly resolved bundle is saved only after it evaluated with an ok status.
        saveBundle(s1, i2)

        readBridgeMessages()

        this.isolate = isolate
        return isolate
      } else {
        // The failed bundle may have left state in this isolate, so the fallback bundle is loaded
        // into a fresh one.
        isolate?.close()

        isolate = createIsolate()

        // fallback to old bundle
        readBundleText()!!.let { b1 ->
          val s1 = b1.first
          val status = invokeWithSource(s1)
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

  private fun createIsolate(): JavaScriptIsolate? {
    val isolate1 = sandbox?.createIsolate()
    isolate1?.addOnTerminatedCallback { info -> onTerminated(info) }
    isolate1?.setConsoleCallback { consoleMessage -> logConsoleMessage(consoleMessage) }
    return isolate1
  }

  private fun onTerminated(info: TerminationInfo) {
    val s2 = "Acme: JS: OnTerminated: " + info
    println(s2)
    // Logging runs on the engine scope, so it does not run once close has cancelled that scope.
    scope2.launch {
      logEvent("js_engine_android_on_terminated", info.message)
    }
  }

  private fun readBundleFromAssets(): Pair<String, JsBundleSource.Info> {
    val b1 = context.assets.open("bundle.js")
    val s1 = b1.bufferedReader().use { it.readText() }
    val i1 = context.assets.open("info.json")
    val s2 = i1.bufferedReader().use { it.readText() }
    val info = JsonHolder.json.decodeFromString(JsBundleSource.Info.serializer(), s2)
    return Pair(s1, info)
  }

  private suspend fun invokeWithSource(source: String, isolate: JavaScriptIsolate?): BundleStatus? {
    val res = isolate?.evaluateJavaScriptAsync(source)?.await()

    val s2 = "Acme: JS: load bundle " + res
    println(s2)

    // The bundle is expected to define a global `status`, which is read back and parsed to decide
    // success.
    val bundleStatusFuture = isolate?.evaluateJavaScriptAsync("status")
    val bundleStatusString = bundleStatusFuture?.await()

    val r = parseBundleStatus(bundleStatusString)
    return r
  }

  override suspend fun evaluate(s: String): EvalResult {
    if (closed.get()) return Failure("engine closed")
    return try {
      scope2.async {
        try {
          val jsIsolate = initialize()
          if (jsIsolate == null) {
            isolate?.close()
            isolate = null
            return@async Failure("jsIsolate is null")
          }
          val r = jsIsolate.evaluateJavaScriptAsync(s).await()
          return@async Success(r)
        } catch (e: CancellationException) {
          // Cancellation is rethrown so that close() stops this call. The outer catch turns it
          // into "engine closed".
          throw e
        } catch (e: SandboxDeadException) {
          e.printStackTrace()
          logEvent("js_engine_android_evaluate_error", e.message)
          // A dead sandbox is dropped along with the isolate, so the next evaluate reconnects and
          // reloads the bundle.
          sandbox?.close()
          sandbox = null
          isolate?.close()
          isolate = null
          Failure(e.message ?: "SandboxDeadException")
        } catch (e: Throwable) {
          e.printStackTrace()
          logEvent("js_engine_android_evaluate_error", e.message)
          // Other errors drop only the isolate. The next call builds a new one in the same sandbox
          // and reloads the bundle.
          isolate?.close()
          isolate = null
          Failure(e.message ?: "Exception")
        }
      }.await()
    } catch (e: CancellationException) {
      Failure("engine closed")
    }
  }

  override fun close() {
    // compareAndSet makes close idempotent: only the first call tears down.
    if (!closed.compareAndSet(false, true)) return
    super.close()
    scope2.cancel("engine closed")

    dispatcher.executor.execute {
      isolate?.close()
      isolate = null
    }
    dispatcher.close()
  }

  override suspend fun readBundleText(): Pair<String, JsBundleSource.Info>? {
    val bundle = loadBundle()
    if (bundle != null) {
      return bundle
    }
    return readBundleFromAssets()
  }

  companion object {
    /**
     * This sandbox is shared by every JsEngine instance, while each engine keeps its own isolate.
     */
    private var sandbox: JavaScriptSandbox? = null
    private val sandboxLock = Mutex()

    private val instanceCounter = AtomicInteger(0)

    // levels: 1 log, 2 debug, 4 info, 8 error, 16 warning
    private fun logConsoleMessage(it: JavaScriptConsoleCallback.ConsoleMessage) {
      when (it.level) {
        2 -> {
          // Debug console output is dropped unless debug logging is on.
          if (it.level == 2 && !isDebugLogging()) return
          Log.d("Acme:JS", "console.debug: " + it.message)
        }
        8 -> {
          Log.e("Acme:JS", "console.error: " + it.message)
        }
        16 -> {
          Log.w("Acme:JS", "console.warn: " + it.message)
        }
        1 -> {
          Log.v("Acme:JS", "console.log: " + it.message)
        }
        4 -> {
          Log.i("Acme:JS", "console.info: " + it.message)
        }
        else -> {
          Log.v("Acme:JS", "console: " + it.message)
        }
      }
    }

    private fun newThread(engine: JsEngine, runnable: Runnable): Thread {
      return Thread(runnable, "AcmeJsEngine-" + engine.instanceId)
    }
  }
}
