/*
 * Defines the one generic entry point the host calls on plug-in objects, plus one optional hook
 * with a default. Requests travel as untyped varargs, so both sides must agree on each request
 * name and on the order and types of its arguments. A subclass that does not override
 * getOriginDrawable keeps the null answer.
 */
package com.quamevan.player.common.plugins

/**
 * 插件与宿主之间的约定
 *
 * The plug-in jar's entry class (PluginMidWareApi2) and the result objects it hands back both
 * extend this class. The host only knows this type, so every request goes through doSomeThing:
 * the first argument names the request ("parserNew", "getNewVideoInfo", "isVip",
 * "filterQuality", "getErrStr", "headers", "source_support") and the rest are its arguments.
 */
abstract class BasePluginDefault {

    /**
     * Returns the answer to the request named by args[0], or null when the request is unknown or
     * has no answer.
     */
    abstract fun doSomeThing(vararg args: Any?): Any?

    /**
     * Returns the URL of the icon for the source origin (a site name such as "哔哩哔哩"), or null
     * when the plug-in has none, so the host falls back to its own icon.
     */
    open fun getOriginDrawable(origin: String): String? {
        return null
    }
}
