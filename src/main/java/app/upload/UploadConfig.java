package app.upload;

import java.io.IOException;

import okhttp3.MediaType;
import okio.BufferedSink;

import app.config.ConfigFacade;
import com.google.flatbuffers.FlatBufferBuilder;

/**
 * What the offer check and upload calls share: the body type, the offer URL and the byte form.
 */
public final class UploadConfig {
    public static final MediaType mediaType = MediaType.parse("application/octet-stream");

    private UploadConfig() {
    }

    /**
     * The offer URL set in the global config; the calls append their path to it.
     */
    public static String baseUrl() {
        return ConfigFacade.getOfferUrl();
    }

    /**
     * Writes the bytes of a finished builder.
     */
    public static void writeBody(FlatBufferBuilder builder, BufferedSink sink) throws IOException {
        sink.write(builder.sizedByteArray());
    }

    /**
     * The answer comes as the plain bytes of a finished builder, so it is read as it is.
     */
    public static byte[] decode(byte[] data) {
        return data;
    }
}
