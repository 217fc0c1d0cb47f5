/*
 * Turns the upload reply into an OfferUploadEntry by decoding the body bytes with
 * UploadConfig.decode and reading log id, error code and message from an UploadResponse.
 */
package app.offer.request;

import java.nio.ByteBuffer;

import okhttp3.Response;

import org.net.Result;

import app.offer.protocol.OfferUploadEntry;
import app.offer.protocol.UploadResponse;
import app.upload.UploadConfig;
import ad.net.ResponseConverter;

public class UploadResponseParser extends ResponseConverter<OfferUploadEntry> {


    @Override
    public Result<OfferUploadEntry> parseResponse(Response response) {
        OfferUploadEntry entry = new OfferUploadEntry();
        try {
            byte[] data = response.body().bytes();
            UploadConfig.decode(data);
            ByteBuffer buffer = ByteBuffer.wrap(data);
            UploadResponse uploadResponse = UploadResponse.fromBuffer(buffer);
            entry.logId = uploadResponse.getLogId();
            entry.errorCode = uploadResponse.getErrorCode();
            entry.errorMsg = uploadResponse.getErrorMsg();
            entry.success = true;
            return new Result<>(entry);
        } catch (Exception ignored) {
        }
        // Reached only when an exception was thrown; the entry keeps success false and is returned
        // in a Result just as a parsed one is.
        return new Result<>(entry);
    }


}
