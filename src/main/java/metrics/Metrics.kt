package metrics

import android.app.Application
import com.google.firebase.FirebaseApp

/** Starts Firebase, which the analytics events and Crashlytics logs go through. */
object Metrics {
    fun init(application: Application) {
        FirebaseApp.initializeApp(application)
    }
}
