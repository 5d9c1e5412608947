/*
 * Runs the app once without assertions: the main activity is created, made visible and laid out.
 * Then the site address, title, bottom bar and main list are printed to standard output.
 */
package net.dorteno

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import net.dorteno.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The start command's launcher (start.sh): does the host's part, creating the manifest's
 * application and starting the launcher activity, then prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val bar = activity.bar()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // A 480 by 4000 layout gives every row of the list a view holder, so none is null in the
        // loop below.
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        println("site: ${DortenoApp.apiSchema}${BuildConfig.API_DOMAIN}")
        println("title: ${activity.title}")
        // Items are joined with bars, and the checked one is put in brackets.
        println("bottom bar: " + (0 until bar.menu.size()).map { bar.menu.getItem(it) }
                .joinToString(" | ") { (if (it.isChecked) "[${it.title}]" else "${it.title}") })
        println("list:")
        (0 until list.adapter!!.itemCount).forEach {
            println("  " + (list.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text)
        }
    }
}
