/*
 * Turns navigation section ids and site paths into the screens that show them, and sends each link
 * into the app, into a download or out to the browser. getFragment maps a section id to a
 * fragment, mostly a web view of a site path, and sends any id outside the open set to sign-in
 * while the user is signed out. openSection and openUrl act directly on MainActivity when called
 * from it. From any other activity they start MainActivity with a "section" extra or with the URL
 * as intent data. sectionOf lets openUrl reuse a native section for a few exact paths.
 */
package net.dorteno.ui

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog

import net.dorteno.BuildConfig
import net.dorteno.DownloadService
import net.dorteno.DortenoApp
import net.dorteno.R
import net.dorteno.setMessageWithCheckbox
import net.dorteno.toast
import net.dorteno.ui.auth.SignInFragment
import net.dorteno.ui.menu.MainMenuFragment
import net.dorteno.ui.notifications.NotificationsFragment
import net.dorteno.ui.profile.ProfileFragment
import net.dorteno.ui.settings.SettingsFragment
import net.dorteno.ui.web.WebViewFragment
import net.dorteno.utils.IntentHelper
import net.dorteno.utils.PermissionUtil

object NavigationHelper {

    /**
     * Returned by sectionOf when a path has no section of its own; openUrl tests for it to decide
     * whether to load the path itself instead of opening a section.
     */
    const val SECTION_UNDEFINED = 0

    /**
     * Only exact strings match, so a query string or a trailing slash, as in "/home/news/", gives
     * SECTION_UNDEFINED. Both "/login" and "/register" lead to the sign-in section.
     */
    private fun sectionOf(url: String) = when (url) {
        "/find" -> R.id.nav_find
        "/home/feeds" -> R.id.nav_my_feeds
        "/home/messaging" -> R.id.nav_messaging
        "/home/news" -> R.id.nav_news
        "/home/favourites" -> R.id.nav_favourites
        "/login", "/register" -> R.id.nav_authorize
        else -> SECTION_UNDEFINED
    }

    /**
     * Ids in the outer when open whatever the login state. Any other id, even one matched by no
     * branch, yields SignInFragment while signed out. It yields null only for a signed-in user
     * with an id matched by no branch. For example, -1 gives sign-in to a guest but null to a
     * member.
     */
    fun getFragment(section: Int): Fragment? {
        val graph = DortenoApp.graph
        val dataStorage = graph.dataStorage
        return when (section) {
        // Общее выпадающее меню
            R.id.nav_mainmenu -> MainMenuFragment()
        // Основные разделы
            R.id.nav_index -> WebViewFragment.url("/")
            R.id.nav_fanfics -> WebViewFragment.url("/fanfiction")
            R.id.nav_requests -> WebViewFragment.url("/requests")
            R.id.nav_authors -> WebViewFragment.url("/authors")
            R.id.nav_festivals -> WebViewFragment.url("/festivals")
            R.id.nav_popular -> WebViewFragment.url("/popular")

          // Вторичные разделы
            R.id.nav_rules -> WebViewFragment.url("/rules")
            R.id.nav_betas -> WebViewFragment.url("/betas")
            R.id.nav_faq -> WebViewFragment.url("/faq")
            R.id.nav_find -> WebViewFragment.url("/find")
            R.id.nav_sitenews -> WebViewFragment.url("/sitenews")
            R.id.nav_app_settings -> SettingsFragment()

            R.id.nav_authorize -> SignInFragment()
            else -> when {
                // Reached only after the open ids fail to match, so public pages never depend on
                // the login state.
                !dataStorage.isAuthorized() -> SignInFragment()
                // Разделы, требующие авторизации
                else -> when (section) {
                    R.id.nav_support -> WebViewFragment.url("/support")
                    R.id.nav_sysmessages -> WebViewFragment.url("/sysmessages")
                // Работа с аккаунтами
                    R.id.nav_profile_menu -> ProfileFragment()
                    R.id.nav_avatar -> WebViewFragment.url("/home/avatar")
                    R.id.nav_link_to_profile -> WebViewFragment.url("/home/link_to_profile")
                    R.id.nav_profile_background -> WebViewFragment.url("/home/profile_background")
                    R.id.nav_premium -> WebViewFragment.url("/home/premium")
                    R.id.nav_versions -> WebViewFragment.url("/home/versions")
                    R.id.nav_money -> WebViewFragment.url("/home/money")
                    // The stored userId is put into the path as it is, so a userId of 42 gives
                    // "/authors/42" and "/authors/42/presents".
                    R.id.nav_my_profile -> WebViewFragment.url("/authors/${dataStorage.userId}")
                    R.id.nav_gifts -> WebViewFragment.url("/authors/${dataStorage.userId}/presents")
                    R.id.nav_my_requests -> WebViewFragment.url("/home/my_requests")
                    R.id.nav_personal_info -> WebViewFragment.url("/home/personal_info")
                    R.id.nav_ficwriters_in_city -> WebViewFragment.url("/home/ficwriters_in_city")
                    R.id.nav_notifications -> NotificationsFragment()
                    R.id.nav_messaging -> WebViewFragment.url("/home/messaging")
                    R.id.nav_blacklist -> WebViewFragment.url("/home/blacklist")
                    R.id.nav_my_support -> WebViewFragment.url("/home/support")
                // мои фанфики
                    R.id.nav_my_fanfics -> WebViewFragment.url("/home/myfics")
                    R.id.nav_beta_questionary -> WebViewFragment.url("/home/beta_questionary/show")
                    R.id.nav_add_fanfic -> WebViewFragment.url("/home/addfic")
                    R.id.nav_collections -> WebViewFragment.url("/home/collections")
                    R.id.nav_bookmarked_requests -> WebViewFragment.url("/home/bookmarked_requests")
                    R.id.nav_typos -> WebViewFragment.url("/home/typos")
                    R.id.nav_liked_requests -> WebViewFragment.url("/home/liked_requests")
                    R.id.nav_my_requests_fanfics -> WebViewFragment.url("/home/my_requests_fanfics")
                    R.id.nav_my_festivals -> WebViewFragment.url("/home/festivals")
                    R.id.nav_tests -> WebViewFragment.url("/home/tests")

                  // Подписки
                    R.id.nav_fallows -> WebViewFragment.url("/home/fallows")
                    R.id.nav_my_feeds -> WebViewFragment.url("/home/feeds")
                    R.id.nav_news -> WebViewFragment.url("/home/news")

                  // Понравившееся
                    R.id.nav_favourites -> WebViewFragment.url("/home/favourites")
                    R.id.nav_liked -> WebViewFragment.url("/home/liked_fanfics")
                    R.id.nav_viewed -> WebViewFragment.url("/home/visitedList")
                    R.id.nav_readed -> WebViewFragment.url("/home/readedList")

                  // Хочу добавить запрос
                    R.id.nav_add_request -> WebViewFragment.url("/requests/add")
                    R.id.nav_comments -> WebViewFragment.url("/home/comments")
                    R.id.nav_parameters -> WebViewFragment.url("/home/preferences/parameters")
                    else -> null
                }
            }
        }
    }

