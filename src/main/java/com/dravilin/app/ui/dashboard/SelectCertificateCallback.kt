/*
 * Wraps a selected-certificate state in a (CertificateData) -> Unit object whose invoke passes
 * each certificate and that state to setSelectedCertificate.
 */
package com.dravilin.app.ui.dashboard

import androidx.compose.runtime.MutableState

internal class SelectCertificateCallback(
    private val selectedCertificate: MutableState<CertificateData?>
) : (CertificateData) -> Unit {
    override fun invoke(certData: CertificateData) {
        setSelectedCertificate(selectedCertificate, certData)
    }
}
