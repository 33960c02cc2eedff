package com.dravilin.app.ui.dashboard

/**
 * Holds the text fields that make up a certificate.
 */
data class CertificateData(
    val title: String,
    val categoryOrArea: String,
    val type: String,
    val recipientName: String,
    val completionDate: String,
    val description: String = ""
)
