package app.flat;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * FlatBuffers' builder under the name the offer messages write with.
 */
public class FlatBuilder extends FlatBufferBuilder {

    public void addOffsetField(int slot, int offset, int defaultValue) {
        addOffset(slot, offset, defaultValue);
    }
}
