package tv.obvarex.app.ui.components

/**
 * Remembers the key of the card the user last focused and the key that is
 * waiting to get focus back.
 */
class FocusMemory {
    var key: String? = null
    /**
     * Filled from key by beginRestore; null means no card waits for focus.
     */
    var pending: String? = null

    /** Marks the last focused key for restore; true if there is one. */
    fun beginRestore(): Boolean = run { pending = key; pending != null }
}
