/*
 * Holds a nullable list of CastMember entries under main_role.
 */
package tv.obvarex.app.data.model

data class Casts(
    val main_role: List<CastMember>?,
)
