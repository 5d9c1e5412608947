/*
 * Provides the app's storage objects as Dagger singletons, each constructed from the Context given
 * to the module.
 */
package net.dorteno

import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import net.dorteno.core.AppSettings
import net.dorteno.core.CacheHelper
import net.dorteno.core.DataCache
import net.dorteno.core.DataStorage
import net.dorteno.core.HistoryStore

@Module
class StorageModule(private val context: Context) {

    @Provides @Singleton
    internal fun provideDataStorage(): DataStorage = DataStorage(context)

    /**
     * Anything that asks for DataCache receives a CacheHelper, the same class whose table
     * constants NotificationService uses.
     */
    @Provides @Singleton
    internal fun provideDataCache(): DataCache = CacheHelper(context)

    @Provides @Singleton
    internal fun provideAppSettings(): AppSettings = AppSettings(context)

    @Provides @Singleton
    internal fun provideHistoryStore(): HistoryStore = HistoryStore(context)
}
