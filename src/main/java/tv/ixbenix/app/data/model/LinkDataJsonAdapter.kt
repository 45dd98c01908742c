package tv.ixbenix.app.data.model

import J6.B_2

import java.lang.reflect.Constructor

import w6.D_2
import w6.I_2
import w6.k_2
import w6.o_2
import w6.q_2
import w6.w_2

import x6.f_2

public class LinkDataJsonAdapter(
  moshi: D_2,
) : k_2<LinkData>() {
  /**
   * A key's index in this list is both its branch number in fromJson and its bit in mask0, so
   * reordering or inserting keys means renumbering both.
   */
  private val options: o_2 = o_2.a("post_id", "link_id",
      "episode_id", "poster", "background", "name", "name_fa", "episode_number", "link",
      "quality_name", "subtitles", "size_in_mb", "type_id", "type_name_en", "type_name_fa",
      "type_category", "save_dir", "save_filename", "is_hardsub", "directory", "stream_link",
      "date", "preview_vtt", "available_qualities", "link_expires_at", "start_ms",
      "trailer_id")

  private val nullableIntAdapter: k_2<Int?> = moshi.b(Int::class.javaObjectType,
      B_2.O, "postId")

  private val stringAdapter: k_2<String> = moshi.b(String::class.java,
      B_2.O, "image")

  private val listOfSubtitleAdapter: k_2<List<Subtitle>> = moshi.b(I_2.f(List::class.java,
      Subtitle::class.java), B_2.O, "subtitles")

  private val booleanAdapter: k_2<Boolean> = moshi.b(Boolean::class.javaPrimitiveType!!,
      B_2.O, "isHardsub")

  private val nullableStringAdapter: k_2<String?> = moshi.b(String::class.java,
      B_2.O, "streamLink")

  private val nullableLongAdapter: k_2<Long?> = moshi.b(Long::class.javaObjectType,
      B_2.O, "date")

  private val nullableListOfQualityOptionAdapter: k_2<List<QualityOption>?> =
      moshi.b(I_2.f(List::class.java, QualityOption::class.java),
      B_2.O, "availableQualities")

  /**
   * Cached reflective constructor. Two threads may both look it up, but either result is
   * equivalent, so a lost write only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<LinkData>? = null

  /**
   * Capacity 30 fits the result exactly: 21 characters for "GeneratedJsonAdapter(", 8 for
   * "LinkData" and 1 for ")".
   */
  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("LinkData").append(')') }

  public override fun fromJson(reader: q_2): LinkData {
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
    // Placeholder, not a default. The matching constructor parameter is a primitive boolean, so
    // reflection cannot take null here. When the key is absent its mask bit stays set and the
    // class default is used instead.
    var isHardsub: Boolean? = false
    var directory: String? = null
    var streamLink: String? = null
    var date: Long? = null
    var previewVtt: String? = null
    var availableQualities: List<QualityOption>? = null
    var linkExpiresAt: Long? = null
    var startMs: Long? = null
    var trailerId: Int? = null
    // All bits set means no key has been seen yet. Bit n is cleared when the key at options index
    // n is read; bits 27 to 31 are never cleared.
    var mask0 = -1
    reader.i()
    while (reader.u()) {
      // Index -1 covers keys not listed in options. No field is assigned and no bit is cleared.
      when (reader.X(options)) {
        -1 -> {
          reader.b0()
          reader.c0()
        }
        0 -> {
          // The bit is cleared even for an explicit JSON null. A null therefore overrides the
          // constructor default, while an absent key keeps it.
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
          // A null for a required field throws, naming both the Kotlin property and the JSON key.
          // Every non-null field below follows this rule.
          image = stringAdapter.fromJson(reader) ?: throw f_2.l("image",
              "poster", reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          background = stringAdapter.fromJson(reader) ?: throw f_2.l("background",
              "background", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          name = stringAdapter.fromJson(reader) ?: throw f_2.l("name", "name",
              reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          nameFa = stringAdapter.fromJson(reader) ?: throw f_2.l("nameFa",
              "name_fa", reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          episodeNumber = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          url = stringAdapter.fromJson(reader) ?: throw f_2.l("url", "link",
              reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        9 -> {
          quality = stringAdapter.fromJson(reader) ?: throw f_2.l("quality",
              "quality_name", reader)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          subtitles = listOfSubtitleAdapter.fromJson(reader) ?: throw f_2.l("subtitles",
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
          typeNameEn = stringAdapter.fromJson(reader) ?: throw f_2.l("typeNameEn",
              "type_name_en", reader)
          mask0 = mask0 and 0x00002000.inv()
        }
        14 -> {
          typeNameFa = stringAdapter.fromJson(reader) ?: throw f_2.l("typeNameFa",
              "type_name_fa", reader)
          mask0 = mask0 and 0x00004000.inv()
        }
        15 -> {
          typeCategory = stringAdapter.fromJson(reader) ?: throw f_2.l("typeCategory",
              "type_category", reader)
          mask0 = mask0 and 0x00008000.inv()
        }
        16 -> {
          saveDir = stringAdapter.fromJson(reader) ?: throw f_2.l("saveDir",
              "save_dir", reader)
          mask0 = mask0 and 0x00010000.inv()
        }
        17 -> {
          saveFilename = stringAdapter.fromJson(reader) ?: throw f_2.l("saveFilename",
              "save_filename", reader)
          mask0 = mask0 and 0x00020000.inv()
        }
        18 -> {
          isHardsub = booleanAdapter.fromJson(reader) ?: throw f_2.l("isHardsub",
              "is_hardsub", reader)
          mask0 = mask0 and 0x00040000.inv()
        }
        19 -> {
          directory = stringAdapter.fromJson(reader) ?: throw f_2.l("directory",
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
    reader.n()
    // All 27 keys were present, so no defaults are needed and the primary constructor is called
    // directly. The casts cannot fail, because a required field's bit is cleared only after a
    // non-null read.
    if (mask0 == 0x07ffffff.inv()) {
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
      // Some key was missing, so the defaults constructor is used: the 27 fields, then an int
      // mask, then a trailing marker parameter. For example, with only "poster" absent, bit 3
      // stays set and mask0 is 0xF8000008 (-1 with bits 0 to 26 cleared except bit 3).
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
          f_2.c).also {
        this.constructorRef = it }
      // Argument order must match the parameter types above; the final null fills the marker
      // parameter.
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
   * A null value is rejected rather than written as JSON null. Nullable callers must wrap this
   * adapter, as the message says.
   */
  public override fun toJson(writer: w_2, `value`: LinkData?) {
    if (`value` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.i()
    // Keys use the same JSON names as options, so fromJson maps each one back to its field.
    writer.x("post_id")
    nullableIntAdapter.toJson(writer, `value`.postId)
    writer.x("link_id")
    nullableIntAdapter.toJson(writer, `value`.linkId)
    writer.x("episode_id")
    nullableIntAdapter.toJson(writer, `value`.episodeId)
    writer.x("poster")
    stringAdapter.toJson(writer, `value`.image)
    writer.x("background")
    stringAdapter.toJson(writer, `value`.background)
    writer.x("name")
    stringAdapter.toJson(writer, `value`.name)
    writer.x("name_fa")
    stringAdapter.toJson(writer, `value`.nameFa)
    writer.x("episode_number")
    nullableIntAdapter.toJson(writer, `value`.episodeNumber)
    writer.x("link")
    stringAdapter.toJson(writer, `value`.url)
    writer.x("quality_name")
    stringAdapter.toJson(writer, `value`.quality)
    writer.x("subtitles")
    listOfSubtitleAdapter.toJson(writer, `value`.subtitles)
    writer.x("size_in_mb")
    nullableIntAdapter.toJson(writer, `value`.size)
    writer.x("type_id")
    nullableIntAdapter.toJson(writer, `value`.typeId)
    writer.x("type_name_en")
    stringAdapter.toJson(writer, `value`.typeNameEn)
    writer.x("type_name_fa")
    stringAdapter.toJson(writer, `value`.typeNameFa)
    writer.x("type_category")
    stringAdapter.toJson(writer, `value`.typeCategory)
    writer.x("save_dir")
    stringAdapter.toJson(writer, `value`.saveDir)
    writer.x("save_filename")
    stringAdapter.toJson(writer, `value`.saveFilename)
    writer.x("is_hardsub")
    booleanAdapter.toJson(writer, `value`.isHardsub)
    writer.x("directory")
    stringAdapter.toJson(writer, `value`.directory)
    writer.x("stream_link")
    nullableStringAdapter.toJson(writer, `value`.streamLink)
    writer.x("date")
    nullableLongAdapter.toJson(writer, `value`.date)
    writer.x("preview_vtt")
    nullableStringAdapter.toJson(writer, `value`.previewVtt)
    writer.x("available_qualities")
    nullableListOfQualityOptionAdapter.toJson(writer, `value`.availableQualities)
    writer.x("link_expires_at")
    nullableLongAdapter.toJson(writer, `value`.linkExpiresAt)
    writer.x("start_ms")
    nullableLongAdapter.toJson(writer, `value`.startMs)
    writer.x("trailer_id")
    nullableIntAdapter.toJson(writer, `value`.trailerId)
    writer.p()
  }
}
