/*
 * The check reads a Boolean from the AUDIT preferences through the app context, and a missing
 * value gives true.
 */
package com.welnolio.browser.audit

import com.common.lib.util.Utils
import com.quamevan.player.common.SharedPreferencesUtil

/**
 * Gate of the sniffing features (auto sniff, found-links panel, query tip): they are on once the
 * app's release has passed the store audit. The app keeps that answer as the flag PASSED of its
 * preferences file AUDIT; a release that has not been stored as held back counts as passed.
 */
object AuditChecker {
    /**
     * JvmStatic lets Java callers use AuditChecker.check() without going through INSTANCE.
     */
    @JvmStatic
    fun check(): Boolean =
            SharedPreferencesUtil.instance("AUDIT").getData(Utils.getApp(), "PASSED", true) as Boolean
}
