/*
 * Adapts one module method to Dagger's Factory so the component can obtain a RestApiService on
 * demand. The constructor and create only store the module, and get forwards each request to it.
 */
package net.dorteno;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.dorteno.core.RestApiService;

public final class RetrofitModule_ProvideRestService$dorteno_v0_2_1_releaseFactory implements Factory<RestApiService> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideRestService$dorteno_v0_2_1_releaseFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public RestApiService get() {
    // No caching here: each get calls the module method again. A null result throws
    // NullPointerException with this message instead of being returned.
    return Preconditions.checkNotNull(
        module.provideRestService$dorteno_v0_2_1_release(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as calling the constructor. A null module is not rejected here, and only fails once get
   * dereferences it.
   */
  public static Factory<RestApiService> create(RetrofitModule module) {
    return new RetrofitModule_ProvideRestService$dorteno_v0_2_1_releaseFactory(module);
  }
}
