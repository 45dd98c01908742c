/*
 * Reads and writes Subtitle as a JSON object with "link" and "translator" keys, passing both
 * values through one shared string adapter. Missing keys get defaults here, so no reflective
 * constructor is needed.
 */
package tv.ixbenix.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubtitleJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Subtitle>() {

    /**
     * Index 0 is link and index 1 is translator; fromJson's branches depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("link", "translator")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "link")

    override fun fromJson(reader: JsonReader): Subtitle {
        var link: String? = null
        var translator: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null aborts parsing with an error naming both the property and
                // the key, unlike a missing key, which falls back to a default.
                0 -> link = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("link", "link", reader)
                1 -> translator = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("translator", "translator", reader)
                -1 -> {
                    // Both the name and the value of an unknown key must be consumed to keep the
                    // reader aligned.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These fallbacks repeat the defaults declared on Subtitle itself.
        return Subtitle(
            link = link ?: "",
            translator = translator ?: ""
        )
    }

    override fun toJson(writer: JsonWriter, value: Subtitle?) {
        // This adapter cannot write a null Subtitle itself, so it fails instead.
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("link")
        stringAdapter.toJson(writer, value.link)
        writer.name("translator")
        stringAdapter.toJson(writer, value.translator)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Subtitle)"
}
