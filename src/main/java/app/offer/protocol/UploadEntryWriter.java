package app.offer.protocol;

import app.flat.FlatBuilder;
import app.flat.FlatTable;

/**
 * 单个创意点击上报数据包
 */
public final class UploadEntryWriter extends FlatTable {


    /**
     * 写入单个创意上报 数据包
     *
     * @param builder            builder
     * @param offsetOfferId      交换创意offerId
     * @param offsetSourceId     广告源标识
     * @param offsetChannel      AppChannel信息
     * @param offsetPlacement    创意点击位置信息
     * @param offsetTag          用于标记的自定义参数信息
     * @param offsetExtra        格式为json串的额外信息
     * @param offsetStatus       请求创意时的状态
     * @param offsetDspResourceId dsp解析到的resourceId
     * @return int
     */
    public static int writeUploadEntry(FlatBuilder builder, int offsetOfferId, int offsetSourceId, int offsetChannel,
                                       int offsetPlacement, int offsetTag, int offsetExtra, int offsetStatus, int offsetDspResourceId) {
        // Slot count 8 covers slots 0 to 7. Each call names its slot, so adding from slot 7 down
        // does not change the layout. All string offsets must exist before this table starts.
        builder.startTable(8);
        // status comes before the resource id in the parameter list, but the resource id takes the
        // last slot, 7. Callers must follow the parameter order.
        addResourceId(builder, offsetDspResourceId);
        addStatus(builder, offsetStatus);
        addExtra(builder, offsetExtra);
        addTag(builder, offsetTag);
        addPlacement(builder, offsetPlacement);
        addChannel(builder, offsetChannel);
        addSourceId(builder, offsetSourceId);
        addOfferId(builder, offsetOfferId);
        return endUploadEntry(builder);
    }


    /**
     * 添加交换创意offerId
     *
     * @param builder       builder
     * @param offsetOfferId 交换创意offerId
     */
    public static void addOfferId(FlatBuilder builder, int offsetOfferId) {
        builder.addOffsetField(0, offsetOfferId, 0);
    }


    /**
     * 添加广告源标识
     *
     * @param builder        builder
     * @param offsetSourceId 广告源标识
     */
    public static void addSourceId(FlatBuilder builder, int offsetSourceId) {
        builder.addOffsetField(1, offsetSourceId, 0);
    }


    /**
     * 添加AppChannel信息
     *
     * @param builder       builder
     * @param offsetChannel AppChannel信息
     */
    public static void addChannel(FlatBuilder builder, int offsetChannel) {
        builder.addOffsetField(2, offsetChannel, 0);
    }


    /**
     * 添加创意点击位置信息
     *
     * @param builder          builder
     * @param offsetPlacement 创意点击位置信息
     */
    public static void addPlacement(FlatBuilder builder, int offsetPlacement) {
        builder.addOffsetField(3, offsetPlacement, 0);
    }


    /**
     * 添加用于标记的自定义参数信息
     *
     * @param builder   builder
     * @param offsetTag 用于标记的自定义参数信息
     */
    public static void addTag(FlatBuilder builder, int offsetTag) {
        builder.addOffsetField(4, offsetTag, 0);
    }


    /**
     * 添加格式为json串的额外信息
     *
     * @param builder    builder
     * @param offsetExtra 格式为json串的额外信息
     */
    public static void addExtra(FlatBuilder builder, int offsetExtra) {
        builder.addOffsetField(5, offsetExtra, 0);
    }


    /**
     * 请求创意时的状态
     *
     * @param builder      builder
     * @param offsetStatus 请求创意时的状态
     */
    public static void addStatus(FlatBuilder builder, int offsetStatus) {
        // Status is stored as a string offset, not a number.
        builder.addOffsetField(6, offsetStatus, 0);
    }


    /**
     * 添加素材信息偏移，用于dsp解析使用
     *
     * @param builder            builder
     * @param offsetDspResourceId resourceId信息
     */
    public static void addResourceId(FlatBuilder builder, int offsetDspResourceId) {
        builder.addOffsetField(7, offsetDspResourceId, 0);
    }


    /**
     * 单个创意上报数据包结束
     */
    public static int endUploadEntry(FlatBuilder builder) {
        return builder.endTable();
    }


}
