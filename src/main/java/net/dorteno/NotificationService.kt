/*
 * Fetches event notifications from the API when started, stores the fetched list in the data cache
 * and posts system notifications for the entries that diffs returns against the previously cached
 * list. The service is its own Retrofit callback: onStartCommand enqueues the request, and
 * onResponse and onFailure both end with stopSelf, so each start runs one fetch. showNotifications
 * reads the user's notification settings and posts either one notification per event in a group or
 * a single inbox-style summary. The companion start launches the service only when the network is
 * connected and the user is authorized, and dismiss clears the summary notification.
 */
package net.dorteno

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat

import net.dorteno.core.CacheHelper
import net.dorteno.core.models.EventNotification
import net.dorteno.core.models.ResultWrapper
import net.dorteno.core.models.diffs
import net.dorteno.ui.MainActivity
import net.dorteno.utils.NotificationInfo
import net.dorteno.utils.OemBadgeHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationService : Service(), Callback<ResultWrapper<List<EventNotification>>> {
    override fun onBind(intent: Intent?): Nothing? = null

    /**
     * Only enqueues the asynchronous fetch with this service as the callback. START_NOT_STICKY
     * means the system does not restart the service after killing it, so an interrupted fetch is
     * not retried.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DortenoApp.graph.apiService.getEventNotifications().enqueue(this)
        return Service.START_NOT_STICKY
    }

    /**
     * A failed call only stops the service; nothing is cached, shown or badged.
     */
    override fun onFailure(call: Call<ResultWrapper<List<EventNotification>>>?, t: Throwable?) = stopSelf()

    /**
     * An unsuccessful response, a null body or null data skips all work, but the service still
     * reaches stopSelf.
     */
    override fun onResponse(call: Call<ResultWrapper<List<EventNotification>>>?, response: Response<ResultWrapper<List<EventNotification>>>?) {
        if (response?.isSuccessful == true) {
            response.body()?.run {
                data?.run {
                    val dataCache = DortenoApp.graph.dataCache
                    // The previous list must be read before the put below overwrites the table,
                    // because it is the baseline passed to diffs.
                    val older = dataCache.getMultipleObjects(CacheHelper.TABLE_NOTIFICATIONS, EventNotification::class.java)
                    dataCache.putMultipleObjects(CacheHelper.TABLE_NOTIFICATIONS, this)
                    // An empty fetch still replaces the cache and sets the badge to 0, but posts
                    // nothing.
                    if (isNotEmpty()) {
                        diffs(older).run {
                            if (isNotEmpty()) showNotifications(this@run)
                        }
                    }
                    MainActivity.instance?.invalidateOptionsMenu()
                    // The badge uses the size of the whole fetched list, not the diffs result. For
                    // example, 5 fetched entries with 2 returned by diffs give a badge of 5.
                    OemBadgeHelper(this@NotificationService).applyCount(size)
                }
            }
        }
        stopSelf()
    }

    /**
     * Returns at once when the show setting is off. Otherwise it builds the sound, light and
     * vibration values once and reuses them on either the bundled path or the summary path.
     */
    private fun showNotifications(notifications: List<EventNotification>) {
        DortenoApp.graph.appSettings.notifications.run {
            if (!show) return@showNotifications

            val notifiesNumber = notifications.size
            val notificationsInfo = notifications.map {
                NotificationInfo.from(this@NotificationService, it)
            }

            // Read from the settings before the builder receiver can shadow it
            val priority = priority

            NotificationCompat.Builder(this@NotificationService, CHANNEL_ID).run {
                val color = ContextCompat.getColor(this@NotificationService, R.color.colorFbDark)

                // A null setting selects the system default notification tone, an empty string
                // gives no sound, and any other value is parsed as a tone URI.
                val sound: Uri? = when (sound) {
                    null -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    "" -> null
                    else -> Uri.parse(sound)
                }
                val lights: Int? = if (light) ContextCompat.getColor(this@NotificationService, R.color.colorFbDark) else null
                // Waits one second, vibrates for one second, then pauses for one second.
                val vibration: LongArray? = if (vibrate) longArrayOf(1000, 1000, 1000) else null

                // The count both picks the plural form and fills its format argument; for example,
                // 3 entries select the plural form formatted with 3.
                val title = resources.getQuantityString(R.plurals.notifications, notifiesNumber, notifiesNumber)

                val notificationManager = this@NotificationService.getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                // Maps the compat priority to a channel importance. PRIORITY_HIGH and any unlisted
                // value fall through to IMPORTANCE_HIGH.
                val importance = when (priority) {
                    NotificationCompat.PRIORITY_MIN -> NotificationManager.IMPORTANCE_MIN
                    NotificationCompat.PRIORITY_LOW -> NotificationManager.IMPORTANCE_LOW
                    NotificationCompat.PRIORITY_DEFAULT -> NotificationManager.IMPORTANCE_DEFAULT
                    NotificationCompat.PRIORITY_MAX -> NotificationManager.IMPORTANCE_MAX
                    else -> NotificationManager.IMPORTANCE_HIGH
                }

                // Channels exist only from Android O. Re-creating an existing channel id is
                // allowed, but the system keeps the sound, lights, vibration and importance from
                // the first creation, so later changes to the settings do not alter an existing
                // channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(CHANNEL_ID, getString(R.string.notifications), importance)
                    lights?.let {
                        channel.enableLights(true)
                        channel.lightColor = it
                    } ?: channel.enableLights(false)
                    sound?.let {
                        channel.setSound(it, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                    }
                    vibration?.let {
                        channel.enableVibration(true)
                        channel.vibrationPattern = it
                    } ?: channel.enableVibration(false)
                    // Private visibility hides the notification content on a secure lock screen.
                    channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                    notificationManager.createNotificationChannel(channel)
                }

                // Bundling requires Lollipop or newer and the bundled setting. Otherwise one inbox
                // notification summarises all entries.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bundled) {
                    // notificationsInfo was mapped from this same list, so its positions line up
                    // one to one with notifications.
                    notifications.forEachIndexed { position, n ->
                        val info = notificationsInfo[position]

                        NotificationCompat.Builder(this@NotificationService, CHANNEL_ID).run {
                            setGroup(GROUP_ID).setColor(color).setAutoCancel(true)
                            // Only the child notifications alert; a group summary stays silent.
                            setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                            setNumber(n.count)
                            setSortKey(n.type)
                            setPriority(priority)
                            setSmallIcon(info.icon)
                            setContentTitle(getString(R.string.app_name))
                            setContentText(info.text)
                            sound?.let { setSound(it) }
                            lights?.let { setLights(it, 1000, 4000) }
                            vibration?.let { setVibrate(it) }
                            setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                            setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                            setContentIntent(info.pendingIntent)
                            // Each entry is posted under its section id. Two entries with the same
                            // section therefore replace each other, and a later fetch replaces the
                            // earlier entry for that section.
                            notificationManager.notify(info.section, build())
                        }
                    }
                } else {
                    val inboxStyle = NotificationCompat.InboxStyle()
                    notificationsInfo.forEach { inboxStyle.addLine(it.text) }

                    setColor(color).setAutoCancel(true).setTicker(title).setNumber(notifiesNumber)
                    setPriority(priority)
                    setSmallIcon(R.drawable.ic_stat_notify).setContentTitle(getString(R.string.app_name))
                    // A single entry shows its own text; two or more show the count title.
                    setContentText(if (notificationsInfo.size == 1) notificationsInfo[0].text else title)
                    sound?.let { setSound(it) }
                    lights?.let { setLights(it, 1000, 4000) }
                    vibration?.let { setVibrate(it) }
                    setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    inboxStyle.setSummaryText(title)
                    inboxStyle.setBigContentTitle(getString(R.string.app_name))
                    setStyle(inboxStyle)
                    // The request code and the section extra both use nav_notifications, so
                    // MainActivity opens at that section. With flags 0, an existing matching
                    // PendingIntent is reused without updating its extras.
                    setContentIntent(PendingIntent.getActivity(this@NotificationService, R.id.nav_notifications,
                            Intent(this@NotificationService, MainActivity::class.java).putExtra("section", R.id.nav_notifications), 0))
                    // The fixed NOTIFICATION_ID makes each summary replace the previous one.
                    notificationManager.notify(NOTIFICATION_ID, build())
                }
            }
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 1313112

        private const val CHANNEL_ID = "dorteno.EVENT"
        private const val GROUP_ID = "events"

        /**
         * apply binds to isAuthorized(), and && short-circuits. The service therefore starts only
         * when the network is connected and the user is authorized, and the returned Boolean is
         * true in exactly that case.
         */
        fun start(context: Context) = context.isNetworkConnected() && DortenoApp.graph.dataStorage.isAuthorized()
                .apply {
                    if (this) context.startService(Intent(context, NotificationService::class.java))
                }

        /**
         * Cancels only the notification under NOTIFICATION_ID, that is, the summary. Per-event
         * notifications posted under section ids are left in place.
         */
        fun dismiss(context: Context) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(NOTIFICATION_ID)
        }
    }
}
