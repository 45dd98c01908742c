/*
 * Converts between JSON objects and Notification values for Moshi, mapping the keys in options to
 * constructor parameters. fromJson reads keys in any order into nullable locals, rejects explicit
 * nulls for non-null properties and records in mask0 which defaulted properties were seen. When
 * all of them appear it calls the primary constructor directly; otherwise it calls the
 * default-argument constructor by reflection so absent keys get the data class defaults. toJson
 * writes every property under its JSON key in a fixed order.
 */
package tv.ixbenix.app.data.model.notification

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NotificationJsonAdapter(moshi: Moshi) : JsonAdapter<Notification>() {
    /**
     * The index of each name here is the value selectName returns, so the branches in fromJson
     * depend on this order; a key not listed yields -1.
     */
    private val options = JsonReader.Options.of("id", "icon_type", "title", "description", "date", "poster", "show_follow_request_buttons", "open_link", "from_username", "is_read", "show_follow_back_button", "poster_is_avatar")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "id")

    /**
     * Shared by the four non-null string properties; booleanAdapter below likewise serves all
     * three non-null Boolean properties.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "image")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "showFollowRequestButtons")

    private val notificationLinkAdapter: JsonAdapter<NotificationLink> = moshi.adapter(NotificationLink::class.java, emptySet(), "link")

    /**
     * Boxed Boolean type, so a JSON null can be read into isRead, unlike with booleanAdapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isRead")

    /**
     * Default-argument constructor, looked up on the first read that lacks a defaulted key and
     * reused afterwards; two threads racing may each look it up, and either result is stored.
     */
    @Volatile
    private var constructorRef: Constructor<Notification>? = null

    override fun toString() = "GeneratedJsonAdapter(Notification)"

    override fun fromJson(reader: JsonReader): Notification? {
        var id: Int? = null
        var type: String? = null
        var title: String? = null
        var description: String? = null
        var date: String? = null
        var image: String? = null
        // Non-null Boolean locals start as false rather than null because they are passed by
        // reflection to primitive boolean parameters, where null cannot be unboxed; the
        // constructor replaces them with defaults when their mask bit is set.
        var showFollowRequestButtons: Boolean? = false
        var link: NotificationLink? = null
        var fromUsername: String? = null
        var isRead: Boolean? = null
        var showFollowBackButton: Boolean? = false
        var posterIsAvatar: Boolean? = false
        // All bits set: bit n stands for constructor parameter n, and a cleared bit means the
        // value was read from JSON. Bits 0 (id) and 7 (link) are never cleared, since those
        // parameters have no default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read each time, so its last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                // id has no default, so only an explicit null is checked here; a missing id is
                // caught after the loop.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)

                1 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        // An explicit JSON null for a non-null property throws instead of falling
                        // back to the default.
                        throw Util.unexpectedNull("type", "icon_type", reader)
                    } else {
                        // Clears bit 1 (value 2) for parameter 1; each later branch clears the bit
                        // matching its own parameter position.
                        mask0 = mask0 and 2.inv()
                    }
                }

                2 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title", reader)
                    } else {
                        mask0 = mask0 and 4.inv()
                    }
                }

                3 -> {
                    description = stringAdapter.fromJson(reader)
                    if (description == null) {
                        throw Util.unexpectedNull("description", "description", reader)
                    } else {
                        mask0 = mask0 and 8.inv()
                    }
                }

                4 -> {
                    date = stringAdapter.fromJson(reader)
                    if (date == null) {
                        throw Util.unexpectedNull("date", "date", reader)
                    } else {
                        mask0 = mask0 and 16.inv()
                    }
                }

                5 -> {
                    // Nullable property: a JSON null is accepted and still counts as present,
                    // clearing bit 5.
                    image = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }

                6 -> {
                    showFollowRequestButtons = booleanAdapter.fromJson(reader)
                    if (showFollowRequestButtons == null) {
                        throw Util.unexpectedNull("showFollowRequestButtons", "show_follow_request_buttons", reader)
                    } else {
                        mask0 = mask0 and 64.inv()
                    }
                }

                7 -> link = notificationLinkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("link", "open_link", reader)

                8 -> {
                    fromUsername = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }

                9 -> {
                    isRead = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }

                10 -> {
                    showFollowBackButton = booleanAdapter.fromJson(reader)
                    if (showFollowBackButton == null) {
                        throw Util.unexpectedNull("showFollowBackButton", "show_follow_back_button", reader)
                    } else {
                        mask0 = mask0 and 1024.inv()
                    }
                }

                11 -> {
                    posterIsAvatar = booleanAdapter.fromJson(reader)
                    if (posterIsAvatar == null) {
                        throw Util.unexpectedNull("posterIsAvatar", "poster_is_avatar", reader)
                    } else {
                        mask0 = mask0 and 2048.inv()
                    }
                }
            }
        }
        reader.endObject()
        // -3967 is -1 with bits 1–6 and 8–11 cleared (2+4+8+16+32+64+256+512+1024+2048 = 3966, and
        // -1 - 3966 = -3967), meaning every defaulted key was present, so no default is needed and
        // the primary constructor is called.
        if (mask0 == -3967) {
            // The !! assertions hold because each cleared bit means its local was set to a
            // non-null value.
            @Suppress("UNCHECKED_CAST") return with(id ?: throw Util.missingProperty("id", "id", reader)) {
                Notification(
                    this, type!!, title!!, description!!, date!!, image, showFollowRequestButtons!!, link ?: throw Util.missingProperty("link", "open_link", reader), fromUsername, isRead, showFollowBackButton!!, posterIsAvatar!!
                )
            }
        }
        // The default-argument constructor takes the twelve properties, then the int mask, then a
        // marker parameter that is passed null.
        val localConstructor = constructorRef ?: Notification::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, NotificationLink::class.java, String::class.java, Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
        // id and link stay required on this path too; missing either throws before any constructor
        // call.
        val `localId` = id ?: throw Util.missingProperty("id", "id", reader)
        val localLink = link ?: throw Util.missingProperty("link", "open_link", reader)
        // Each parameter whose mask bit is still set gets its declared default, so an object
        // holding only id and open_link yields empty strings, null optionals and false flags.
        return localConstructor.newInstance(
            `localId`,
            type,
            title,
            description,
            date,
            image,
            showFollowRequestButtons,
            localLink,
            fromUsername,
            isRead,
            showFollowBackButton,
            posterIsAvatar,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: Notification?) {
        // A null value is rejected; callers must wrap the adapter with nullSafe() to write a null
        // notification.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every property, including a null image, fromUsername or isRead, is passed to the writer
        // under the same key fromJson reads, so toJson output parses back into an equal
        // Notification.
        writer.name("id")
        intAdapter.toJson(writer, value.`id`)
        writer.name("icon_type")
        stringAdapter.toJson(writer, value.type)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("date")
        stringAdapter.toJson(writer, value.date)
        writer.name("poster")
        nullableStringAdapter.toJson(writer, value.image)
        writer.name("show_follow_request_buttons")
        booleanAdapter.toJson(writer, value.showFollowRequestButtons)
        writer.name("open_link")
        notificationLinkAdapter.toJson(writer, value.link)
        writer.name("from_username")
        nullableStringAdapter.toJson(writer, value.fromUsername)
        writer.name("is_read")
        nullableBooleanAdapter.toJson(writer, value.isRead)
        writer.name("show_follow_back_button")
        booleanAdapter.toJson(writer, value.showFollowBackButton)
        writer.name("poster_is_avatar")
        booleanAdapter.toJson(writer, value.posterIsAvatar)
        writer.endObject()
    }
}
