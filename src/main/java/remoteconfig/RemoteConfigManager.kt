/*
 * Exposes Firebase Remote Config through FirebaseConfig. fetchAndActivate installs the defaults,
 * registers the real-time update listener, then blocks until the first fetch and activation finish
 * or time out, and returns whether they succeeded. Updates pushed later reach configListener,
 * which activates them. The getters read only active values, so they pick up those updates without
 * another fetch.
 */
package remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.remoteConfig
import app.logging.Crashlytics as Logger
import java.util.concurrent.TimeUnit

class RemoteConfigManager : FirebaseConfig {

    private val firebaseRemoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig

    private val configListener: ConfigUpdateListener = object : ConfigUpdateListener {

        override fun onUpdate(configUpdate: ConfigUpdate) {
            Logger.logDebug(TAG, "Updated keys: " + configUpdate.updatedKeys)

            // At this point updated values are only fetched. Without activate the getters would
            // keep returning the old ones.
            firebaseRemoteConfig.activate().addOnCompleteListener { task ->
                onActivateComplete(task);
            }
        }

        override fun onError(error: FirebaseRemoteConfigException) {
            Logger.logThrowable(TAG,"Config update error with code: " + error.code, error)
        }

        private fun onActivateComplete(task: Task<*>) {
            if (task.isSuccessful) {
                Logger.logInfo(TAG,"Firebase remote config successfully ACTIVATED!")
            }
        }
    }

    /**
     * A key missing from both the active config and the defaults yields the library's static
     * default: an empty string, false or 0.
     */
    override fun getString(key: String): String {
        return firebaseRemoteConfig.getString(key)
    }

    override fun getBoolean(key: String): Boolean {
        return firebaseRemoteConfig.getBoolean(key)
    }

    override fun getLong(key: String): Long {
        return firebaseRemoteConfig.getLong(key)
    }

    override fun fetchAndActivate(timeout: Long, defaultValues: Map<String, Any>): Boolean {
        return try {
            firebaseRemoteConfig.setDefaultsAsync(defaultValues)
            firebaseRemoteConfig.addOnConfigUpdateListener(configListener)
            val task: Task<Boolean> = firebaseRemoteConfig.fetchAndActivate()
            // Blocks the calling thread for at most 6 seconds. A timeout, a failed task or a call
            // from the main thread throws and is caught below. Reaching the next line therefore
            // means the task succeeded.
            Tasks.await(task, FIREBASE_CONFIG_TIMEOUT_SECS, TimeUnit.SECONDS)
            Logger.logInfo(TAG,"Firebase remote config successfully FETCHED and ACTIVATED!")
            task.isSuccessful
        } catch (error: Exception) {
            Logger.logError(TAG,"Failed to fetch and activate remote config", error)
            false
        }
    }

    companion object {
        private const val TAG = "FirebaseConfig"
        private const val FIREBASE_CONFIG_TIMEOUT_SECS = 6L
    }
}
