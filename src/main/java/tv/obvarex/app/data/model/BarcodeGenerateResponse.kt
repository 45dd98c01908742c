/*
 * Holds a QR code string, barcode and seconds until expiry, all nullable.
 */
package tv.obvarex.app.data.model

data class BarcodeGenerateResponse(
    val qr_code: String?,
    val barcode: String?,
    val seconds_till_expire: Long?,
)
