/*
 * Adds nothing to ToStringConverterFactory except a private constructor, so instances come only
 * from create(), which returns a new one on each call.
 */
package com.quamevan.player.common.api.retrofit

/**
 * The report client's String converters (see ToStringConverterFactory). Obtain it through create().
 */
class StringConverterFactory private constructor() : ToStringConverterFactory() {

    companion object {
        @JvmStatic
        fun create(): StringConverterFactory {
            return StringConverterFactory()
        }
    }
}
