/*
 * Drives the notifications feature end to end under Robolectric. It covers the list screen fed
 * first from the local cache and then from the stubbed site, the background check service that
 * posts system notifications, the rule that decides what counts as new, the cache table itself and
 * the toolbar icon. Site replies come from TestSite.answer, usually built with list(), and each
 * test waits with TestSite.idleUntil before asserting. Cache, settings and session all live in
 * DortenoApp.graph and are shared by the code under test and the assertions, so signIn() and cache
 * seeding must happen before a screen or service starts.
 */
package net.dorteno

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.support.v4.app.NotificationCompat
import android.graphics.drawable.LayerDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import net.dorteno.core.CacheHelper
import net.dorteno.core.models.EventNotification
import net.dorteno.core.models.diffs
import net.dorteno.ui.MainActivity
import net.dorteno.ui.SecondaryActivity
import net.dorteno.ui.notifications.NotificationsFragment
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val cache get() = DortenoApp.graph.dataCache
    private fun cached() = cache.getMultipleObjects(CacheHelper.TABLE_NOTIFICATIONS, EventNotification::class.java)
    /**
     * Reads the count from the most recent badge broadcast; last throws if none was sent, and -1
     * means the broadcast had no badge_count extra. Here the badge follows the number of entries,
     * not their summed counts: pm 2 plus comment 1 gives 2, not 3.
     */
    private fun badge() = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
            .getIntExtra("badge_count", -1)
    /**
     * Builds a site reply with one data item per pair: list("pm" to 2) yields
     * {"result":true,"data":[{"type":"pm","count":2}],"error":null}, and list() yields an empty
     * data array.
     */
    private fun list(vararg n: Pair<String, Int>) =
            """{"result":true,"data":[${n.joinToString(",") { """{"type":"${it.first}","count":${it.second}}""" }}],"error":null}"""

    /**
     * Opens the notifications screen the way the menu does, then runs pending fragment
     * transactions so the fragment is in R.id.content; the cast fails if another screen sits
     * there.
     */
    private fun openList(): Pair<MainActivity, NotificationsFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onOptionsItemSelected(RoboMenu(activity).add(0, R.id.nav_notifications, 0, ""))
        activity.fragmentManager.executePendingTransactions()
        return activity to activity.fragmentManager.findFragmentById(R.id.content) as NotificationsFragment
    }

    @Test
    fun listShowsTheCacheThenTheServerAnswerAndRewritesTheCache() {
        signIn()
        cache.putMultipleObjects(CacheHelper.TABLE_NOTIFICATIONS, listOf(EventNotification("pm", 1)))
        // The 300 ms delay keeps the reply from landing before the first layout, so the single
        // cached row can be seen first.
        TestSite.answer { Thread.sleep(300); TestSite.json(list("pm" to 2, "comment" to 1)) }
        val (activity, f) = openList()
        // Layout is needed before any view holder exists; before the reply only the cached pm row
        // is shown.
        val rv = f.view!!.findViewById<RecyclerView>(R.id.recyclerView).apply { lay() }
        assertEquals(1, rv.adapter!!.itemCount)

        // Two rows means the server list has replaced the cached one.
        TestSite.idleUntil { rv.adapter!!.itemCount == 2 }
        rv.lay()
        // Row 0 is pm with count 2, so its text is the new_messages plural for 2.
        assertEquals(app.resources.getQuantityString(R.plurals.new_messages, 2, 2),
                (rv.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())
        // The cache now holds exactly the server list in server order; the old pm 1 row is
        // replaced, not merged.
        assertEquals(listOf(EventNotification("pm", 2), EventNotification("comment", 1)), cached())
        // The stored session travels as two separate cookie headers, one for each value set by
        // signIn.
        assertEquals(listOf("PHPSESSID=s1", "remme2=r1"), TestSite.requests[0].headers.values("cookie"))
        assertEquals(2, badge())
        assertEquals("/app-api/notifications", TestSite.requests[0].path)

        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()   // pm has a section
        // Clicking a row that has a section starts SecondaryActivity for a result, with the
        // messaging section id as its extra.
        val next = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SecondaryActivity::class.java.name, next.intent.component!!.className)
        assertEquals(R.id.nav_messaging, next.intent.getIntExtra("section", 0))
        // The next reply is set before the result comes back because an OK result makes the screen
        // fetch again.
        TestSite.answer { TestSite.json(list("pm" to 3)) }
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null)
        TestSite.idleUntil { rv.adapter!!.itemCount == 1 }
        // The refetch rewrote the cache again, down to the single pm entry.
        assertEquals(listOf(EventNotification("pm", 3)), cached())
    }

    @Test
    fun emptyAndErrorAnswersShowTheirMessages() {
        signIn()
        // An empty data array leaves no rows, so the placeholder view shows no_notifications and
        // the badge drops to 0.
        TestSite.answer { TestSite.json(list()) }
        val (activity, f) = openList()
        val holder = f.view!!.findViewById<TextView>(R.id.textView_holder)
        TestSite.idleUntil { holder.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_notifications), holder.text.toString())
        assertEquals(0, badge())

        // A 500 reply with no rows on screen shows the generic error in the same placeholder.
        TestSite.answer { MockResponse().setResponseCode(500) }
        activity.onOptionsItemSelected(RoboMenu(activity).add(0, R.id.nav_notifications, 0, ""))   // refreshes the open list
        TestSite.idleUntil { holder.text.toString() == app.getString(R.string.error_occurred) }
        assertEquals(app.getString(R.string.error_occurred), holder.text.toString())

        // The seeded row means the refresh below starts from a non-empty list; the typo reply then
        // replaces it with one row.
        cache.putMultipleObjects(CacheHelper.TABLE_NOTIFICATIONS, listOf(EventNotification("pm", 1)))
        TestSite.answer { TestSite.json(list("typo" to 1)) }
        refresh(f.view!!.findViewById(R.id.swipeRefreshLayout))
        TestSite.idleUntil { f.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        TestSite.answer { TestSite.json("{broken") }                      // a list is shown: a toast
        // Asks the presenter to fetch again directly; unparsable JSON while rows are shown is
        // reported with error_server_response.
        f.presenter.update()
        TestSite.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_server_response), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checkPostsOnlyWhatIsNewAndUpdatesTheBadge() {
        signIn()
        TestSite.answer { TestSite.json(list("pm" to 2, "comment" to 1)) }
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        fun check() {
            // Each check builds a fresh NotificationService, delivers one start command and waits
            // until the service stops itself, which ends its fetch.
            val service = Robolectric.buildService(NotificationService::class.java).create().startCommand(0, 1).get()
            TestSite.idleUntil { shadowOf(service).isStoppedBySelf }
        }
        check()
        // With an empty cache both entries are new; with bundling off they go into one
        // notification whose text is the notifications plural for 2, the number of entries.
        val posted = shadowOf(manager).allNotifications
        assertEquals(1, posted.size)
        assertEquals(app.getString(R.string.app_name), shadowOf(posted[0]).contentTitle)
        assertEquals(app.resources.getQuantityString(R.plurals.notifications, 2, 2), shadowOf(posted[0]).contentText)
        assertEquals(2, badge())
        // Tapping that notification opens the notifications section.
        assertEquals(R.id.nav_notifications, shadowOf(posted[0].contentIntent).savedIntent.getIntExtra("section", 0))

        manager.cancelAll()
        check()                                                         // same counts: nothing new
        // The previous run's counts are remembered, so an identical reply has nothing new and
        // nothing is posted.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        // With bundling on, each new entry gets its own notification keyed by its section id.
        // Against pm 2 and comment 1, the reply pm 4, comment 1, typo 1 yields pm +2 and typo 1;
        // comment is unchanged and dropped.
        DortenoApp.graph.appSettings.notifications.bundled = true
        TestSite.answer { TestSite.json(list("pm" to 4, "comment" to 1, "typo" to 1)) }
        check()
        val bundled = shadowOf(manager).allNotifications
        assertEquals(2, bundled.size)                                   // pm +2 and the new typo
        // The messaging notification shows the increase of 2, not the new total of 4.
        assertEquals(app.resources.getQuantityString(R.plurals.new_messages, 2, 2),
                shadowOf(shadowOf(manager).getNotification(R.id.nav_messaging)).contentText)
        assertEquals(R.id.nav_typos, shadowOf(shadowOf(manager).getNotification(R.id.nav_typos).contentIntent)
                .savedIntent.getIntExtra("section", 0))
        assertEquals(NotificationCompat.GROUP_ALERT_CHILDREN, bundled[0].groupAlertBehavior)   // no summary is posted

        manager.cancelAll()
        // With showing turned off nothing is posted, yet the badge still follows the reply: one
        // entry gives 1.
        DortenoApp.graph.appSettings.notifications.show = false
        TestSite.answer { TestSite.json(list("pm" to 9)) }
        check()
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        assertEquals(1, badge())
    }

    @Test
    fun diffsKeepNewTypesAndIncreasesOnly() {
        val old = listOf(EventNotification("pm", 3), EventNotification("comment", 2), EventNotification("typo", 1))
        val new = listOf(EventNotification("pm", 5), EventNotification("comment", 1), EventNotification("typo", 1),
                EventNotification("gift", 1))
        // pm rises from 3 to 5 and keeps only the increase of 2; comment falls and typo is equal,
        // so both are dropped; gift is absent from old and keeps its full count. Results follow
        // the order of the new list.
        assertEquals(listOf(EventNotification("pm", 2), EventNotification("gift", 1)), new.diffs(old))
    }

    @Test
    fun cacheKeepsListsInColumnOrderAndCounts() {
        cache.putMultipleObjects(CacheHelper.TABLE_NOTIFICATIONS, listOf(EventNotification("pm", 2), EventNotification("typo", 5)))
        assertEquals(listOf(EventNotification("pm", 2), EventNotification("typo", 5)), cached())
        // getCount counts rows and getSum adds the count column: 2 + 5 = 7.
        assertEquals(2, cache.getCount(CacheHelper.TABLE_NOTIFICATIONS))
        assertEquals(7, cache.getSum(CacheHelper.TABLE_NOTIFICATIONS, "count"))
        // A second put replaces the whole table instead of appending to it.
        cache.putMultipleObjects(CacheHelper.TABLE_NOTIFICATIONS, listOf(EventNotification("pm", 1)))
        assertEquals(listOf(EventNotification("pm", 1)), cached())
        cache.clear()
        assertEquals(0, cache.getCount(CacheHelper.TABLE_NOTIFICATIONS))
        // The JSON has no type field; the object is still built, and its content values carry null
        // for type.
        val untyped = Gson().fromJson("""{"count":1}""", EventNotification::class.java).toContentValues()
        assertEquals(null, untyped.getAsString("type"))
    }

    @Test
    fun optionsIconCarriesTheCachedCountAndHidesWhenSignedOut() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = RoboMenu(activity)
        // The menu callbacks are called by hand on the fake menu; while signed out, the
        // notifications item is hidden.
        activity.onCreateOptionsMenu(menu)
        activity.onPrepareOptionsMenu(menu)
        val item = menu.findItem(R.id.nav_notifications)
        assertFalse(item.isVisible)

        signIn()
        // Visibility is worked out again on each prepare, so the item shows once a session is
        // stored.
        activity.onPrepareOptionsMenu(menu)
        assertTrue(item.isVisible)
        // With an empty cache the plain icon is used; cached rows turn it into a LayerDrawable
        // carrying the count.
        assertFalse(item.icon is LayerDrawable)
        cache.putMultipleObjects(CacheHelper.TABLE_NOTIFICATIONS, listOf(EventNotification("pm", 2), EventNotification("typo", 5)))
        activity.onPrepareOptionsMenu(menu)
        assertTrue(item.icon is LayerDrawable)
    }
}
