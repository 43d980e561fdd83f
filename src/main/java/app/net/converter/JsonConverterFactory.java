/*
 * Retrofit converter factory that ignores the declared types and annotations, so every response
 * body becomes a String and every request body is sent as JSON-typed text.
 */
package app.net.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {
    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A fresh converter is returned for every call, whatever the return type declares.
        return new StringResponseBodyConverter();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                         Annotation[] parameterAnnotations,
                                         Annotation[] methodAnnotations, Retrofit retrofit) {
        // The returned converter takes Strings; a body argument of any other type fails with
        // ClassCastException when it is converted.
        return new JsonRequestBodyConverter();
    }
}
