/*
 * Lets Dagger obtain AppSettings through a Factory. The module is stored at construction, and
 * every get delegates to its provider method.
 */
package net.dorteno;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.dorteno.core.AppSettings;

public final class StorageModule_ProvideAppSettings$dorteno_v0_2_1_releaseFactory implements Factory<AppSettings> {
  private final StorageModule module;

  public StorageModule_ProvideAppSettings$dorteno_v0_2_1_releaseFactory(StorageModule module) {
    this.module = module;
  }

  @Override
  public AppSettings get() {
    // Each get calls the module again without caching. A null AppSettings throws
    // NullPointerException with this message rather than being returned.
    return Preconditions.checkNotNull(
        module.provideAppSettings$dorteno_v0_2_1_release(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut for the constructor. The module is not checked until get calls into it.
   */
  public static Factory<AppSettings> create(StorageModule module) {
    return new StorageModule_ProvideAppSettings$dorteno_v0_2_1_releaseFactory(module);
  }
}
