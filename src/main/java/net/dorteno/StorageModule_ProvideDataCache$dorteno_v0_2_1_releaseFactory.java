/*
 * Lets Dagger obtain a DataCache through a Factory. The stored module is asked on every get, so
 * the factory holds no instance of its own.
 */
package net.dorteno;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.dorteno.core.DataCache;

public final class StorageModule_ProvideDataCache$dorteno_v0_2_1_releaseFactory implements Factory<DataCache> {
  private final StorageModule module;

  public StorageModule_ProvideDataCache$dorteno_v0_2_1_releaseFactory(StorageModule module) {
    this.module = module;
  }

  @Override
  public DataCache get() {
    // Each get calls the module again without caching. A null DataCache throws
    // NullPointerException with this message rather than being returned.
    return Preconditions.checkNotNull(
        module.provideDataCache$dorteno_v0_2_1_release(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Equivalent to the constructor. A null module surfaces only as a NullPointerException when get
   * runs.
   */
  public static Factory<DataCache> create(StorageModule module) {
    return new StorageModule_ProvideDataCache$dorteno_v0_2_1_releaseFactory(module);
  }
}
