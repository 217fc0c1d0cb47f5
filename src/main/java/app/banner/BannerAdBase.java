package app.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adevent.AdImpressionEvent;
import app.adevent.AdLoadEvent;
import app.adevent.AdShowEvent;
import app.report.EventReporter;
import app.tracker.TrackingUrlSender;
import internal.impression.ImpressionTracker;

import java.util.List;

import org.galvalor.stark.core.BaseStaticAd;
import org.galvalor.stark.openapi.ImageLoader;
import org.galvalor.stark.openapi.NativeEventListener;
import org.galvalor.stark.openapi.ImageInfo;
import org.galvalor.stark.openapi.AdType;

/**
 * One loaded banner or native ad of a network: its content, set through Builder, and its views,
 * bound through prepare. Impressions and clicks are told to the listener every time and
 * reported once.
 */
public abstract class BannerAdBase<T> extends BaseStaticAd {
    private final Context context;
    private String title;
    private String text;
    private String callToAction;
    private String iconUrl;
    private String imageUrl;
    private boolean banner;
    private boolean nativeAd;
    private boolean video;
    private boolean staticAd;
    private boolean ready;
    private boolean expired;
    private ImpressionTracker tracker;
    private ImageInfo iconImage;
    private ImageInfo mainImage;
    private boolean impressionReported;
    private boolean clickReported;
    private boolean destroyed;
    protected NativeEventListener listener;

    public BannerAdBase(Context context, BaseBannerAd<T> loader, T object) {
        this.context = context;
        sourceRequest = loader.getRequest();
        expiredMillis = sourceRequest.expiredMillis;
        loadedTime = sourceRequest.loadedTime;
        loadCount = sourceRequest.loadCount;
        simpleName = sourceRequest.simpleName;
        sourceId = sourceRequest.sourceId;
        sessionId = sourceRequest.sessionId;
    }

    /**
     * Sets the content from the network's ad, through Builder; runs once the ad is wrapped.
     */
    public abstract void configureView(T object);

    /**
     * Puts the network's own views into the holder's containers.
     */
    protected abstract void render(BannerAdHolder holder, List<? extends View> clickViews);

    protected abstract void destroyAd();

