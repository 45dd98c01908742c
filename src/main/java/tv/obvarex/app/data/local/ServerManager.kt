package tv.obvarex.app.data.local

import android.content.Context
import android.content.SharedPreferences
import tv.obvarex.app.data.model.Region

class ServerManager(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * A stored name that no longer matches a Region reads as unset instead of throwing.
     */
    fun getRegion(): Region? =
        prefs.getString(KEY_REGION, null)?.let { stored ->
            runCatching { Region.valueOf(stored) }.getOrNull()
        }

    /** Falls back to EU when no valid region is stored. */
    fun currentRegion(): Region = getRegion() ?: Region.EU

    /**
     * True only for a stored valid region. The EU fallback does not count as selected.
     */
    fun isSelected(): Boolean = getRegion() != null

    fun setRegion(region: Region) {
        prefs.edit().putString(KEY_REGION, region.name).apply()
    }

    /**
     * Removes only the region. The IR host and pinned IP stay stored.
     */
    fun clear() {
        prefs.edit().remove(KEY_REGION).apply()
    }

    /** The stored IR host, or null when unset or blank. */
    fun getIrHost(): String? = prefs.getString(KEY_IR_HOST, null)?.takeIf { it.isNotBlank() }

    /**
     * A blank host is stored but reads back as null.
     */
    fun setIrHost(host: String) {
        prefs.edit().putString(KEY_IR_HOST, host).apply()
    }

    /** The stored pinned IP for the IR host, or null when unset or blank. */
    fun getIrPinnedIp(): String? = prefs.getString(KEY_IR_PINNED_IP, null)?.takeIf { it.isNotBlank() }

    fun setIrPinnedIp(ip: String) {
        prefs.edit().putString(KEY_IR_PINNED_IP, ip).apply()
    }

    companion object {
        private const val PREFS_NAME = "ixbenix_tv_prefs"
        private const val KEY_REGION = "selected_region"
        private const val KEY_IR_HOST = "ir_resolved_host"
        private const val KEY_IR_PINNED_IP = "ir_pinned_ip"
    }
}
