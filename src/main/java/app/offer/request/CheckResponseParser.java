/*
 * Turns the check reply into an OfferCheckEntry: body bytes go through UploadConfig.decode, are
 * read as a CheckResponse, and the resource id vector is copied into a list.
 */
package app.offer.request;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import okhttp3.Response;

import org.net.Result;

import app.offer.protocol.CheckResponse;
import app.offer.protocol.OfferCheckEntry;
import app.upload.UploadConfig;
import ad.net.ResponseConverter;

public class CheckResponseParser extends ResponseConverter<OfferCheckEntry> {


    @Override
    public Result<OfferCheckEntry> parseResponse(Response response) {
        OfferCheckEntry entry = new OfferCheckEntry();
        try {
            byte[] data = response.body().bytes();
            UploadConfig.decode(data);
            ByteBuffer buffer = ByteBuffer.wrap(data);
            CheckResponse checkResponse = CheckResponse.fromBuffer(buffer);
            entry.logId = checkResponse.getLogId();
            entry.errorCode = checkResponse.getErrorCode();
            entry.errorMsg = checkResponse.getErrorMsg();
            ArrayList<String> resourceIds = new ArrayList<>();
            int count = checkResponse.getResourceIdCount();
            // The loop bound comes from getResourceIdCount, which keeps each index inside the
            // vector as getResourceId requires.
            for (int i = 0; i < count; i++) {
                resourceIds.add(checkResponse.getResourceId(i));
            }
            entry.resourceIds = resourceIds;
            entry.success = true;
            return new Result<>(entry);
        } catch (Exception ignored) {
        }
        // Any exception lands here, returning the entry with its defaults, success false and
        // errorCode -1, wrapped in a Result just like a success.
        return new Result<>(entry);
    }


}
