/*
 * Converts QualityOption objects to and from JSON objects with snake_case keys. Reading walks the
 * object once. It matches each key against a fixed option table, hands each value to a per-type
 * adapter, and records in a bit mask which defaultable properties appeared. If every such property
 * appeared, the primary constructor is called directly. Otherwise a constructor that fills in
 * defaults is found by reflection, cached across calls, and given the mask. Writing emits all six
 * keys in a fixed order.
 */
package tv.ixbenix.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class QualityOptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<QualityOption>() {

    /**
     * The position of each key here is the index selectName returns, so reordering these keys
     * means changing the when branches in fromJson to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "link_id", "quality_name", "size_in_mb", "url", "is_current", "is_mp4"
    )

    /**
     * Int::class.java is the primitive type, so a JSON null for link_id comes back as null and is
     * rejected below.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "linkId")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "qualityName")
    /**
     * The boxed type lets size_in_mb carry null, and that null is kept rather than rejected.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "sizeInMb")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isCurrent")

    /**
     * Caches the reflective lookup done in fromJson; concurrent first calls may each do the
     * lookup, which only repeats work.
     */
    @Volatile
    private var constructorRef: Constructor<QualityOption>? = null

    override fun fromJson(reader: JsonReader): QualityOption {
        var linkId: Int? = null
        var qualityName: String? = null
        var sizeInMb: Int? = null
        var isCurrent = false
        var isMp4 = false
        var url: String? = null
        // Bits of properties that have defaults are cleared once they were read
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> linkId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("linkId", "link_id", reader)
                1 -> qualityName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("qualityName", "quality_name", reader)
                2 -> {
                    sizeInMb = nullableIntAdapter.fromJson(reader)
                    // Bit 2 matches sizeInMb's constructor position. It is cleared even when the
                    // value read is null, because an explicit null still counts as a supplied
                    // value.
                    mask = mask and 4.inv()
                }
                3 -> url = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("url", "url", reader)
                4 -> {
                    isCurrent = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isCurrent", "is_current", reader)
                    // Bits 4 and 5 likewise match isCurrent and isMp4. Bits for linkId,
                    // qualityName and url are never cleared, because those three are required here
                    // and a missing one throws.
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    isMp4 = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isMp4", "is_mp4", reader)
                    mask = mask and 0x20.inv()
                }
                -1 -> {
                    // An unknown key needs both its name and its value consumed, so the reader
                    // lands on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing bits 2, 4 and 5 from -1 gives -1 - 4 - 16 - 32 = -53, so this branch runs only
        // when size_in_mb, is_current and is_mp4 were all present.
        if (mask == -53) {
            return QualityOption(
                linkId = linkId ?: throw Util.missingProperty("linkId", "link_id", reader),
                qualityName = qualityName ?: throw Util.missingProperty("qualityName", "quality_name", reader),
                sizeInMb = sizeInMb,
                url = url ?: throw Util.missingProperty("url", "url", reader),
                isCurrent = isCurrent,
                isMp4 = isMp4
            )
        }
        // Some properties are missing, so the synthetic constructor fills in their defaults
        val localConstructor: Constructor<QualityOption> = this.constructorRef
            ?: QualityOption::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaObjectType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Set mask bits tell the constructor which arguments to replace with defaults. For
        // example, a missing is_mp4 leaves the mask at -21 with bit 5 set, so the false passed for
        // it is ignored. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            linkId ?: throw Util.missingProperty("linkId", "link_id", reader),
            qualityName ?: throw Util.missingProperty("qualityName", "quality_name", reader),
            sizeInMb,
            url ?: throw Util.missingProperty("url", "url", reader),
            isCurrent,
            isMp4,
            mask,
            null
        )
    }

    /**
     * Passes a null sizeInMb to the nullable adapter rather than skipping its key, and uses the
     * same key order as the options table.
     */
    override fun toJson(writer: JsonWriter, value: QualityOption?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("link_id")
        intAdapter.toJson(writer, value.linkId)
        writer.name("quality_name")
        stringAdapter.toJson(writer, value.qualityName)
        writer.name("size_in_mb")
        nullableIntAdapter.toJson(writer, value.sizeInMb)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("is_current")
        booleanAdapter.toJson(writer, value.isCurrent)
        writer.name("is_mp4")
        booleanAdapter.toJson(writer, value.isMp4)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(QualityOption)"
}
