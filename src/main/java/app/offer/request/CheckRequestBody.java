/*
 * Request body for the check endpoint: it turns a list of resource ids into a FlatBuffers check
 * entry and hands the finished builder to UploadConfig.writeBody for output.
 */
package app.offer.request;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;

import app.offer.protocol.CheckEntryWriter;
import app.upload.UploadConfig;
import ad.net.BaseRequest;
import com.google.flatbuffers.FlatBufferBuilder;
import okio.BufferedSink;

public class CheckRequestBody extends BaseRequest {


    private ArrayList<String> resourceIds;


    public CheckRequestBody(ArrayList<String> resourceIds) {
        this.resourceIds = resourceIds;
    }


    @Override
    public MediaType getContentType() {
        return UploadConfig.mediaType;
    }


    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A null or empty list writes nothing at all to the sink, so the body is empty rather than
        // a table holding an empty vector.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return;
        }
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int[] resourceIdOffset = new int[resourceIds.size()];
        // Strings are created before the vector and table because the builder cannot start one
        // object while another is open.
        for (int i = 0; i < resourceIds.size(); i++) {
            String resourceId = resourceIds.get(i);
            resourceIdOffset[i] = builder.createString(resourceId);
        }
        int offsetResourceIds = CheckEntryWriter.createResourceVector(builder, resourceIdOffset);
        int offsetCheckEntry = CheckEntryWriter.writeCheckEntry(builder, offsetResourceIds);
        builder.finish(offsetCheckEntry);
        UploadConfig.writeBody(builder, sink);
    }


    @Override
    public String getEndpoint() {
        return UploadConfig.baseUrl() + "check";
    }


    @Override
    public String getHost() {
        return "ad_offer_check_element";
    }


}
