/*
 * Converts LinkData to and from JSON with Moshi, mapping the snake_case keys in options onto
 * LinkData's properties. fromJson reads one object and dispatches each key by its index in options
 * to a per-type delegate adapter. It clears one bit of mask0 for each key it sees. When every key
 * was present it calls the LinkData constructor directly; otherwise it calls the synthetic
 * defaults constructor through reflection, cached in constructorRef, so absent properties get
 * their declared defaults. toJson writes every property back under the same keys and in the same
 * order.
 */
package tv.ixbenix.app.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

public class LinkDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LinkData>() {
  /**
   * The position of a name in this list is what selectName returns, so it fixes both the when
   * branch and the mask bit for that key: "quality_name" is index 9, so it takes branch 9 and
   * clears bit 0x200. Reordering, adding or removing a name means changing fromJson's branches,
   * the reflective constructor signature and toJson together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("post_id", "link_id",
      "episode_id", "poster", "background", "name", "name_fa", "episode_number", "link",
      "quality_name", "subtitles", "size_in_mb", "type_id", "type_name_en", "type_name_fa",
      "type_category", "save_dir", "save_filename", "is_hardsub", "directory", "stream_link",
      "date", "preview_vtt", "available_qualities", "link_expires_at", "start_ms",
      "trailer_id")

  /**
   * Each delegate adapter is shared by every property of its type; the nullable ones hand an
   * explicit JSON null back as a Kotlin null value.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "postId")

  /**
   * Used for non-null String properties: a JSON null comes back as null here, and fromJson turns
   * that into an unexpectedNull error.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "image")

  private val listOfSubtitleAdapter: JsonAdapter<List<Subtitle>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Subtitle::class.java), emptySet(), "subtitles")

  /**
   * Uses the primitive boolean type, matching the primitive parameter in the reflective
   * constructor signature below.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!,
      emptySet(), "isHardsub")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "streamLink")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "date")

  private val nullableListOfQualityOptionAdapter: JsonAdapter<List<QualityOption>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, QualityOption::class.java),
      emptySet(), "availableQualities")

  /**
   * Filled on the first pass through the defaults path and reused afterwards; if two threads race,
   * both look up the same constructor, so whichever write lands last is equivalent.
   */
  @Volatile
  private var constructorRef: Constructor<LinkData>? = null

