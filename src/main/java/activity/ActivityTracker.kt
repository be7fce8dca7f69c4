package activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.logging.Crashlytics as AppLog
import java.lang.ref.WeakReference

/**
 * ActivityTracker
 *
 * Tracks the **current resumed Activity** for the app process.
 *
 * Purpose:
 * - Provide a way to access the active `AppCompatActivity` from
 *   places that have no Activity at hand.
 * - Avoid memory leaks by caching only a `WeakReference`.
 *
 * Integration:
 * - Construct with the `Application`; the tracker registers its own
 *   lifecycle callbacks.
 * - At any point, call `current()` to retrieve the last resumed activity.
 *
 * Design Notes:
 * - Internally holds a `WeakReference<AppCompatActivity>` to prevent leaking activities.
 * - Every lifecycle callback is logged.
 */
class ActivityTracker(application: Application) : ActivityProvider, Application.ActivityLifecycleCallbacks {

    /**
     * Callbacks are not replayed for activities already resumed, so current() stays null until an
     * AppCompatActivity resumes after this point.
     */
    init {
        // Registers itself for the application's activity lifecycle callbacks
        application.registerActivityLifecycleCallbacks(this)
        AppLog.logDebug(LOG_TYPE, "🟡 Registered ActivityLifecycleCallbacks")
    }

    companion object {
        private const val LOG_TYPE = "ACTIVITY_PROVIDER"
    }

    // @Volatile so writes from the callbacks are visible to readers on other threads
    @Volatile
    private var currentRef: WeakReference<AppCompatActivity>? = null

    // --- helpers ---
    private fun Activity.describe(): String =
        "${this::class.simpleName}#${System.identityHashCode(this)}"

    /**
     * Returns the current resumed [AppCompatActivity] if available.
     * Will be `null` if no compatible activity has resumed yet
     * or if it has been destroyed/garbage-collected.
     */
    override fun current(): AppCompatActivity? = currentRef?.get()

    private fun AppCompatActivity.describeState(): String {
        val state = lifecycle.currentState
        return "state=$state, finishing=$isFinishing, destroyed=$isDestroyed, changing=$isChangingConfigurations"
    }

    /**
     * Non-AppCompat activities are skipped here and not logged.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val ac = activity as? AppCompatActivity ?: return
        AppLog.logDebug(LOG_TYPE, "🆕 onActivityCreated → ${ac.describe()}")
    }

    override fun onActivityStarted(activity: Activity) {
        AppLog.logDebug(LOG_TYPE, "▶️ onActivityStarted → ${activity.describe()}")
    }

    /**
     * An activity that is not an AppCompatActivity leaves currentRef untouched, so current() may
     * keep returning an earlier AppCompatActivity that is no longer in front.
     */
    override fun onActivityResumed(activity: Activity) {
        // Read before overwriting so the log can show the transition from the old instance to the
        // new one.
        val prev = currentRef?.get()
        val next = activity as? AppCompatActivity
        if (next != null) {
            currentRef = WeakReference(next)
            AppLog.logDebug(
                LOG_TYPE,
                buildString {
                    appendLine("✅ onActivityResumed → ${next.describe()}")
                    append("   ").appendLine(next.describeState())
                    append("   prev=${prev?.describe() ?: "null"} → now=${next.describe()}")
                }.trim()
            )
        } else {
            AppLog.logDebug(LOG_TYPE, "⚠️ onActivityResumed(non-AppCompat): ${activity.describe()}")
        }
    }

    /**
     * Pausing never clears the cache; current() still returns this activity until another
     * AppCompatActivity resumes or this one is destroyed.
     */
    override fun onActivityPaused(activity: Activity) {
        val ac = activity as? AppCompatActivity
        if (ac != null) {
            AppLog.logDebug(LOG_TYPE, "⏸ onActivityPaused → ${ac.describe()} | ${ac.describeState()}")
        } else {
            AppLog.logDebug(LOG_TYPE, "⏸ onActivityPaused(non-AppCompat): ${activity.describe()}")
        }
    }

    override fun onActivityStopped(activity: Activity) {
        AppLog.logDebug(LOG_TYPE, "⏹ onActivityStopped → ${activity.describe()}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        AppLog.logDebug(LOG_TYPE, "💾 onActivitySaveInstanceState → ${activity.describe()}")
    }

    override fun onActivityDestroyed(activity: Activity) {
        val cur = currentRef?.get()
        // Only clear if the destroyed instance is the one we cached
        if (cur === activity) {
            currentRef = null
            AppLog.logDebug(LOG_TYPE, "🧹 onActivityDestroyed → clearing current ref: ${activity.describe()}")
        } else {
            AppLog.logDebug(
                LOG_TYPE,
                "🧹 onActivityDestroyed → not current: ${activity.describe()} (current=${cur?.describe() ?: "null"})"
            )
        }
    }
}
