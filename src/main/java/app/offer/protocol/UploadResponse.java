package app.offer.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.flatbuffers.Table;

/**
 * 响应数据包
 */
public final class UploadResponse extends Table {


    /**
     * 从buf中读取创意上报响应
     *
     * @param buffer buffer
     * @return UploadResponse
     */
    public static UploadResponse fromBuffer(ByteBuffer buffer) {
        return parseInto(buffer, new UploadResponse());
    }


    /**
     * 从buf中读取创意上报响应到指定对象之中
     *
     * @param buffer     buffer
     * @param requestObj 目标对象
     * @return UploadResponse
     */
    public static UploadResponse parseInto(ByteBuffer buffer, UploadResponse requestObj) {
        // Tables are read little-endian; the byte order is set on the caller's buffer too.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The root offset stored at position is relative to it: position 0 holding 12 puts the
        // table at byte 12.
        return requestObj.initAt(
                buffer.getInt(buffer.position()) + buffer.position(),
                buffer);
    }


    /**
     * 初始化对象
     *
     * @param offset FlatBuffer二进制数组中的偏移量，即字段地址
     * @param b      FlatBuffer二进制数据
     * @return UploadResponse
     */
    public UploadResponse initAt(int offset, ByteBuffer b) {
        __reset(offset, b);
        return this;
    }


    /**
     * 获取日志id
     *
     * @return String
     */
    public String getLogId() {
        // Slot 4 is field 0, and 6 and 8 are fields 1 and 2. A result of 0 means absent and maps
        // to null.
        int offset = __offset(4);
        return offset != 0 ? __string(offset + bb_pos) : null;
    }


    /**
     * 获取错误码
     *
     * @return int
     */
    public int getErrorCode() {
        int offset = __offset(6);
        // An absent error code reads as 0.
        return offset != 0 ? bb.getInt(offset + bb_pos) : 0;
    }


    /**
     * 获取错误描述
     *
     * @return String
     */
    public String getErrorMsg() {
        int offset = __offset(8);
        return offset != 0 ? __string(offset + bb_pos) : null;
    }


}
