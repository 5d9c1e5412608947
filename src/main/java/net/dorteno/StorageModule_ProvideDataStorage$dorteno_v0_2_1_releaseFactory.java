/*
 * Lets Dagger obtain DataStorage through a Factory. The module passed in at construction is called
 * on every get, and the factory keeps nothing else.
 */
package net.dorteno;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.dorteno.core.DataStorage;

public final class StorageModule_ProvideDataStorage$dorteno_v0_2_1_releaseFactory implements Factory<DataStorage> {
  private final StorageModule module;

  public StorageModule_ProvideDataStorage$dorteno_v0_2_1_releaseFactory(StorageModule module) {
    this.module = module;
  }

  @Override
  public DataStorage get() {
    // Each get calls the module again without caching. A null DataStorage throws
    // NullPointerException with this message rather than being returned.
    return Preconditions.checkNotNull(
        module.provideDataStorage$dorteno_v0_2_1_release(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor. The module is not validated until get dereferences it.
   */
  public static Factory<DataStorage> create(StorageModule module) {
    return new StorageModule_ProvideDataStorage$dorteno_v0_2_1_releaseFactory(module);
  }
}
