/*
 * Declares a Room database whose only member hands out a g_2 instance.
 */
package tv.ixbenix.app.data.local

import S8.g_2

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun dao(): g_2
}
