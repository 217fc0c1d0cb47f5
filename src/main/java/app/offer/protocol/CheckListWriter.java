/*
 * Serializes the batch upload request as a one-field FlatBuffers table whose slot 0 points at a
 * vector of already-finished entry tables; createEntriesVector must run before writeCheckList.
 */
package app.offer.protocol;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * 创意点击检查批量上报数据包
 */
public final class CheckListWriter extends Table {


    /**
     * 写入创意点击检查批量上报数据包
     */
    public static int writeCheckList(FlatBufferBuilder builder, int reqOffset) {
        builder.startTable(1);
        addEntryOffset(builder, reqOffset);
        return endCheckList(builder);
    }


    /**
     * 添加创意检查条目偏移
     *
     * @param offsetEntry 创意偏移
     */
    public static void addEntryOffset(FlatBufferBuilder builder, int offsetEntry) {
        builder.addOffset(0, offsetEntry, 0);
    }


    /**
     * 创建创意点击检查条目
     */
    public static int createEntriesVector(FlatBufferBuilder builder, int[] data) {
        // Each element is a 4-byte offset aligned to 4; entries are added last to first because
        // the builder grows backward, which keeps them in array order.
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            builder.addOffset(data[i]);
        }
        return builder.endVector();
    }


    /**
     * 创意点击检查批量上报数据包结束
     */
    public static int endCheckList(FlatBufferBuilder builder) {
        return builder.endTable();
    }


}
