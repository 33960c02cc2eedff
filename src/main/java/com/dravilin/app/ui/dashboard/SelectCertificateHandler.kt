/*
 * Behaves like SelectCertificateCallback: invoke passes each certificate, with the held state, to
 * setSelectedCertificate.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.runtime.MutableState

internal class SelectCertificateHandler(
    private val selectedCertificate: MutableState<CertificateData?>
) : (CertificateData) -> Unit {
    override fun invoke(certData: CertificateData) {
        setSelectedCertificate(selectedCertificate, certData)
    }
}
