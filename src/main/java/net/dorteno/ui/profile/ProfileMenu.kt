/*
 * Builds the profile navigation menu as a map from a group key to its list of items. Key 0 holds
 * the top-level entries, and each EXPANDABLE top-level entry's id is also the key of the list of
 * its child entries. Labels come from string resources through the Context indexing operator
 * declared at the bottom. The premium entry's label depends on dataStorage.userPremium: when it is
 * set, the label shows that moment formatted by date(); otherwise it falls back to the plain
 * premium string. The map is read-only, but each list in it is mutable.
 */
package net.dorteno.ui.profile

import android.content.Context
import android.support.annotation.StringRes

import java.text.SimpleDateFormat
import java.util.Calendar

import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.ui.ListMenuItem
import net.dorteno.ui.MenuItemState

/**
 * The map is rebuilt on every call, so the premium label reflects the stored value at the moment
 * of the call. Changes to storage after that need another call to show up.
 */
fun profileMenu(c: Context): Map<Int, MutableList<ListMenuItem>> {
  // Order within each list is the order the items are given in; 0 serves as the root key beside
  // the group ids.
  return mapOf(
      0 to mutableListOf(
          ListMenuItem(R.id.nav_news, R.drawable.ic_bullhorn, c[R.string.news], MenuItemState.NORMAL),
          ListMenuItem(R.id.nav_my_profile, R.drawable.ic_user, c[R.string.my_profile], MenuItemState.NORMAL),
          ListMenuItem(R.id.nav_my_feeds, R.drawable.ic_user, c[R.string.feeds], MenuItemState.NORMAL),
          ListMenuItem(R.id.nav_premium, R.drawable.ic_crown,
              DortenoApp.graph.dataStorage.userPremium?.let { c.getString(R.string.premium_until, date(it)) }
                  ?: c[R.string.premium_profile],
              MenuItemState.NORMAL
          ),
          ListMenuItem(R.id.nav_g_fanfics, R.drawable.ic_stack_text, c[R.string.fanfics], MenuItemState.EXPANDABLE),
          ListMenuItem(R.id.nav_g_feedback, R.drawable.ic_bubbles6, c[R.string.feedback], MenuItemState.EXPANDABLE),
          ListMenuItem(R.id.nav_g_favourites, R.drawable.ic_heart8, c[R.string.liked], MenuItemState.EXPANDABLE),
          ListMenuItem(R.id.nav_g_requests, R.drawable.ic_lamp8, c[R.string.requests], MenuItemState.EXPANDABLE),
          ListMenuItem(R.id.nav_my_festivals, R.drawable.ic_bubble_smiley, c[R.string.festivals], MenuItemState.NORMAL),
          ListMenuItem(R.id.nav_g_gifts, R.drawable.ic_diamond, c[R.string.gifts_and_services], MenuItemState.EXPANDABLE),
          ListMenuItem(R.id.nav_g_settings, R.drawable.ic_cog3, c[R.string.profile_settings], MenuItemState.EXPANDABLE),
          ListMenuItem(R.id.action_logout, R.drawable.ic_exit3, c[R.string.logout], MenuItemState.NORMAL)
      ),
      R.id.nav_g_fanfics to mutableListOf(
          ListMenuItem(R.id.nav_add_fanfic, R.drawable.ic_plus_circle, c[R.string.add_fanfic]),
          ListMenuItem(R.id.nav_my_fanfics, R.drawable.ic_file_text , c[R.string.my_fanfics]),
          ListMenuItem(R.id.nav_versions, R.drawable.ic_history, c[R.string.version_history]),
          ListMenuItem(R.id.nav_viewed, R.drawable.ic_file_eye, c[R.string.viewed]),
          ListMenuItem(R.id.nav_readed, R.drawable.ic_bookmark, c[R.string.readed])
      ),
      R.id.nav_g_feedback to mutableListOf(
          ListMenuItem(R.id.nav_messaging, R.drawable.ic_envelop3, c[R.string.messages]),
          ListMenuItem(R.id.nav_comments, R.drawable.ic_bubble4, c[R.string.comments]),
          ListMenuItem(R.id.nav_fallows, R.drawable.ic_bubbles6, c[R.string.fallows]),
          ListMenuItem(R.id.nav_typos, R.drawable.ic_spell_check, c[R.string.typos])
      ),
      R.id.nav_g_favourites to mutableListOf(
          ListMenuItem(R.id.nav_favourites, R.drawable.ic_star_empty, c[R.string.favourites_authors]),
          ListMenuItem(R.id.nav_collections, R.drawable.ic_stack2, c[R.string.collections]),
          ListMenuItem(R.id.nav_liked, R.drawable.ic_thumbs_up, c[R.string.liked_fics]),
          ListMenuItem(R.id.nav_parameters, R.drawable.ic_theater, c[R.string.my_preferences])
      ),
      R.id.nav_g_requests to mutableListOf(
          ListMenuItem(R.id.nav_add_request, R.drawable.ic_plus_circle, c[R.string.add_request]),
          ListMenuItem(R.id.nav_my_requests, R.drawable.ic_lamp8, c[R.string.my_requests]),
          ListMenuItem(R.id.nav_my_requests_fanfics, R.drawable.ic_file_check, c[R.string.my_request_fics]),
          ListMenuItem(R.id.nav_liked_requests, R.drawable.ic_lamp7, c[R.string.liked_requests]),
          ListMenuItem(R.id.nav_bookmarked_requests, R.drawable.ic_bookmark3, c[R.string.bookmarked_requests])
      ),
      R.id.nav_g_gifts to mutableListOf(
          ListMenuItem(R.id.nav_gifts, R.drawable.ic_gift, c[R.string.my_gifts]),
          ListMenuItem(R.id.nav_money, R.drawable.ic_coins, c[R.string.money_services])
      ),
      R.id.nav_g_settings to mutableListOf(
          ListMenuItem(R.id.nav_avatar, R.drawable.ic_user4, c[R.string.avatar]),
          ListMenuItem(R.id.nav_profile_background, R.drawable.ic_gradient, c[R.string.profile_background]),
          ListMenuItem(R.id.nav_tests, R.drawable.ic_spell_check2, c[R.string.tests]),
          ListMenuItem(R.id.nav_beta_questionary, R.drawable.ic_file_text, c[R.string.beta_questionary]),
          ListMenuItem(R.id.nav_link_to_profile, R.drawable.ic_vcard, c[R.string.personal_banner]),
          ListMenuItem(R.id.nav_personal_info, R.drawable.ic_cog3, c[R.string.profile_settings]),
          ListMenuItem(R.id.nav_blacklist, R.drawable.ic_user_block2, c[R.string.blacklist]),
          ListMenuItem(R.id.nav_my_support, R.drawable.ic_headset, c[R.string.support]),
          ListMenuItem(R.id.nav_sysmessages, R.drawable.ic_warning2, c[R.string.system_messages]),
          ListMenuItem(R.id.nav_ficwriters_in_city, R.drawable.ic_location6, c[R.string.ficwriters_in_my_city])
      )
  )
}

/**
 * Takes time as epoch milliseconds. ProfilePresenter stores userPremium as seconds times 1000, so
 * a stored 1500000000000 arrives here already in milliseconds and is not scaled again.
 */
private fun date(time: Long): String {
  // SHORT style follows the device's default locale, so the same timestamp can render differently
  // on different devices.
  val formatter = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT)
  val calendar = Calendar.getInstance()
  calendar.timeInMillis = time
  return formatter.format(calendar.time)
}

/**
 * Lets c[R.string.x] stand for c.getString(R.string.x), keeping the menu table compact; it is
 * private to this file.
 */
private operator fun Context.get(@StringRes str: Int) = getString(str)
