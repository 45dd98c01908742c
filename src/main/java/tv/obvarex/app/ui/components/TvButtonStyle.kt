package tv.obvarex.app.ui.components

/**
 * Shared TV button visual styles used by primary/glass/danger actions.
 */
enum class TvButtonStyle {
    Primary,
    Glass,
    Danger,
}
