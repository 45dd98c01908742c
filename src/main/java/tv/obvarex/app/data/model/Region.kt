/*
 * Lists the selectable API servers, each with a host and display titles.
 */
package tv.obvarex.app.data.model

enum class Region(val host: String, val titleFa: String, val subtitleFa: String) {
    IR("ir.api-host.example", "ایران", "سرور داخل کشور"),
    EU("eu.api-host.example", "خارج از ایران", "سرور بین‌المللی");

    /**
     * Derived on each read from host, with an https scheme and a /tv/ path.
     */
    val baseUrl: String get() = "https://$host/tv/"
}
