/*
 * Stands in for the site during tests. A MockWebServer on the loopback address, on the port taken
 * from BuildConfig.API_DOMAIN, records every request in requests and replies with the handler a
 * test last installed through answer. Replies are applied on other threads, so idleUntil keeps
 * running the main looper until a condition holds. The top-level helpers give tests short access
 * to list layout, swipe refresh, the stored session and MainActivity's screen and bottom bar.
 */
package net.dorteno

import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import net.dorteno.ui.MainActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The site the tests talk to: one server on the port of the site setting (dorteno.domain, set by
 * the build), answering with whatever the running test hands to [answer].
 */
object TestSite {
    /**
     * Thread-safe list, since the server's thread appends while the test thread reads.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    /**
     * Volatile so a handler set on the test thread is seen by the server's thread; until a test
     * calls answer, every request gets 404.
     */
    @Volatile private var handler: (RecordedRequest) -> MockResponse = { MockResponse().setResponseCode(404) }

    val server: MockWebServer by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    requests += request
                    return handler(request)
                }
            }
            // The port is whatever follows the colon in API_DOMAIN, so "host:8080" gives 8080;
            // without a colon substringAfter returns the whole string and toInt throws.
            start(InetAddress.getByName("127.0.0.1"), BuildConfig.API_DOMAIN.substringAfter(':').toInt())
        }
    }

    fun answer(block: (RecordedRequest) -> MockResponse) {
        // Reading server starts it on first use; clearing requests makes requests[0] the first
        // request after this answer.
        server
        requests.clear()
        handler = block
    }

    /**
     * Defaults to status 200 with a JSON content type.
     */
    fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json").setBody(body)

    /** Runs the main looper until [done] holds (calls answer on OkHttp's threads), 5 s at most. */
    fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // Gives up after five seconds without failing; the caller's next assertion reports
            // what did not happen.
            if (done() || System.currentTimeMillis() > until) return
            Thread.sleep(10)
        }
    }
}

/** Lays a list out tall enough for all its rows to have views. */
fun RecyclerView.lay() { measure(0, 0); layout(0, 0, 480, 4000) }

/** Pulls to refresh, as a finger would: the layout's listener gets the call. */
fun refresh(layout: SwipeRefreshLayout) {
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

/** A signed-in session as the app stores it. */
fun signIn() = DortenoApp.graph.dataStorage.apply { phpsessid = "s1"; remme2 = "r1"; userId = 7 }

/** The screen in the content area, once pending transactions have run. */
fun MainActivity.top() = fragmentManager.run { executePendingTransactions(); findFragmentById(R.id.content) }

fun MainActivity.bar() = findViewById<BottomNavigationView>(R.id.nav_bottom)

/** Shown as checked: the bar unchecks items by making them not checkable. */
fun MainActivity.checked(id: Int) = bar().menu.findItem(id).run { isCheckable && isChecked }
