package activity

import android.app.Application
import android.content.Context

object ActivityProviderFactory {
    /** The tracker registers itself with the application, so create it once (a Koin single). */
    fun create(context: Context): ActivityProvider = ActivityTracker(context.applicationContext as Application)
}
