package tv.obvarex.app.ui.screens.archive

/** Archive filter option: a display label and its type id. */
internal data class TypeFilter(val label: String, val typeId: Int)
