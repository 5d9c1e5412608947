package net.dorteno

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import net.dorteno.ui.MainActivity
import net.dorteno.ui.menu.MainMenuFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartOpensTheMainMenuTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val content = activity.fragmentManager.findFragmentById(R.id.content)
        assertTrue(content is MainMenuFragment)
        val list = content.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        assertEquals(13, list.adapter!!.itemCount)
        assertEquals(activity.getString(R.string.main),
                (list.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())
        val bar = activity.findViewById<BottomNavigationView>(R.id.nav_bottom)
        assertEquals(R.id.nav_mainmenu, bar.selectedItemId)
        assertEquals(activity.getString(R.string.app_name), activity.title.toString())
    }
}
