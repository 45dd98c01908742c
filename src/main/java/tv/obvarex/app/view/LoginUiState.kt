/*
 * Login screen states: loading, a QR code ready to show from a barcode response, or an error
 * message.
 */
package tv.obvarex.app.view

import tv.obvarex.app.data.model.BarcodeGenerateResponse

sealed class LoginUiState {
    data object Loading : LoginUiState()
    data class QrReady(val barcode: BarcodeGenerateResponse) : LoginUiState()
    data class Error(val message: String) : LoginUiState()
}
