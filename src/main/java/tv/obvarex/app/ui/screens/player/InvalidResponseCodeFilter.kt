/*
 * Matches only Media3 HttpDataSource.InvalidResponseCodeException values; null or anything else
 * gives false.
 */
package tv.obvarex.app.ui.screens.player

import androidx.media3.datasource.HttpDataSource

object InvalidResponseCodeFilter : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean =
        value is HttpDataSource.InvalidResponseCodeException
}
