/*
 * Mutable footer state; NoMoreTask sets current to 1 and state() reads it.
 */
package com.welnolio.browser.sniffer.model

/**
 * The sniffer list's footer row: state 0 while still sniffing, 1 when nothing more will come.
 */
class FooterState(var current: Int = 0) {
    fun state(): Int = current
}
