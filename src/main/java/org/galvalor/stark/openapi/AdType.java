package org.galvalor.stark.openapi;

/**
 * Ad format. typeId is the "ad_type" number a source's data carries (AdInfo.parseFormat) and the
 * style_s the events log.
 */
public enum AdType {
    TYPE_NATIVE(0, "native"),
    TYPE_INTERSTITIAL(1, "interstitial"),
    TYPE_BANNER_300X250(2, "banner_300x250"),
    TYPE_REWARD(3, "reward"),
    TYPE_BANNER_320X50(4, "banner_320x50"),
    TYPE_NATIVE_BANNER(5, "native_banner"),
    TYPE_UNKNOW(-1, "unknow");

    public final int typeId;
    public final String typeName;

    AdType(int typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }
}
