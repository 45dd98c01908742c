/*
 * Shared lenient Gson instance that consults PhpEmptyObjectAdapterFactory when building its type
 * adapters.
 */
package tv.obvarex.app.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object AppJson {
    val gson: Gson = GsonBuilder()
        .setLenient()
        .registerTypeAdapterFactory(PhpEmptyObjectAdapterFactory)
        .create()
}
