/*
 * Lets Dagger obtain a HistoryStore through a Factory. The stored module's provider method runs on
 * every get, and the factory caches nothing itself.
 */
package net.dorteno;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.dorteno.core.HistoryStore;

public final class StorageModule_ProvideHistoryStore$dorteno_v0_2_1_releaseFactory implements Factory<HistoryStore> {
  private final StorageModule module;

  public StorageModule_ProvideHistoryStore$dorteno_v0_2_1_releaseFactory(StorageModule module) {
    this.module = module;
  }

  @Override
  public HistoryStore get() {
    // Each get calls the module again without caching. A null HistoryStore throws
    // NullPointerException with this message rather than being returned.
    return Preconditions.checkNotNull(
        module.provideHistoryStore$dorteno_v0_2_1_release(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Constructor shortcut. A null module fails only later, inside get.
   */
  public static Factory<HistoryStore> create(StorageModule module) {
    return new StorageModule_ProvideHistoryStore$dorteno_v0_2_1_releaseFactory(module);
  }
}
