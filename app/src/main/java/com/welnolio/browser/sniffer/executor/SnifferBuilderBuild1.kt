/*
 * Presents a UrlHolder as a mutable property reference named url. Reads forward to c() on the
 * holder, and writes forward the value to a() as String?.
 */
package com.welnolio.browser.sniffer.executor

import app.browser.core.sniffer.executor.UrlHolder
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection

class SnifferBuilderBuild1(
        receiver: UrlHolder
) : MutablePropertyReference0(receiver) {
    override fun get() = (receiver as UrlHolder).c()

    /**
     * A non-String value fails the cast with ClassCastException, while null passes through.
     */
    override fun set(value: Any?) {
        (receiver as UrlHolder).a(value as String?)
    }

    override val name: String
        get() = "url"

    override fun getOwner() = Reflection.getOrCreateKotlinClass(UrlHolder::class.java)

    override fun getSignature() = "getUrl()Ljava/lang/String;"
}
