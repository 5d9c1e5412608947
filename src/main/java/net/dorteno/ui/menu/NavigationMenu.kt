/*
 * Defines the drawer menu as one ordered, read-only list of 42 entries. Each section call takes a
 * Pair of a title string resource and a drawable, built with to, plus a menu item id; each header
 * call takes a title string and 0. Five sections come first with no header. Six headed groups
 * follow: fanfics, feedback, liked, requests, gifts and services, and profile settings, holding 5,
 * 4, 4, 5, 3 and 10 sections.
 */
package net.dorteno.ui.menu

import net.dorteno.R
import net.dorteno.ui.MenuSection
import net.dorteno.ui.header
import net.dorteno.ui.section

/**
 * Built once when the file's top-level properties are initialized, and shared by every reader.
 * List order is display order. Some rows use different ids from the main menu fragment's rows with
 * the same titles: festivals uses nav_my_festivals rather than nav_festivals, and support uses
 * nav_my_support rather than nav_support. Some icons repeat, such as ic_user for profile and
 * feeds, ic_plus_circle for adding a fanfic or a request, and ic_file_text for my fanfics and the
 * beta questionary, so an icon does not identify a row.
 */
val navigationMenu: List<MenuSection> = listOf(
    section(R.string.main to R.drawable.ic_home, R.id.nav_index),
    section(R.string.news to R.drawable.ic_bullhorn, R.id.nav_news),
    section(R.string.my_profile to R.drawable.ic_user, R.id.nav_my_profile),
    section(R.string.my_feeds to R.drawable.ic_user, R.id.nav_my_feeds),
    section(R.string.festivals to R.drawable.ic_bubble_smiley, R.id.nav_my_festivals),

    header(R.string.fanfics, 0),
    section(R.string.add_fanfic to R.drawable.ic_plus_circle, R.id.nav_add_fanfic),
    section(R.string.my_fanfics to R.drawable.ic_file_text, R.id.nav_my_fanfics),
    section(R.string.version_history to R.drawable.ic_history, R.id.nav_versions),
    section(R.string.viewed to R.drawable.ic_file_eye, R.id.nav_viewed),
    section(R.string.readed to R.drawable.ic_bookmark, R.id.nav_readed),

    header(R.string.feedback, 0),
    section(R.string.messages to R.drawable.ic_envelop3, R.id.nav_messaging),
    section(R.string.comments to R.drawable.ic_bubble4, R.id.nav_comments),
    section(R.string.fallows to R.drawable.ic_bubbles6, R.id.nav_fallows),
    section(R.string.typos to R.drawable.ic_spell_check, R.id.nav_typos),

    header(R.string.liked, 0),
    section(R.string.favourites_authors to R.drawable.ic_star_empty, R.id.nav_favourites),
    section(R.string.collections to R.drawable.ic_stack2, R.id.nav_collections),
    section(R.string.liked_fics to R.drawable.ic_thumbs_up, R.id.nav_liked),
    section(R.string.my_preferences to R.drawable.ic_theater, R.id.nav_parameters),

    header(R.string.requests, 0),
    section(R.string.add_request to R.drawable.ic_plus_circle, R.id.nav_add_request),
    section(R.string.my_requests to R.drawable.ic_lamp8, R.id.nav_my_requests),
    section(R.string.my_request_fics to R.drawable.ic_file_check, R.id.nav_my_requests_fanfics),
    section(R.string.liked_requests to R.drawable.ic_lamp7, R.id.nav_liked_requests),
    section(R.string.bookmarked_requests to R.drawable.ic_bookmark3, R.id.nav_bookmarked_requests),

    header(R.string.gifts_and_services, 0),
    section(R.string.my_gifts to R.drawable.ic_gift, R.id.nav_gifts),
    section(R.string.money_services to R.drawable.ic_coins, R.id.nav_money),
    section(R.string.premium_profile to R.drawable.ic_crown, R.id.nav_premium),

    header(R.string.profile_settings, 0),
    section(R.string.avatar to R.drawable.ic_user4, R.id.nav_avatar),
    section(R.string.profile_background to R.drawable.ic_gradient, R.id.nav_profile_background),
    section(R.string.tests to R.drawable.ic_spell_check2, R.id.nav_tests),
    section(R.string.beta_questionary to R.drawable.ic_file_text, R.id.nav_beta_questionary),
    section(R.string.personal_banner to R.drawable.ic_vcard, R.id.nav_link_to_profile),
    section(R.string.settings to R.drawable.ic_cog3, R.id.nav_personal_info),
    section(R.string.blacklist to R.drawable.ic_user_block2, R.id.nav_blacklist),
    section(R.string.support to R.drawable.ic_headset, R.id.nav_my_support),
    section(R.string.system_messages to R.drawable.ic_warning2, R.id.nav_sysmessages),
    section(R.string.ficwriters_in_my_city to R.drawable.ic_location6, R.id.nav_ficwriters_in_city)
)
