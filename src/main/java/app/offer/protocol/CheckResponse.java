package app.offer.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.google.flatbuffers.Table;

/**
 * 响应数据包
 */
public final class CheckResponse extends Table {


    /**
     * 从buf中读取创意点击检查响应
     *
     * @param buffer buffer
     * @return CheckResponse
     */
    public static CheckResponse fromBuffer(ByteBuffer buffer) {
        return parseInto(buffer, new CheckResponse());
    }


    /**
     * 从buf中读取创意点击检查响应到指定对象之中
     *
     * @param buffer     buffer
     * @param requestObj 目标对象
     * @return CheckResponse
     */
    public static CheckResponse parseInto(ByteBuffer buffer, CheckResponse requestObj) {
        // Tables are read little-endian; this also changes the byte order of the caller's buffer.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // The int at position is the root table offset relative to position: position 0 holding 12
        // puts the table at byte 12.
        return requestObj.initAt(
                buffer.getInt(buffer.position()) + buffer.position(),
                buffer);
    }


    /**
     * 初始化对象
     *
     * @param offset FlatBuffer二进制数组中的偏移量，即字段地址
     * @param b      FlatBuffer二进制数据
     * @return CheckResponse
     */
    public CheckResponse initAt(int offset, ByteBuffer b) {
        __reset(offset, b);
        return this;
    }


    /**
     * 获取日志id
     *
     * @return String
     */
    public String getLogId() {
        // Vtable slot 4 is field 0, and 6, 8 and 10 are fields 1 to 3. A result of 0 means the
        // field is absent.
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
        // An absent error code reads as 0, which OfferCheckEntry.isValid treats as no error.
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


    /**
     * 获取第j个需要解析的resourceId
     */
    public String getResourceId(int j) {
        int offset = __offset(10);
        // Each element is a 4-byte string offset, so element 2 sits at __vector + 8. j is not
        // range-checked and must stay below getResourceIdCount().
        return offset != 0 ? __string(__vector(offset) + j * 4) : null;
    }


    /**
     * 获取resourceId的数量
     */
    public int getResourceIdCount() {
        int offset = __offset(10);
        return offset != 0 ? __vector_len(offset) : 0;
    }


}
