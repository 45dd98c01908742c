package tv.ixbenix.app.data.model.notification

import J6.B_2
import K0.e0_2
import java.lang.reflect.Constructor
import w6.D_2
import w6.k_2
import w6.o_2
import w6.q_2
import w6.w_2
import x6.f_2

class NotificationJsonAdapter(moshi: D_2) : k_2<Notification>() {
    /**
     * The branch numbers in fromJson follow this order, so inserting or reordering a key shifts
     * every branch.
     */
    private val options = o_2.a("id", "icon_type", "title", "description", "date", "poster", "show_follow_request_buttons", "open_link", "from_username", "is_read", "show_follow_back_button", "poster_is_avatar")

    private val intAdapter = moshi.b(Int::class.javaPrimitiveType!!, B_2.O, "id")

    private val stringAdapter = moshi.b(String::class.java, B_2.O, "type")

    private val nullableStringAdapter = moshi.b(String::class.java, B_2.O, "image")

    private val booleanAdapter = moshi.b(Boolean::class.javaPrimitiveType!!, B_2.O, "showFollowRequestButtons")

    private val notificationLinkAdapter = moshi.b(NotificationLink::class.java, B_2.O, "link")

    private val nullableBooleanAdapter = moshi.b(Boolean::class.javaObjectType, B_2.O, "isRead")

    @Volatile
    private var constructorRef: Constructor<Notification>? = null

    override fun toString() = "GeneratedJsonAdapter(Notification)"

    override fun fromJson(reader: q_2): Notification? {
        var id: Int? = null
        var type: String? = null
        var title: String? = null
        var description: String? = null
        var date: String? = null
        var image: String? = null
        // These false placeholders only reach a constructor once their bit is cleared. While the
        // bit is still set, the defaults constructor uses the declared default instead.
        var showFollowRequestButtons: Boolean? = false
        var link: NotificationLink? = null
        var fromUsername: String? = null
        var isRead: Boolean? = null
        var showFollowBackButton: Boolean? = false
        var posterIsAvatar: Boolean? = false
        // All bits start set. Reading a defaulted field clears its bit, and bit n matches
        // constructor parameter n. Bits 0 (id) and 7 (link) are never cleared because those fields
        // have no default.
        var mask0 = -1
        reader.i()
        while (reader.u()) {
            when (reader.X(options)) {
                -1 -> {
                    reader.b0()
                    reader.c0()
                }

                0 -> id = intAdapter.fromJson(reader) ?: throw f_2.l("id", "id", reader)

                1 -> {
                    // An explicit JSON null for a non-null field throws instead of falling back to
                    // the default.
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw f_2.l("type", "icon_type", reader)
                    } else {
                        mask0 = mask0 and 2.inv()
                    }
                }

                2 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw f_2.l("title", "title", reader)
                    } else {
                        mask0 = mask0 and 4.inv()
                    }
                }

                3 -> {
                    description = stringAdapter.fromJson(reader)
                    if (description == null) {
                        throw f_2.l("description", "description", reader)
                    } else {
                        mask0 = mask0 and 8.inv()
                    }
                }

                4 -> {
                    date = stringAdapter.fromJson(reader)
                    if (date == null) {
                        throw f_2.l("date", "date", reader)
                    } else {
                        mask0 = mask0 and 16.inv()
                    }
                }

                5 -> {
                    image = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }

                6 -> {
                    showFollowRequestButtons = booleanAdapter.fromJson(reader)
                    if (showFollowRequestButtons == null) {
                        throw f_2.l("showFollowRequestButtons", "show_follow_request_buttons", reader)
                    } else {
                        mask0 = mask0 and 64.inv()
                    }
                }

                7 -> link = notificationLinkAdapter.fromJson(reader) ?: throw f_2.l("link", "open_link", reader)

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
                        throw f_2.l("showFollowBackButton", "show_follow_back_button", reader)
                    } else {
                        mask0 = mask0 and 1024.inv()
                    }
                }

                11 -> {
                    posterIsAvatar = booleanAdapter.fromJson(reader)
                    if (posterIsAvatar == null) {
                        throw f_2.l("posterIsAvatar", "poster_is_avatar", reader)
                    } else {
                        mask0 = mask0 and 2048.inv()
                    }
                }
            }
        }
        reader.n()
        // -3967 is -1 with bits 1–6 and 8–11 cleared (2+4+8+16+32+64+256+512+1024+2048 = 3966).
        // That means every defaulted key was present, so the plain constructor runs without
        // reflection.
        if (mask0 == -3967) {
            @Suppress("UNCHECKED_CAST") return with(id ?: throw f_2.g("id", "id", reader)) {
                Notification(
                    this, type!!, title!!, description!!, date!!, image, showFollowRequestButtons!!, link ?: throw f_2.g("link", "open_link", reader), fromUsername, isRead, showFollowBackButton!!, posterIsAvatar!!
                )
            }
        }
        // The defaults constructor takes the twelve fields, then the mask, then a trailing
        // parameter passed as null. It is looked up once and cached. Concurrent first calls each
        // store the same constructor.
        val localConstructor = constructorRef ?: Notification::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType, NotificationLink::class.java, String::class.java, Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, f_2.c).also { constructorRef = it }
        // Required fields are checked only after the whole object is read, so a missing id or
        // open_link throws even if every other key was valid.
        val `localId` = id ?: throw f_2.g("id", "id", reader)
        val localLink = link ?: throw f_2.g("link", "open_link", reader)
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

    override fun toJson(writer: w_2, value: Notification?) {
        // A null value always throws here, so a nullable Notification must be wrapped with
        // nullSafe().
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.i()
        // Every key is written in options order, including nullable ones such as poster and
        // is_read.
        writer.x("id")
        intAdapter.toJson(writer, value.`id`)
        writer.x("icon_type")
        stringAdapter.toJson(writer, value.type)
        writer.x("title")
        stringAdapter.toJson(writer, value.title)
        writer.x("description")
        stringAdapter.toJson(writer, value.description)
        writer.x("date")
        stringAdapter.toJson(writer, value.date)
        writer.x("poster")
        nullableStringAdapter.toJson(writer, value.image)
        writer.x("show_follow_request_buttons")
        booleanAdapter.toJson(writer, value.showFollowRequestButtons)
        writer.x("open_link")
        notificationLinkAdapter.toJson(writer, value.link)
        writer.x("from_username")
        nullableStringAdapter.toJson(writer, value.fromUsername)
        writer.x("is_read")
        nullableBooleanAdapter.toJson(writer, value.isRead)
        writer.x("show_follow_back_button")
        booleanAdapter.toJson(writer, value.showFollowBackButton)
        writer.x("poster_is_avatar")
        booleanAdapter.toJson(writer, value.posterIsAvatar)
        writer.p()
    }
}
