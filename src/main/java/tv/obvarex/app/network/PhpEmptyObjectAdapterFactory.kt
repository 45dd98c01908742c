package tv.obvarex.app.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * The API is PHP, which encodes an empty object as an empty array (`"casts": []`). For object
 * types, an empty array reads as null; anything else goes to Gson's own adapter. Lists, arrays,
 * raw JsonElements and plain values are left alone.
 */
object PhpEmptyObjectAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val raw = type.rawType
        if (raw.isPrimitive || raw.isArray || raw.isEnum || raw == String::class.java ||
            Number::class.java.isAssignableFrom(raw) || raw == java.lang.Boolean::class.java ||
            Collection::class.java.isAssignableFrom(raw) || JsonElement::class.java.isAssignableFrom(raw)
        ) return null
        val delegate = gson.getDelegateAdapter(this, type)
        val elements = gson.getAdapter(JsonElement::class.java)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) = delegate.write(out, value)

            override fun read(reader: JsonReader): T? {
                if (reader.peek() != JsonToken.BEGIN_ARRAY) return delegate.read(reader)
                val tree = elements.read(reader)
                return if (tree.asJsonArray.isEmpty) null else delegate.fromJsonTree(tree)
            }
        }
    }
}
