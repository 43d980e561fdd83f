/*
 * Turns a String into a request body labelled as UTF-8 JSON, encoding the text as UTF-8 bytes. The
 * text is sent as given, without any JSON validation.
 */
package app.net.converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public class JsonRequestBodyConverter implements Converter<String, RequestBody> {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    @Override
    public RequestBody convert(String value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF8_CHARSET);
        writer.write(value);
        // Closing the writer flushes the encoded bytes into the buffer; without it, part of the
        // text could still sit in the writer when the buffer is read.
        writer.close();
        return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
    }
}
