/*
 * Fills the dataStore field of a DortenoApp instance from a DataStorage provider; injectMembers
 * pulls a value per call, while the static injectDataStore lets a caller assign an already
 * obtained value directly.
 */
package net.dorteno;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.dorteno.core.DataStorage;

public final class DortenoApp_MembersInjector implements MembersInjector<DortenoApp> {
  private final Provider<DataStorage> dataStoreProvider;

  public DortenoApp_MembersInjector(Provider<DataStorage> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  public static MembersInjector<DortenoApp> create(Provider<DataStorage> dataStoreProvider) {
    return new DortenoApp_MembersInjector(dataStoreProvider);
  }

  @Override
  public void injectMembers(DortenoApp instance) {
    // The provider is asked again on each injection.
    injectDataStore(instance, dataStoreProvider.get());
  }

  public static void injectDataStore(DortenoApp instance, DataStorage dataStore) {
    instance.dataStore = dataStore;
  }
}
