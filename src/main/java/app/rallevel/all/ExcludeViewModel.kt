/*
 * Keeps a list of installed apps marked by whether each is excluded, and turns clicks into
 * exclusion changes. At construction it clears any error and subscribes to the interactor's
 * excluded-app and installed-app streams, whose lists reach publishApps to rebuild the state.
 * Clicks pass through handleEvent to toggleApp, which only calls the interactor.
 */
package app.rallevel.all

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.apps.AppsInteractor
import app.apps.AppItemMapper
import app.apps.AppItem
import app.apps.InstalledApp
import viewstate.AboutStateHolder
import app.util.Lists
import com.brivofen.viewmodel.NavigationCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.withContext
import viewmodel2.StateViewModel

class ExcludeViewModel(
    private val appContext: Application,
    val interactor: AppsInteractor,
) : StateViewModel<ExcludeState, ExcludeEvent>(AboutStateHolder.Content(ExcludeState())) {
    private fun toggleApp(app: AppItem) {
        val currentState = uiState.value.content
        // The state's own entry is used, not the event's object, so its current isExcluded flag
        // picks the action; an app missing from the state is ignored.
        val excludedApp = currentState.exceptedApps.firstOrNull { it.packageName == app.packageName } ?: return
        // Excluded apps get removed from the exclusions, the others get added
        launchOnDispatcher(Dispatchers.IO) {
            if (!excludedApp.isExcluded) {
                // Adding maps the whole entry to an AppItem, while removal needs only the package
                // name.
                interactor.addExceptedApp(AppItemMapper.toApp(excludedApp))
            } else {
                interactor.removeExceptedApp(excludedApp.packageName)
            }
        }
    }
    override fun handleEvent(event: ExcludeEvent) {
        when (event) {
            is ExcludeEvent.ClickApp -> {
                toggleApp(event.app)
            }

            ExcludeEvent.Close -> navigate(NavigationCommand.Back)
        }
    }


    init {
        clearError()
        launchOnDispatcher(Dispatchers.IO) {
            // Both interactor streams feed publishApps; whatever the trailing lambda receives goes
            // to postError.
            combine(interactor.exceptedAppsFlow(), interactor.installedAppsFlow()) { excludedApps, apps ->
                withContext(Dispatchers.Default) {
                    publishApps(excludedApps, apps)
                }
            }.catch { postError(it) }
                .launchIn(viewModelScope)
        }
    }

    private fun publishApps(
        excludedApps: List<InstalledApp>,
        apps: List<InstalledApp>,
    ) {

        // Example: apps [a, b, c] with excluded [b] give three entries, only b selected; excluded
        // packages not in apps are dropped.
        val installedApps = apps.map { app ->
            val isSelected = excludedApps.any { it.packageName == app.packageName }
            AppItemMapper.toItem(app, isSelected, appContext)
        }
        // The whole list is replaced on each call.
        updateContent { it.copy(exceptedApps = Lists.copyOf(installedApps)) }
    }
}
