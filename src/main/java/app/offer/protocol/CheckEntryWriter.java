package app.offer.protocol;

import app.flat.FlatBuilder;
import app.flat.FlatTable;

/**
 * 创意点击检查数据包
 */
public final class CheckEntryWriter extends FlatTable {


    /**
     * 写入创意点击检查数据包
     */
    public static int writeCheckEntry(FlatBuilder builder, int resourcesOffset) {
        // Slot count 1 covers the single field at slot 0. The resource vector must be finished
        // before this table starts.
        builder.startTable(1);
        addVersion(builder, resourcesOffset);
        return endCheckEntry(builder);
    }


    /**
     * 添加字段0：创意素材id数组偏移
     *
     * @param offsetVersion 创意素材id数组偏移
     */
    public static void addVersion(FlatBuilder builder, int offsetVersion) {
        builder.addOffsetField(0, offsetVersion, 0);
    }


    /**
     * 创建创意素材id数组
     */
    public static int createResourceVector(FlatBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        // Added last to first because the builder fills from the back, so the finished vector
        // reads in the order of data.
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }


    /**
     * 创意点击检查数据包结束
     */
    public static int endCheckEntry(FlatBuilder builder) {
        return builder.endTable();
    }


}
