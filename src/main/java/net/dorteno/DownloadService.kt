/*
 * Downloads files given by URL into the app's downloads directory, running at most three transfers
 * at once, and shows each in its own progress notification. start turns a site path into a full
 * URL and passes it as intent data; onStartCommand wraps it in an OkHttp call and runs a
 * DownloadTask on the shared pool. The tasks list is touched only on the main thread in
 * onPreExecute and onPostExecute. It decides which task's notification keeps the service in the
 * foreground, and the service stops itself once the list is empty.
 */
package net.dorteno

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.ServiceCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.webkit.MimeTypeMap
import java.io.File
import java.util.concurrent.Executors
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadService : Service() {

    companion object {
        /**
         * A fourth download gets its notification at once, but its transfer waits until one of the
         * three threads is free.
         */
        private val EXECUTOR = Executors.newFixedThreadPool(3)

        private const val CHANNEL_ID = "dorteno.DOWNLOAD"
        private const val GROUP_ID = "downloads"
        private const val NOTIFICATION_ID_BASE = 10

        fun start(context: Context, url: String) {
            // A site path (a link from outside hands on only its path) becomes the site's URL.
            val full = if (url.startsWith("/")) DortenoApp.apiSchema + BuildConfig.API_DOMAIN + url else url
            context.startService(Intent(context, DownloadService::class.java).setData(Uri.parse(full)))
        }
    }

    private lateinit var notificationManager: NotificationManager
    /**
     * Running tasks in start order; the first one supplies the foreground notification.
     */
    private val tasks = ArrayList<DownloadTask>(3)

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.dataString
        if (url != null) {
            val httpClient = OkHttpClient()
            val call = httpClient.newCall(Request.Builder().url(url).get().build())
            // The URL's hash serves as notification id and PendingIntent request code, so starting
            // the same URL twice posts both under one id.
            DownloadTask(url.hashCode()).executeOnExecutor(EXECUTOR, call)
            return START_STICKY_COMPATIBILITY
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    @SuppressLint("StaticFieldLeak")
    private inner class DownloadTask(private val id: Int) : AsyncTask<Call, Int, File?>() {

        /**
         * One builder is kept and mutated for the task's whole life, so every notify posts its
         * current state under the same id.
         */
        private val notification = NotificationCompat.Builder(this@DownloadService, CHANNEL_ID).apply {
            setProgress(0, 0, true)
            setColor(ContextCompat.getColor(this@DownloadService, R.color.colorFbDark))
            setColorized(true)
            setTicker(this@DownloadService.getString(R.string.download_started))
            setContentTitle(this@DownloadService.getString(R.string.downloading))
            setOngoing(true)
            setSmallIcon(android.R.drawable.stat_sys_download)
        }

        override fun onPreExecute() {
            if (tasks.isEmpty()) {
                // The first task promotes the service to the foreground with its notification;
                // later tasks only post their own.
                startForeground(id, notification.build())
            } else {
                notificationManager.notify(id, notification.build())
            }
            tasks.add(this)
            toast(R.string.download_started)
        }

        override fun doInBackground(vararg params: Call): File? {
            try {
                // The call blocks on the pool thread; any network or file exception is printed and
                // the task returns null, which is shown as a failed download.
                val response = params[0].execute()
                val contentDisposition = response.header("content-disposition")
                if (contentDisposition != null) {
                    // Keeps only the text after filename= without quotes, e.g. attachment;
                    // filename="report.pdf" gives report.pdf; without a Content-Disposition header
                    // nothing is saved.
                    val filename = contentDisposition.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*\$".toRegex(), "$1")
                    if (filename != null) {
                        // App-specific downloads directory, falling back to the public one
                        val downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        val file = File(downloadsDir, filename)
                        // Rejects names that resolve outside the downloads directory, such as
                        // ../x, by comparing canonical paths with the directory plus a separator.
                        if (!file.canonicalPath.startsWith(downloadsDir.canonicalPath + File.separator)) return null
                        file.createNewFile()

                        // Check response for any data
                        val inputStream = response.body()?.byteStream()?.buffered() ?: return null

                        val outputStream = file.outputStream()
                        val data = ByteArray(512)

                        // e.g. content-length 2048 gives 2048; a missing or non-numeric header
                        // gives 0, which onProgressUpdate shows as indeterminate.
                        val totalSize = response.header("content-length")?.toIntOrNull() ?: 0 // value in bytes
                        var total = 0
                        while (true) {
                            val count = inputStream.read(data)
                            if (count <= 0) break

                            outputStream.write(data, 0, count)
                            total += count

                            // Sent after every chunk of up to 512 bytes as the pair (totalSize,
                            // total).
                            publishProgress(totalSize, total)
                        }

                        outputStream.flush()
                        outputStream.close()
                        inputStream.close()

                        return file
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)

            val totalSize = values.firstOrNull()
            val total = values[1] ?: return

            // e.g. totalSize 2048 and total 512 show a determinate bar at a quarter; totalSize 0
            // keeps the bar indeterminate.
            if (totalSize != null && totalSize > 0) {
                notification.setProgress(totalSize, total, false)
            } else {
                notification.setProgress(0, total, true)
            }

            notificationManager.notify(id, notification.build())
        }

        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)

            notification.setOngoing(false)

            if (result != null) {
                notification.apply {
                    setContentTitle(this@DownloadService.getString(R.string.download_done))
                    setTicker(this@DownloadService.getString(R.string.download_done))
                    setContentText(result.name)
                    setSmallIcon(android.R.drawable.stat_sys_download_done)

                    val openIntent = Intent(Intent.ACTION_VIEW)
                    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(result.extension)
                    // Turns the file into a content URI under this authority so that another app
                    // can open it; FLAG_GRANT_READ_URI_PERMISSION below grants that app read
                    // access.
                    val resultUri = FileProvider.getUriForFile(applicationContext, "net.dorteno.files", result)
                    openIntent.setDataAndType(resultUri, mimeType)
                    openIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION

                    setAutoCancel(true)

                    setProgress(0, 0, false)
                    // The per-task request code keeps the PendingIntents of different downloads
                    // apart.
                    setContentIntent(PendingIntent.getActivity(this@DownloadService, id, openIntent, 0))
                }
            } else {
                notification.apply {
                    setSmallIcon(android.R.drawable.stat_notify_error)
                    setTicker(this@DownloadService.getString(R.string.error_occurred))
                    setContentTitle(this@DownloadService.getString(R.string.download_failed))
                    setContentText(this@DownloadService.getString(R.string.error_occurred))
                }
            }

            // DETACH leaves this notification posted while the service leaves the foreground; if
            // tasks remain, the first of them promotes the service again with its own
            // notification.
            ServiceCompat.stopForeground(this@DownloadService, ServiceCompat.STOP_FOREGROUND_DETACH)
            tasks.remove(this)
            if (tasks.isEmpty()) {
                stopSelf()
            } else {
                tasks.firstOrNull()?.let {
                    startForeground(it.id, it.notification.build())
                }
            }
            // Posted last so the finished or failed state replaces the progress shown under this
            // id.
            notificationManager.notify(id, notification.build())
        }

    }

}
