/*
 * Carries one click record to be serialized by UploadRequestBody, with each optional text field
 * defaulting to an empty string and status defaulting to "-1".
 */
package app.offer.protocol;

import android.text.TextUtils;

/**
 * 创意点击item
 *
 */
public class OfferUploadItem {


    public String offerId;


    public String sourceId = "";


    public String channel = "";


    public String placement = "";


    public String tag = "";


    public String extra = "";


    public String status = "-1";


    public String resourceId = "";


    public OfferUploadItem(String offerId, String sourceId, String channel, String placement, String tag,
                           String extra, String status, String resourceId) {
        // offerId is copied as given, even null or empty; every other argument replaces its
        // default only when TextUtils.isEmpty is false, so passing null or "" for status keeps
        // "-1".
        this.offerId = offerId;
        if (!TextUtils.isEmpty(sourceId)) {
            this.sourceId = sourceId;
        }
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }
        if (!TextUtils.isEmpty(placement)) {
            this.placement = placement;
        }
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }
        if (!TextUtils.isEmpty(extra)) {
            this.extra = extra;
        }
        if (!TextUtils.isEmpty(status)) {
            this.status = status;
        }
        if (!TextUtils.isEmpty(resourceId)) {
            this.resourceId = resourceId;
        }
    }


}
