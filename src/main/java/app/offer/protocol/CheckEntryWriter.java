/*
 * Serializes the click-check request as a FlatBuffers table whose only field, slot 0, points at a
 * vector of string offsets; createResourceVector must finish before writeCheckEntry opens the
 * table.
 */
package app.offer.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * 创意点击检查数据包
 */
public final class CheckEntryWriter extends Table {


    /**
     * 写入创意点击检查数据包
     */
    public static int writeCheckEntry(FlatBufferBuilder builder, int resourcesOffset) {
        builder.startTable(1);
        addVersion(builder, resourcesOffset);
        return endCheckEntry(builder);
    }


    /**
     * 添加字段0：创意素材id数组偏移
     *
     * @param offsetVersion 创意素材id数组偏移
     */
    public static void addVersion(FlatBufferBuilder builder, int offsetVersion) {
        builder.addOffset(0, offsetVersion, 0);
    }


    /**
     * 创建创意素材id数组
     */
    public static int createResourceVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);
        // The builder fills its buffer back to front, so adding from the last index keeps the
        // array's order.
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }


    /**
     * 创意点击检查数据包结束
     */
    public static int endCheckEntry(FlatBufferBuilder builder) {
        return builder.endTable();
    }


}
