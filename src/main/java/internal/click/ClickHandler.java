package internal.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import ad.model.AdInfo;

import com.tools.athene.ClickResult;
import com.tools.athene.DeepLinkUtils;

import org.galvalor.stark.athena.adapter.AthenaNative;

/**
 * Opens the target of a clicked offer. The offer keeps its click URL in description, its deep
 * link in iconUrl, its download URL in title and its content type (the click type) in imageUrl.
 */
public class ClickHandler {
    public static final int TYPE_DEEP_LINK = 4;

    /**
     * A type-4 offer opens its deep link when an installed app can open it; every other click,
     * and a deep link nothing can open, goes to the click URL, or the download URL without one.
     */
    public static ClickResult performClick(Context context, AthenaNative.OfferAd ad) {
        AdInfo offer = ad == null ? null : ad.getOffer();
        if (context == null || offer == null) {
            return null;
        }
        int clickType = 0;
        try {
            clickType = Integer.parseInt(offer.getImageUrl());
        } catch (Exception ignored) {
        }
        String url = TextUtils.isEmpty(offer.getDescription()) ? offer.getTitle() : offer.getDescription();
        ClickResult result = new ClickResult(clickType, clickType == TYPE_DEEP_LINK ? offer.getIconUrl() : url);
        open(context, clickType == TYPE_DEEP_LINK && DeepLinkUtils.isDeepLink(context, result) ? offer.getIconUrl() : url);
        return result;
    }

    private static void open(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
