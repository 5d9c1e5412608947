/*
 * Sets up process-wide state when the application starts. It configures Universal Image Loader
 * with memory and disk caching and a custom downloader, and prepares shared display options for
 * avatars and header backgrounds. It also initializes AppSettings once, builds the Dagger graph
 * into the companion, and starts the notification service. graph is lateinit, so reading it before
 * onCreate has assigned it throws.
 */
package net.dorteno

import android.app.Application
import android.os.Build
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer
import javax.inject.Inject
import net.dorteno.core.AppSettings
import net.dorteno.core.DataStorage
import net.dorteno.utils.AvatarDisplayer
import net.dorteno.utils.FbImageDownloader

class DortenoApp : Application() {

    companion object {
        @JvmStatic
        lateinit var graph: AppComponent

        var OPTIONS_AVATAR: DisplayImageOptions? = null

        var OPTIONS_BACKGROUND: DisplayImageOptions? = null

        /**
         * Chosen by the build's HTTPS flag; DownloadService puts it in front of the API domain to
         * build full URLs from site paths.
         */
        val apiSchema = if (BuildConfig.API_HTTPS) "https://" else "http://"
        val userAgent = "DortenoMobileApp: Android/${Build.VERSION.RELEASE} AndroidApp/0.2.1"
    }

    @Inject
    lateinit var dataStore: DataStorage

    override fun onCreate() {
        super.onCreate()

        val optionsBuilder = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)

        ImageLoader.getInstance().init(
            ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(optionsBuilder.build())
                .imageDownloader(FbImageDownloader(this))
                .memoryCache(UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .build()
        )

        // The avatar and background options both mutate the same builder, so each build() carries
        // every setting made before it; the background block must override anything it does not
        // want to inherit.
        OPTIONS_AVATAR = optionsBuilder
            .showImageForEmptyUri(R.drawable.ic_avatar_round)
            .showImageOnFail(R.drawable.ic_avatar_round)
            .showImageOnLoading(R.drawable.ic_avatar_round)
            .displayer(AvatarDisplayer())
            .build()

        // Among the settings inherited from the avatar setup, cacheOnDisk stays true, while the
        // loading image, displayer, memory caching and view reset are replaced.
        OPTIONS_BACKGROUND = optionsBuilder
            .showImageOnFail(R.drawable.header_16x9)
            .showImageOnLoading(0)
            .showImageForEmptyUri(R.drawable.header_16x9)
            .resetViewBeforeLoading(false)
            .displayer(SimpleBitmapDisplayer())
            .cacheInMemory(false)
            .build()

        if (!AppSettings.isInitialized(this)) {
            AppSettings.init(this)
        }

        // Built after AppSettings is initialized so that providers reading settings find them
        // ready.
        graph = DaggerAppComponent.builder()
            .retrofitModule(RetrofitModule())
            .storageModule(StorageModule(this))
            .build()

        NotificationService.start(this)
    }

}
