/*
 * Dagger singleton component built from the Retrofit and storage modules that exposes the API
 * service, storage, cache, settings and history store as shared accessors.
 */
package net.dorteno

import dagger.Component
import javax.inject.Singleton
import net.dorteno.core.AppSettings
import net.dorteno.core.DataCache
import net.dorteno.core.DataStorage
import net.dorteno.core.HistoryStore
import net.dorteno.core.RestApiService

@Singleton
@Component(modules = [RetrofitModule::class, StorageModule::class])
interface AppComponent {
    val apiService: RestApiService
    val dataStorage: DataStorage
    val dataCache: DataCache
    val appSettings: AppSettings
    val historyStore: HistoryStore
}
