/*
 * Fetches network images for Universal Image Loader with a plain HttpURLConnection and its own
 * timeouts, returning a buffered stream. If that attempt throws, the request goes to the base
 * implementation.
 */
package net.dorteno.utils

import android.content.Context

import com.nostra13.universalimageloader.core.download.BaseImageDownloader

import java.io.BufferedInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class FbImageDownloader(context: Context?) : BaseImageDownloader(context, DEFAULT_HTTP_CONNECT_TIMEOUT, DEFAULT_HTTP_READ_TIMEOUT) {

    companion object {
        private const val DEFAULT_HTTP_CONNECT_TIMEOUT = 5000
        private const val DEFAULT_HTTP_READ_TIMEOUT = 20000
    }


    override fun getStreamFromNetwork(imageUri: String?, extra: Any?): InputStream {
        // Any failure, such as a null or malformed imageUri or an unreachable host, falls back to
        // the base downloader instead of throwing.
        return try {
            // A URL whose connection is not an HttpURLConnection, such as a file: URL, fails this
            // cast and so takes the fallback. The extra argument is used only on that fallback
            // path.
            val conn = URL(imageUri).openConnection() as HttpURLConnection
            conn.connectTimeout = connectTimeout
            conn.readTimeout = readTimeout
            // Wrapped in a 32 KiB buffer. Timeouts are 5 s to connect and 20 s to read, from the
            // constructor.
            BufferedInputStream(conn.inputStream, 32 * 1024)
        } catch (e: Exception) {
            // fall back to the default downloader
            super.getStreamFromNetwork(imageUri, extra)
        }
    }

}
