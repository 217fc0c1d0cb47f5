/*
 * Request body for the upload endpoint: each OfferUploadItem becomes an eight-string entry table,
 * the entry offsets are gathered into a vector, and that vector becomes slot 0 of a
 * CheckListWriter table, which is finished and written out by UploadConfig.writeBody.
 */
package app.offer.request;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;

import app.offer.protocol.CheckListWriter;
import app.offer.protocol.OfferUploadItem;
import app.offer.protocol.UploadEntryWriter;
import app.upload.UploadConfig;
import ad.net.BaseRequest;
import com.google.flatbuffers.FlatBufferBuilder;
import okio.BufferedSink;

public class UploadRequestBody extends BaseRequest {


    private ArrayList<OfferUploadItem> items;


    public UploadRequestBody(ArrayList<OfferUploadItem> items) {
        this.items = items;
    }


    @Override
    public MediaType getContentType() {
        return UploadConfig.mediaType;
    }


    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A null or empty item list leaves the sink untouched.
        if (items == null || items.isEmpty()) {
            return;
        }
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int[] itemsOffset = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            OfferUploadItem entry = items.get(i);
            // All eight strings are created before writeUploadEntry calls startTable, since the
            // builder cannot create a string while a table is open. Their creation order is free;
            // only the argument order to writeUploadEntry decides which slot each lands in, so
            // status goes before dspResourceId there even though it is created after.
            int offerId = builder.createString(entry.offerId);
            int sourceId = builder.createString(entry.sourceId);
            int channel = builder.createString(entry.channel);
            int placement = builder.createString(entry.placement);
            int tag = builder.createString(entry.tag);
            int extra = builder.createString(entry.extra);
            int dspResourceId = builder.createString(entry.resourceId);
            int status = builder.createString(entry.status);
            int uploadEntryOffset = UploadEntryWriter.
                    writeUploadEntry(builder, offerId, sourceId, channel,
                            placement, tag, extra, status, dspResourceId);
            itemsOffset[i] = uploadEntryOffset;
        }
        int offsetEntries = CheckListWriter.createEntriesVector(builder, itemsOffset);
        int checkListOffset = CheckListWriter.writeCheckList(builder, offsetEntries);
        builder.finish(checkListOffset);
        UploadConfig.writeBody(builder, sink);
    }


    @Override
    public String getEndpoint() {
        return UploadConfig.baseUrl() + "upload";
    }


    @Override
    public String getHost() {
        return "ad_offer_upload_element";
    }


}