    /**
     * Returns false for a null activity. From MainActivity it returns whatever that activity's
     * openSection reports. From any other activity it starts MainActivity with the id under
     * "section" and returns true without checking that the id is known.
     */
    fun openSection(activity: Activity?, section: Int): Boolean {
        activity ?: return false
        return when (activity) {
            is MainActivity -> activity.openSection(section)
            else -> {
                activity.startActivity(Intent(activity, MainActivity::class.java)
                        .putExtra("section", section))
                true
            }
        }
    }

    /**
     * Returns false for a null activity or a missing storage permission on a download, and true in
     * every other case, including when the link is handed to the browser.
     */
    fun openUrl(activity: Activity?, url: String): Boolean {
        activity ?: return false
        // Relative paths and URLs whose host is the site domain stay in the app. Everything else goes
        // to the external browser.
        if (!url.startsWith('/') && Uri.parse(url).authority != BuildConfig.API_DOMAIN) {
            IntentHelper(activity).openInBrowser(url)
            return true
        }
        val uri = when {
            // Absolute links on the site domain keep only the text after the first occurrence of
            // the domain, e.g. scheme, domain and "/home/news" become "/home/news". Relative paths
            // pass through unchanged.
            url.startsWith("http") -> url.substringAfter(BuildConfig.API_DOMAIN)
            else -> url
        }
        // Downloads are caught before the section lookup. DownloadService gets the original url,
        // not the trimmed path.
        if (uri.startsWith("/fanfic_download/")) {
            // Without write permission the user sees a toast and nothing is downloaded.
            if (!PermissionUtil.checkStorageWritePermission(activity)) {
                activity.toast(R.string.permission_required)
                return false
            }
            val graph = DortenoApp.graph
            // The callback stores the inverse of the flag it receives, so a true from the "don't
            // ask" option turns confirmation off and later downloads start at once.
            if (graph.appSettings.confirmDownloads) {
                AlertDialog.Builder(activity).setMessageWithCheckbox(
                        R.string.download_fic_confirm,
                        R.string.dont_ask,
                        { DortenoApp.graph.appSettings.confirmDownloads = !it })
                        .setPositiveButton(R.string.download) { _, _ ->
                            DownloadService.start(activity, url) }
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show()
            } else DownloadService.start(activity, url)
            // True is returned as soon as the dialog is shown, before the user picks a button.
            return true
        }
        val sectionId = sectionOf(uri)
        // MainActivity opens a known path as its native section and loads any other path as a URL.
        when (activity) {
            is MainActivity ->
                if (sectionId == SECTION_UNDEFINED) activity.openUrl(uri)
                else activity.openSection(sectionId)
            else -> {
                val intent = Intent(activity, MainActivity::class.java)
                // The intent carries the original url, not the trimmed path, so MainActivity
                // receives the full link.
                if (sectionId == SECTION_UNDEFINED) intent.data = Uri.parse(url)
                else intent.putExtra("section", sectionId)
                activity.startActivity(intent)
            }
        }
        return true
    }
}
