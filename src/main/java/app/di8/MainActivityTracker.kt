package app.di8

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.brivofen.MainActivity

/**
 * Holds the latest MainActivity seen in created, started, resumed or paused callbacks; other
 * activities are ignored.
 */
class MainActivityTracker : Application.ActivityLifecycleCallbacks {

    // Biến lưu trữ activity hiện tại
    var currentActivity: Activity? = null
        private set // Chỉ cho phép app đọc, không cho phép gắn từ bên ngoài

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Kiểm tra xem activity vừa tạo có phải là MainActivity hay không
        if (activity is com.brivofen.MainActivity) {
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is com.brivofen.MainActivity) {
            currentActivity = activity
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity is com.brivofen.MainActivity) {
            currentActivity = activity
        }
    }

    /**
     * Paused also assigns it, so the reference remains set while MainActivity is paused.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity is com.brivofen.MainActivity) {
            currentActivity = activity
        }
    }

    /**
     * Clears currentActivity when the MainActivity it holds is destroyed.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) {
            currentActivity = null
        }
    }
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
