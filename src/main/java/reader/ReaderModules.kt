/*
 * Koin module that supplies the reader view model, plus one shared preferences manager built from
 * the Android context.
 */
package reader

import preferences.SharedPreferencesManager
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val readerModule: Module =
    module {
        viewModel { ReaderViewModel(get()) }
        single { SharedPreferencesManager(androidContext()) }
    }