    public void setListener(NativeEventListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the holder's texts and icon from the content, sends a click on each click view to
     * onViewClicked, then lets the network render.
     */
    public void prepare(BannerAdHolder holder, List<? extends View> clickViews) {
        setText(holder.getTitleView(), title);
        setText(holder.getTextView(), text);
        setText(holder.getCallToActionView(), callToAction);
        if (holder.getIconView() instanceof ImageView) {
            ImageView iconView = (ImageView) holder.getIconView();
            if (iconImage != null && iconImage.getBitmap() != null) {
                iconView.setImageBitmap(iconImage.getBitmap());
            } else if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.loadImage(iconView, iconUrl);
            }
        }
        if (clickViews != null) {
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewClicked(v);
                }
            };
            for (View v : clickViews) {
                v.setOnClickListener(onClick);
            }
        }
        render(holder, clickViews);
        EventReporter.report(context, new AdShowEvent(sourceRequest.getEventPlacementId()).withRequest(sourceRequest, networkAdId).withStyle(getStyle()));
    }

    private static void setText(View view, String value) {
        if (view instanceof TextView && value != null) {
            ((TextView) view).setText(value);
        }
    }

    /**
     * Unbinds the ad from view.
     */
    public void clear(View view) {
    }

    public void destroy() {
        destroyed = true;
        if (tracker != null) {
            tracker.clear();
        }
        destroyAd();
    }

    /**
     * The tracker of this ad's views, made on first use; destroy stops it.
     */
    protected ImpressionTracker getTracker() {
        if (tracker == null) {
            tracker = new ImpressionTracker(context);
        }
        return tracker;
    }

    /**
     * A click on one of the views prepare was given; the network's ad handles it.
     */
    public void onViewClicked(View view) {
    }

    /**
     * A click that the network's own view reports.
     */
    public void onAdClicked(View view) {
        notifyAdClicked();
    }

    /**
     * The ad's size in px; 0 when it takes its container's.
     */
    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public boolean hasCloseButton() {
        return false;
    }

    /**
     * The ad's close button was tapped.
     */
    public void onClose() {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * The impression rule of ImpressionTracker for adapters that track their views: half of the
     * view shown for a second.
     */
    public int getImpressionMinPercentageViewed() {
        return 50;
    }

    public int getImpressionMinTimeViewed() {
        return 1000;
    }

    public void recordImpression(View view) {
        notifyAdImpressed();
    }

    public boolean isImpressionRecorded() {
        return impressionReported;
    }

    /**
     * notifyAdImpressed marks it.
     */
    public void setImpressionRecorded() {
    }

    /**
     * Usable while not destroyed and not expired.
     */
    @Override
    public boolean isUsable() {
        return !destroyed && !isExpired();
    }

    /**
     * Expired when marked so, when more than expiredMillis have passed since loadedTime, or when
     * the clock reads earlier than loadedTime.
     */
    public boolean isExpired() {
        long now = System.currentTimeMillis();
        return expired || now - loadedTime > expiredMillis || now < loadedTime;
    }

    public void notifyAdClicked() {
        if (!clickReported) {
            clickReported = true;
            sendUrls(sourceRequest.clickUrls, TrackingUrlSender.Companion.getClickType());
            EventReporter.report(context, new AdLoadEvent(sourceRequest.getEventPlacementId()).withRequest(sourceRequest, networkAdId).withStyle(getStyle()));
        }
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void notifyAdImpressed() {
        if (!impressionReported) {
            impressionReported = true;
            sendUrls(sourceRequest.impressionUrls, TrackingUrlSender.Companion.getImpressionType());
            EventReporter.report(context, new AdImpressionEvent(sourceRequest.getEventPlacementId()).withRequest(sourceRequest, networkAdId).withStyle(getStyle()));
        }
        if (listener != null) {
            listener.onAdImpressed();
        }
    }

    protected void sendUrls(List<String> urls, String type) {
        if (urls != null && !urls.isEmpty()) {
            TrackingUrlSender.Companion.sendUrls(urls, context, null, type);
        }
    }

    private AdType getStyle() {
        return sourceRequest.adType != null ? sourceRequest.adType : AdType.TYPE_NATIVE;
    }

    public Context getContext() {
        return context;
    }

    public String getUnitId() {
        return sourceRequest.unitId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isNative() {
        return nativeAd;
    }

    /**
     * The downloaded icon.
     */
    public void setIconImage(ImageInfo image) {
        iconImage = image;
    }

    /**
     * The downloaded main image.
     */
    public void setMainImage(ImageInfo image) {
        mainImage = image;
    }

    /**
     * Sets the content of an ad: Builder.INSTANCE.with(ad).setTitle(..)...apply().
     */
    public static class Builder {
        public static final Builder INSTANCE = new Builder(null);

        private final BannerAdBase ad;
        private String title;
        private String text;
        private String callToAction;
        private String iconUrl;
        private String imageUrl;
        private boolean banner;
        private boolean nativeAd;
        private boolean video;
        private boolean staticAd;
        private boolean ready;
        private boolean expired;

        private Builder(BannerAdBase ad) {
            this.ad = ad;
        }

        public Builder with(BannerAdBase ad) {
            return new Builder(ad);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setBanner(boolean banner) {
            this.banner = banner;
            return this;
        }

        public Builder setNative(boolean nativeAd) {
            this.nativeAd = nativeAd;
            return this;
        }

        public Builder setVideo(boolean video) {
            this.video = video;
            return this;
        }

        public Builder setStatic(boolean staticAd) {
            this.staticAd = staticAd;
            return this;
        }

        public Builder setReady(boolean ready) {
            this.ready = ready;
            return this;
        }

        public Builder setExpired(boolean expired) {
            this.expired = expired;
            return this;
        }

        public void apply() {
            ad.title = title;
            ad.text = text;
            ad.callToAction = callToAction;
            ad.iconUrl = iconUrl;
            ad.imageUrl = imageUrl;
            ad.banner = banner;
            ad.nativeAd = nativeAd;
            ad.video = video;
            ad.staticAd = staticAd;
            ad.ready = ready;
            ad.expired = expired;
        }
    }
}
