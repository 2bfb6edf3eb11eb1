package com.quamevan.player.common.api.retrofit

import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * String converters for the report client: a response declared as String is read as text, and a
 * String body is sent as UTF-8 text/plain. Any other type returns null, so the next factory
 * (Gson) takes it. Obtain it through create().
 */
class StringConverterFactory private constructor() : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        if (String::class.java == type) {
            // string() decodes with the charset of the response (UTF-8 if none) and closes it.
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
        private val MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8")

        @JvmStatic
        fun create(): StringConverterFactory {
            return StringConverterFactory()
        }
    }
}
