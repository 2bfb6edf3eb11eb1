package com.welnolio.browser.audit

/**
 * Gate of the sniffing features (auto sniff, found-links panel, query tip): they are on only
 * once the app's release has passed the store audit. That answer comes from the server, which
 * this build has no check for, so it keeps the restrictive value: not audited.
 */
object AuditChecker {
    @JvmStatic
    fun check(): Boolean = false
}
