package app.flat;

import java.nio.ByteBuffer;

import com.google.flatbuffers.Table;

/**
 * FlatBuffers' table under the names the offer messages read with. Subclasses set tablePosition
 * and buffer; fieldOffset points the table at them, so the other reads take its result.
 */
public class FlatTable extends Table {
    protected int tablePosition;
    protected ByteBuffer buffer;

    protected int fieldOffset(int vtableOffset) {
        __reset(tablePosition, buffer);
        return __offset(vtableOffset);
    }

    protected String readString(int offset) {
        return __string(offset);
    }

    protected int vectorStart(int offset) {
        return __vector(offset);
    }

    protected int vectorLength(int offset) {
        return __vector_len(offset);
    }
}
