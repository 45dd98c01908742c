/*
 * Models a title's info response in which relations stays raw JSON; relatedTitles turns it into
 * RelatedTitle items on demand, reading each field through firstString.
 */
package tv.obvarex.app.data.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject

data class PostInfoResponse(
    val episode_to_profile: Boolean?,
    val episode_to_popup: Boolean?,
    val details: PostDetails?,
    val casts: Casts?,
    val episodes: List<Episode>?,
    val continue_episode: Int? = null,
    val relations: JsonElement? = null,
) {
    /** ایمن: اگر relations لیست بود، عناوین مرتبط را برمی‌گرداند */
    fun relatedTitles(): List<RelatedTitle> {
        // Any exception raised while reading the JSON yields an empty list instead of propagating.
        return runCatching {
            // Null or any non-array value returns an empty list at once.
            val arr = relations?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
            arr.mapNotNull { el ->
                val obj = el.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                // Entries without a non-blank slug are dropped; the other fields may stay null.
                val slug = firstString(obj, "slug") ?: return@mapNotNull null
                RelatedTitle(
                    firstString(obj, "name_fa", "name", "title"),
                    firstString(obj, "poster", "big_poster"),
                    slug,
                    firstString(obj, "relation_type_fa"),
                )
            }
        }.getOrDefault(emptyList())
    }

    /**
     * Returns the first non-blank primitive among keys, in order: if name_fa is blank and name is
     * set, name's value wins.
     */
    private fun firstString(obj: JsonObject, vararg keys: String): String? {
        for (k in keys) {
            val v = obj.get(k)
            if (v != null && v.isJsonPrimitive) {
                val s = v.asString
                if (!s.isNullOrBlank()) return s
            }
        }
        return null
    }
}
