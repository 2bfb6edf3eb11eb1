/*
 * A Retrofit converter factory that handles only the String type. Response bodies become their
 * full text, and String arguments become UTF-8 text/plain request bodies. For any other type it
 * returns null, so Retrofit asks the next registered factory. This means the order in which
 * factories are added decides which one handles String.
 */
package com.quamevan.player.common.api.retrofit

import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads a response body of declared type String as text and sends a String body as UTF-8
 * text/plain.
 * Every other type is left to the factories added after it.
 */
open class ToStringConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        // The type is compared exactly, so types such as CharSequence or List<String> are not
        // matched and fall through to null.
        if (String::class.java == type) {
            // string() reads the whole body and closes it.
            return Converter<ResponseBody, String> { value -> value.string() }
        }
        return null
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>,
                                      methodAnnotations: Array<Annotation>,
                                      retrofit: Retrofit): Converter<*, RequestBody>? {
        if (String::class.java == type) {
            return Converter<String, RequestBody> { value -> RequestBody.create(MEDIA_TYPE, value) }
        }
        return null
    }

    companion object {
        /**
         * Parsed once, and shared by every request converter this class creates.
         */
        private val MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8")
    }
}
