/*
 * Wraps a single non-null barcode string for a barcode check.
 */
package tv.obvarex.app.data.model

data class BarcodeCheckRequest(
    val barcode: String,
)
