package tv.obvarex.app.utils

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Offline QR generation. Encodes the supplied payload with ZXing's core
 * writer to a bit-matrix, then converts it to a bitmap and a Compose
 * ImageBitmap.
 */
object QrGenerator {

    /** Returns null if encoding fails; the UI handles null. */
    fun generate(content: String, size: Int = 512): ImageBitmap? {
        return try {
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                val row = y * size
                for (x in 0 until size) {
                    pixels[row + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
            bitmap.asImageBitmap()
        } catch (_: Throwable) {
            null
        }
    }
}
