package tv.ixbenix.app.data.local

import S8.g_2

import p3.s_2

/**
 * Stays abstract; a concrete subclass must supply dao(), the only accessor declared here.
 */
abstract class AppDatabase : s_2() {
    abstract fun dao(): g_2
}
