/*
 * Defines each navigation route as a sealed object with a route pattern. Brace placeholders in the
 * pattern name the route's arguments, and each routed screen's ARG_ constants must match those
 * names. Objects that take arguments also have a create function that fills the pattern with
 * concrete values for navigation calls.
 */
package tv.obvarex.app.navigation

import android.net.Uri

sealed class Screen(val route: String) {

    data object Splash : Screen("splash")
    data object Login : Screen("login")
    data object Home : Screen("home")
    data object Search : Screen("search")
    data object Profile : Screen("profile")

    data object ServerSelect : Screen("server_select")

    data object Detail : Screen("detail/{slug}") {
        const val ARG_SLUG = "slug"
        /**
         * The slug is URI-encoded so that a slash or space in it stays inside the single {slug}
         * path segment.
         */
        fun create(slug: String): String =
            "detail/${Uri.encode(slug)}"
    }

    data object Watch : Screen("watch/{slug}/{episode}") {
        const val ARG_SLUG = "slug"
        const val ARG_EPISODE = "episode"
        fun create(slug: String, episode: Int): String =
            "watch/${Uri.encode(slug)}/${episode}"
    }

    /** Archive browse. */
    data object Archive : Screen(
        "archive?typeId={typeId}&mediaType={mediaType}&genres={genres}&title={title}"
    ) {
        const val ARG_TYPE_ID = "typeId"
        const val ARG_MEDIA_TYPE = "mediaType"
        const val ARG_GENRES = "genres"
        const val ARG_TITLE = "title"
        /**
         * Null arguments become empty strings. For example, create() gives
         * "archive?typeId=&mediaType=&genres=&title=". Only title is URI-encoded; genres and
         * mediaType are inserted as given.
         */
        fun create(typeId: Int? = null, mediaType: String? = null, genres: String? = null, title: String? = null): String =
            "archive?$ARG_TYPE_ID=${typeId ?: ""}&$ARG_MEDIA_TYPE=${mediaType ?: ""}&$ARG_GENRES=${genres ?: ""}&$ARG_TITLE=${Uri.encode(title ?: "")}"
    }

    data object Trailer : Screen("trailer/{trailerId}") {
        const val ARG_TRAILER_ID = "trailerId"
        fun create(trailerId: Long): String = "trailer/$trailerId"
    }
}
