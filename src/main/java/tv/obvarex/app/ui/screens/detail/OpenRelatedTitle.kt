/*
 * Calls onOpenRelated with the slug text after its last "/posts/", with outer slashes trimmed; if
 * that marker is absent, the whole slug is used.
 */
package tv.obvarex.app.ui.screens.detail

import tv.obvarex.app.data.model.RelatedTitle

internal class OpenRelatedTitle(
    private val onOpenRelated: (String) -> Unit,
    private val r: RelatedTitle
) : () -> Unit {
    override fun invoke() {
        onOpenRelated(
            r.slug.substringAfterLast("/posts/").trim('/')
        )
    }
}