  /**
   * Fixed label; the capacity of 30 is exactly the length of "GeneratedJsonAdapter(LinkData)".
   */
  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("LinkData").append(')') }

  /**
   * Reads exactly one JSON object. A repeated key overwrites the earlier value, and a property
   * counts as present once its key has appeared at least once.
   */
  public override fun fromJson(reader: JsonReader): LinkData {
    var postId: Int? = null
    var linkId: Int? = null
    var episodeId: Int? = null
    var image: String? = null
    var background: String? = null
    var name: String? = null
    var nameFa: String? = null
    var episodeNumber: Int? = null
    var url: String? = null
    var quality: String? = null
    var subtitles: List<Subtitle>? = null
    var size: Int? = null
    var typeId: Int? = null
    var typeNameEn: String? = null
    var typeNameFa: String? = null
    var typeCategory: String? = null
    var saveDir: String? = null
    var saveFilename: String? = null
    // Starts as false rather than null because the reflective constructor takes a primitive
    // boolean, and newInstance cannot unbox null into it; when is_hardsub is missing, its mask bit
    // stays set and the constructor ignores this placeholder in favour of its own default.
    var isHardsub: Boolean? = false
    var directory: String? = null
    var streamLink: String? = null
    var date: Long? = null
    var previewVtt: String? = null
    var availableQualities: List<QualityOption>? = null
    var linkExpiresAt: Long? = null
    var startMs: Long? = null
    var trailerId: Int? = null
    // Starts with all 32 bits set, and each parsed key clears its own bit, so any bit still set
    // afterwards marks an absent property; bits 27 to 31 are never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 for a name not in the list.
      when (reader.selectName(options)) {
        -1 -> {
          // Both calls are needed: skipName consumes the unknown key and skipValue its whole
          // value, including nested objects or arrays, so the reader stops at the next key and
          // extra fields do not fail parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // Nullable properties keep an explicit JSON null and still clear their bit, so a null
          // sent in the JSON replaces any constructor default.
          postId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000001.inv()
        }
        1 -> {
          linkId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          episodeId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          // A JSON null for a non-null property throws, naming both the Kotlin property and the
          // JSON key (here image and poster), rather than being treated as absent.
          image = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("image",
              "poster", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          background = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("background",
              "background", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          nameFa = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nameFa",
              "name_fa", reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          episodeNumber = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "link",
              reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          quality = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quality",
              "quality_name", reader)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          // The subtitles list is non-null, so a JSON null list throws, but an empty array is
          // accepted as an empty list.
          subtitles = listOfSubtitleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subtitles",
              "subtitles", reader)
          mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
          size = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
          typeId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00001000.inv()
        }
        13 -> {
          typeNameEn = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeNameEn",
              "type_name_en", reader)
          mask0 = mask0 and 0x00002000.inv()
        }
        14 -> {
          typeNameFa = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeNameFa",
              "type_name_fa", reader)
          mask0 = mask0 and 0x00004000.inv()
        }
        15 -> {
          typeCategory = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("typeCategory",
              "type_category", reader)
          mask0 = mask0 and 0x00008000.inv()
        }
        16 -> {
          saveDir = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("saveDir",
              "save_dir", reader)
          mask0 = mask0 and 0x00010000.inv()
        }
        17 -> {
          saveFilename = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("saveFilename",
              "save_filename", reader)
          mask0 = mask0 and 0x00020000.inv()
        }
        18 -> {
          // A JSON null throws here too, so the Boolean? variable only ever holds true or false.
          isHardsub = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isHardsub",
              "is_hardsub", reader)
          mask0 = mask0 and 0x00040000.inv()
        }
        19 -> {
          directory = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("directory",
              "directory", reader)
          mask0 = mask0 and 0x00080000.inv()
        }
        20 -> {
          streamLink = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00100000.inv()
        }
        21 -> {
          date = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x00200000.inv()
        }
        22 -> {
          previewVtt = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00400000.inv()
        }
        23 -> {
          availableQualities = nullableListOfQualityOptionAdapter.fromJson(reader)
          mask0 = mask0 and 0x00800000.inv()
        }
        24 -> {
          linkExpiresAt = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x01000000.inv()
        }
        25 -> {
          startMs = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x02000000.inv()
        }
        26 -> {
          trailerId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x04000000.inv()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0x07ffffff.inv() is 0xF8000000, which is true only when all 27 low bits were cleared,
    // meaning every key in options appeared. Example: JSON lacking only "date" leaves bit 21 set,
    // so mask0 is 0xF8200000 and the reflective branch runs.
    if (mask0 == 0x07ffffff.inv()) {
      // The non-null casts cannot fail here, because a cleared bit for a non-null property means
      // its branch either assigned a non-null value or threw.
      return LinkData(
        postId = postId,
        linkId = linkId,
        episodeId = episodeId,
        image = image as String,
        background = background as String,
        name = name as String,
        nameFa = nameFa as String,
        episodeNumber = episodeNumber,
        url = url as String,
        quality = quality as String,
        subtitles = subtitles as List<Subtitle>,
        size = size,
        typeId = typeId,
        typeNameEn = typeNameEn as String,
        typeNameFa = typeNameFa as String,
        typeCategory = typeCategory as String,
        saveDir = saveDir as String,
        saveFilename = saveFilename as String,
        isHardsub = isHardsub as Boolean,
        directory = directory as String,
        streamLink = streamLink,
        date = date,
        previewVtt = previewVtt,
        availableQualities = availableQualities,
        linkExpiresAt = linkExpiresAt,
        startMs = startMs,
        trailerId = trailerId
      )
    } else {
      // Looks up LinkData's synthetic constructor: the 27 property types in declaration order,
      // then an Int bitmask of defaulted parameters, then the DEFAULT_CONSTRUCTOR_MARKER type. If
      // these types do not match LinkData exactly, getDeclaredConstructor throws
      // NoSuchMethodException.
      val localConstructor = this.constructorRef ?:
          LinkData::class.java.getDeclaredConstructor(Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
          String::class.java, String::class.java, List::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType!!, String::class.java, String::class.java,
          Long::class.javaObjectType, String::class.java, List::class.java, Long::class.javaObjectType,
          Long::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType!!,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Caches the constructor so later calls skip the reflective lookup.
        this.constructorRef = it }
      // Passes mask0 as the defaults bitmask and null as the marker. For every set bit, the
      // constructor ignores the null or placeholder passed in and computes that property's default
      // instead.
      return localConstructor.newInstance(
          postId,
          linkId,
          episodeId,
          image,
          background,
          name,
          nameFa,
          episodeNumber,
          url,
          quality,
          subtitles,
          size,
          typeId,
          typeNameEn,
          typeNameFa,
          typeCategory,
          saveDir,
          saveFilename,
          isHardsub,
          directory,
          streamLink,
          date,
          previewVtt,
          availableQualities,
          linkExpiresAt,
          startMs,
          trailerId,
          mask0,
          null
      )
    }
  }

  /**
   * A null LinkData is rejected rather than written as JSON null, so callers that need null
   * support have to wrap this adapter with nullSafe().
   */
  public override fun toJson(writer: JsonWriter, `value`: LinkData?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Writes every property in options order under the keys fromJson accepts, for example image
    // under "poster", url under "link" and size under "size_in_mb".
    writer.beginObject()
    writer.name("post_id")
    nullableIntAdapter.toJson(writer, `value`.postId)
    writer.name("link_id")
    nullableIntAdapter.toJson(writer, `value`.linkId)
    writer.name("episode_id")
    nullableIntAdapter.toJson(writer, `value`.episodeId)
    writer.name("poster")
    stringAdapter.toJson(writer, `value`.image)
    writer.name("background")
    stringAdapter.toJson(writer, `value`.background)
    writer.name("name")
    stringAdapter.toJson(writer, `value`.name)
    writer.name("name_fa")
    stringAdapter.toJson(writer, `value`.nameFa)
    writer.name("episode_number")
    nullableIntAdapter.toJson(writer, `value`.episodeNumber)
    writer.name("link")
    stringAdapter.toJson(writer, `value`.url)
    writer.name("quality_name")
    stringAdapter.toJson(writer, `value`.quality)
    writer.name("subtitles")
    listOfSubtitleAdapter.toJson(writer, `value`.subtitles)
    writer.name("size_in_mb")
    nullableIntAdapter.toJson(writer, `value`.size)
    writer.name("type_id")
    nullableIntAdapter.toJson(writer, `value`.typeId)
    writer.name("type_name_en")
    stringAdapter.toJson(writer, `value`.typeNameEn)
    writer.name("type_name_fa")
    stringAdapter.toJson(writer, `value`.typeNameFa)
    writer.name("type_category")
    stringAdapter.toJson(writer, `value`.typeCategory)
    writer.name("save_dir")
    stringAdapter.toJson(writer, `value`.saveDir)
    writer.name("save_filename")
    stringAdapter.toJson(writer, `value`.saveFilename)
    writer.name("is_hardsub")
    // Writes the primitive Boolean through the same booleanAdapter that fromJson uses.
    booleanAdapter.toJson(writer, `value`.isHardsub)
    writer.name("directory")
    stringAdapter.toJson(writer, `value`.directory)
    writer.name("stream_link")
    nullableStringAdapter.toJson(writer, `value`.streamLink)
    writer.name("date")
    nullableLongAdapter.toJson(writer, `value`.date)
    writer.name("preview_vtt")
    nullableStringAdapter.toJson(writer, `value`.previewVtt)
    writer.name("available_qualities")
    nullableListOfQualityOptionAdapter.toJson(writer, `value`.availableQualities)
    writer.name("link_expires_at")
    nullableLongAdapter.toJson(writer, `value`.linkExpiresAt)
    writer.name("start_ms")
    nullableLongAdapter.toJson(writer, `value`.startMs)
    writer.name("trailer_id")
    // Nullable properties pass null to their adapter, and Moshi's JsonWriter drops such name/null
    // pairs unless serializeNulls is enabled.
    nullableIntAdapter.toJson(writer, `value`.trailerId)
    writer.endObject()
  }
}
