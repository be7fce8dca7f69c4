package presentation

import account.ui.MenuViewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

val presentationModule = module {
    // includes(di2.appModule): joined when it compiles
    viewModelOf(::MenuViewModel)
}
