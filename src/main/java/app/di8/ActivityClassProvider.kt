/*
 * Supplies one fixed activity class through the ActivityClassSource interface.
 */
package app.di8

import activity.ActivityClassSource

class ActivityClassProvider(
    private val activityClass: Class<*>
) : ActivityClassSource {

    override fun get(): Class<*> = activityClass
}
