/*
 * Holds one mutable, nullable url that stays null until a() is first called; c() returns whatever
 * a() stored last, unchecked.
 */
package app.browser.core.sniffer.executor

/**
 * The url a sniffer builder works on; c() reads it and a() sets it (the names under which
 * SnifferBuilderBuild1, a property reference to it, calls them).
 */
class UrlHolder {
    private var url: String? = null

    fun c(): String? = url

    fun a(url: String?) {
        this.url = url
    }
}
