/*
 * Keeps a weak reference to the activity that most recently resumed, so other code can get the
 * foreground activity without keeping it alive. Resume sets the reference, pause clears it, and
 * getCurrentActivity also filters out activities that are finishing or destroyed. It only sees
 * events after being registered as the Application's lifecycle callbacks.
 */
package app.params

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

internal object ActivityTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so that a write from a lifecycle callback on the main thread is visible to readers
     * on other threads.
     */
    @Volatile
    private var currentActivityRef: WeakReference<Activity>? = null

    override fun onActivityResumed(activity: Activity) {
        currentActivityRef = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // This also clears the reference when a different activity pauses while finishing or
        // destroyed, even if the tracked one is still resumed.
        if (currentActivityRef?.get() === activity || activity.isDestroyed || activity.isFinishing) {
            currentActivityRef = null
        }
    }

    // Остальные методы — пусто
    override fun onActivityCreated(activity: Activity, savedInstanceState: android.os.Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: android.os.Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    @JvmStatic
    fun getCurrentActivity(): Activity? {
        // Returns null if the activity was garbage-collected, is finishing, or is destroyed.
        return currentActivityRef?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }
    }
}
