/*
 * Reports an Adjust event each time the observed lifecycle owner starts; stopping adds nothing
 * beyond the default behaviour.
 */
package app.di8

import app.adjust.AdjustService
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AnalyticsLifecycleObserver :
    DefaultLifecycleObserver,
    KoinComponent {

    /**
     * Resolved lazily from Koin on first use, so Koin must be started before onStart runs.
     */
    private val tracker: AdjustService by inject()

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        tracker.trackEvent("c8xs4x")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
