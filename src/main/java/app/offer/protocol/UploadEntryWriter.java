package app.offer.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * 单个创意点击上报数据包
 */
public final class UploadEntryWriter extends Table {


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
    public static int writeUploadEntry(FlatBufferBuilder builder, int offsetOfferId, int offsetSourceId, int offsetChannel,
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
    public static void addOfferId(FlatBufferBuilder builder, int offsetOfferId) {
        builder.addOffset(0, offsetOfferId, 0);
    }


    /**
     * 添加广告源标识
     *
     * @param builder        builder
     * @param offsetSourceId 广告源标识
     */
    public static void addSourceId(FlatBufferBuilder builder, int offsetSourceId) {
        builder.addOffset(1, offsetSourceId, 0);
    }


    /**
     * 添加AppChannel信息
     *
     * @param builder       builder
     * @param offsetChannel AppChannel信息
     */
    public static void addChannel(FlatBufferBuilder builder, int offsetChannel) {
        builder.addOffset(2, offsetChannel, 0);
    }


    /**
     * 添加创意点击位置信息
     *
     * @param builder          builder
     * @param offsetPlacement 创意点击位置信息
     */
    public static void addPlacement(FlatBufferBuilder builder, int offsetPlacement) {
        builder.addOffset(3, offsetPlacement, 0);
    }


    /**
     * 添加用于标记的自定义参数信息
     *
     * @param builder   builder
     * @param offsetTag 用于标记的自定义参数信息
     */
    public static void addTag(FlatBufferBuilder builder, int offsetTag) {
        builder.addOffset(4, offsetTag, 0);
    }


    /**
     * 添加格式为json串的额外信息
     *
     * @param builder    builder
     * @param offsetExtra 格式为json串的额外信息
     */
    public static void addExtra(FlatBufferBuilder builder, int offsetExtra) {
        builder.addOffset(5, offsetExtra, 0);
    }


    /**
     * 请求创意时的状态
     *
     * @param builder      builder
     * @param offsetStatus 请求创意时的状态
     */
    public static void addStatus(FlatBufferBuilder builder, int offsetStatus) {
        // Status is stored as a string offset, not a number.
        builder.addOffset(6, offsetStatus, 0);
    }


    /**
     * 添加素材信息偏移，用于dsp解析使用
     *
     * @param builder            builder
     * @param offsetDspResourceId resourceId信息
     */
    public static void addResourceId(FlatBufferBuilder builder, int offsetDspResourceId) {
        builder.addOffset(7, offsetDspResourceId, 0);
    }


    /**
     * 单个创意上报数据包结束
     */
    public static int endUploadEntry(FlatBufferBuilder builder) {
        return builder.endTable();
    }


}
