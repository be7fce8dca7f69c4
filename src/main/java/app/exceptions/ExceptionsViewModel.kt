package app.exceptions

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.apps.AppItemMapper
import app.apps.AppsInteractor
import app.apps.InstalledApp
import app.util.Lists
import com.brivofen.viewmodel.NavigationCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.withContext
import viewmodel2.StateViewModel
import viewstate.AboutStateHolder

internal class ExceptionsViewModel(
    private val appContext: Application, //для получения иконок приложений
    val interactor: AppsInteractor, //интерактор для доступа к приложениям и их защищенности
) : StateViewModel<State, ExceptionsEvent>(
    initialState = AboutStateHolder.Content(
        State(),
    )
) {

    /**
     * combine emits nothing until both the excepted and the installed flows have emitted once.
     * After that, each new value from either flow rebuilds the list. Any error reaches catch and
     * ends the collection.
     */
    init {
        clearError()
        launchOnDispatcher(Dispatchers.IO) {
            interactor
                .exceptedAppsFlow() //находим все приложения которые не защищены vpn
                .combine(
                    interactor.installedAppsFlow(), //находим все приложения которые были установлены
                ) { exceptedApps, installedApps ->
                    withContext(Dispatchers.Main) {
                        // refreshApps runs on Main because it updates screen state.
                        refreshApps(
                            exceptedApps = exceptedApps,
                            installedApps = installedApps,
                        )
                    }
                }
                .catch { error ->
                    postError(error) //вывод ошибок на экран
                }
                .launchIn(
                    scope = viewModelScope
                )
        }
    }

    /**
     * Only installed apps are kept. An excepted app that is not installed is dropped. For example,
     * with 3 installed apps and 2 excepted apps, one of them not installed, the screen shows 1
     * item.
     */
    private fun refreshApps(
        exceptedApps: List<InstalledApp>,
        installedApps: List<InstalledApp>,
    ) {
        //маппим установленные приложения в более мелкую модель для отображения на экране
        val exceptionsAppItems: List<ExceptionsAppItem> = installedApps
            .map { app -> //маппим приложения которые были установлены в более мени модель для отображения на экране
                val isExcepted = exceptedApps
                    .any { exceptedApp -> //ищет приложение в коллекции
                        exceptedApp.packageName == app.packageName
                    }

                AppItemMapper.toItem( //маппит класс установленного прилодение в более мелкий класс для отображения на экране
                    installedApp = app,
                    isExcepted = isExcepted,
                    context = appContext,
                )
            }


        //фильтруем все приложения на экране что бы определить исключаемые
        val exceptedAppsSubList = exceptionsAppItems
            .filter { app ->
                app.isExcepted
            }

        // The screen state holds only the excepted sublist, not every installed app.
        updateContent {
            it.copy(
                exceptedApps = Lists.toConfigList(exceptedAppsSubList),
            )
        }
    }

    //пользователь нажал на приложение: переключаем, находится ли оно в списке исключений (excepted)
    private fun onAppClicked(
        index: Int,
    ) {
        // The index points into exceptedApps from the current state. An index out of range is
        // ignored.
        val app = state.value
            .content
            .exceptedApps
            .getOrNull(index)
            ?: return

        // The click changes nothing on screen directly. The new list comes back through the
        // interactor flows.
        launchOnDispatcher(Dispatchers.IO) {
            if (!app.isExcepted) { //если приложение не в исключениях, то добавить его в исключения
                interactor.addExceptedApp(
                    excludedApp = AppItemMapper.toApp(app),
                )
            } else { //иначе удалить его из исключений
                interactor.removeExceptedApp(
                    packageName = app.packageName,
                )
            }
        }
    }

    //обработка событий
    override fun onEvent(event: ExceptionsEvent) {
        when (event) {
            ExceptionsEvent.Back -> {
                navigate(
                    NavigationCommand.Back,
                )
            }

            is ExceptionsEvent.AppClicked -> {
                onAppClicked(
                    index = event.index,
                )
            }

            ExceptionsEvent.AllApps -> {
                navigate(
                    NavigationCommand.To("all_app_exceptions"),
                )
            }
        }
    }
}
