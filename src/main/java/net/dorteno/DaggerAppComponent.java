/*
 * Wires the application's shared services: a builder collects two modules, the component wraps
 * each module's factory for one service in a DoubleCheck provider, and each getter hands back that
 * provider's value. Because DoubleCheck keeps its first result, every call on one component
 * instance returns the same object for a given service, created on first request rather than at
 * build time. Callers must supply a StorageModule before build; the RetrofitModule is optional.
 */
package net.dorteno;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.dorteno.core.AppSettings;
import net.dorteno.core.DataCache;
import net.dorteno.core.DataStorage;
import net.dorteno.core.HistoryStore;
import net.dorteno.core.RestApiService;

public final class DaggerAppComponent implements AppComponent {

  private Provider<RestApiService> restServiceProvider;
  private Provider<DataStorage> dataStorageProvider;
  private Provider<AppSettings> appSettingsProvider;
  private Provider<DataCache> dataCacheProvider;
  private Provider<HistoryStore> historyStoreProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Four of the five providers draw from the same storageModule, so every storage-side service
   * depends on how that single module instance was set up.
   */
  private void initialize(final Builder builder) {
    this.restServiceProvider =
        DoubleCheck.provider(RetrofitModule_ProvideRestService$dorteno_v0_2_1_releaseFactory.create(builder.retrofitModule));
    this.dataStorageProvider =
        DoubleCheck.provider(StorageModule_ProvideDataStorage$dorteno_v0_2_1_releaseFactory.create(builder.storageModule));
    this.appSettingsProvider =
        DoubleCheck.provider(StorageModule_ProvideAppSettings$dorteno_v0_2_1_releaseFactory.create(builder.storageModule));
    this.dataCacheProvider =
        DoubleCheck.provider(StorageModule_ProvideDataCache$dorteno_v0_2_1_releaseFactory.create(builder.storageModule));
    this.historyStoreProvider =
        DoubleCheck.provider(StorageModule_ProvideHistoryStore$dorteno_v0_2_1_releaseFactory.create(builder.storageModule));
  }

  @Override
  public RestApiService getApiService() {
    return restServiceProvider.get();
  }

  @Override
  public DataStorage getDataStorage() {
    return dataStorageProvider.get();
  }

  @Override
  public AppSettings getAppSettings() {
    return appSettingsProvider.get();
  }

  @Override
  public DataCache getDataCache() {
    return dataCacheProvider.get();
  }

  @Override
  public HistoryStore getHistoryStore() {
    return historyStoreProvider.get();
  }

  public static final class Builder {
    private RetrofitModule retrofitModule;
    private StorageModule storageModule;

    private Builder() {
    }

    /**
     * Example: builder().storageModule(m).build() succeeds with a fresh RetrofitModule filled in,
     * while builder().build() throws IllegalStateException naming StorageModule.
     */
    public AppComponent build() {
      if (retrofitModule == null) {
        this.retrofitModule = new RetrofitModule();
      }
      if (storageModule == null) {
        throw new IllegalStateException(StorageModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder retrofitModule(RetrofitModule retrofitModule) {
      // checkNotNull rejects null here rather than deferring to build, so passing null fails at
      // once.
      this.retrofitModule = Preconditions.checkNotNull(retrofitModule);
      return this;
    }

    public Builder storageModule(StorageModule storageModule) {
      this.storageModule = Preconditions.checkNotNull(storageModule);
      return this;
    }
  }
}
