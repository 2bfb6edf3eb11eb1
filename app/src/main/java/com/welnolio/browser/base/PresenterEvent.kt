package com.welnolio.browser.base

/**
 * A message sent to one presenter over its bus: the type says what happened, data carries
 * the value (a query text, a progress...), or null.
 */
data class PresenterEvent(val type: Int, val data: Any? = null)
