/*
 * Checks the FlatBuffers wire format of the offer check and upload messages in both directions.
 * Request bodies are written into an okio Buffer and read back field by field with Reader, a thin
 * Table subclass. Answers are built with FlatBufferBuilder in answerBytes, wrapped in a 200 OkHttp
 * Response by answer, and fed to CheckResponseParser or UploadResponseParser. Empty or unreadable
 * answers must give an entry that reports failure, and an upload with no items must write no
 * bytes.
 */
package app.offer.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import app.offer.protocol.OfferCheckEntry;
import app.offer.protocol.OfferUploadEntry;
import app.offer.protocol.OfferUploadItem;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferMessagesTest {

    /** Reads a table with FlatBuffers itself; slot n is field n. */
    private static final class Reader extends Table {
        Reader(ByteBuffer bb, int position) {
            // __reset points the table at its position in bb, so the vtable lookups below resolve
            // against it.
            __reset(position, bb);
        }

        static Reader root(byte[] bytes) {
            ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // A FlatBuffers buffer starts with a little-endian int giving the root table's offset
            // from byte 0.
            return new Reader(bb, bb.getInt(0));
        }

        String string(int slot) {
            // Field slot n sits at vtable offset 4 + 2n, after the vtable's two 16-bit size
            // entries; for example, slot 3 is at 10. __offset gives 0 for an absent field, which
            // yields null here.
            int o = __offset(4 + slot * 2);
            return o != 0 ? __string(o + bb_pos) : null;
        }

        int length(int slot) {
            // Element count of the vector held in the slot; the field is expected to be present.
            return __vector_len(__offset(4 + slot * 2));
        }

        String string(int slot, int j) {
            // Vector elements are 4-byte offsets, so element j starts j * 4 bytes past the
            // vector's start, and __string follows that offset to the text.
            return __string(__vector(__offset(4 + slot * 2)) + j * 4);
        }

        Reader table(int slot, int j) {
            // __indirect turns the relative offset stored at element j into the absolute position
            // of the nested table.
            return new Reader(bb, __indirect(__vector(__offset(4 + slot * 2)) + j * 4));
        }
    }

    private static byte[] written(okhttp3.RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        // Captures exactly the bytes the request body puts on the wire.
        return buffer.readByteArray();
    }

    private static Response answer(byte[] bytes) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(bytes, null)).build();
    }

    /** An answer: log id, error code, message and, when given, resource ids. */
    private static byte[] answerBytes(String[] resourceIds) {
        FlatBufferBuilder b = new FlatBufferBuilder();
        int logId = b.createString("log-1");
        int msg = b.createString("ok");
        // Stays 0 when no ids are given; field 3 is then left out of the table entirely.
        int ids = 0;
        if (resourceIds != null) {
            int[] offsets = new int[resourceIds.length];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = b.createString(resourceIds[i]);
            }
            // Elements are 4 bytes with 4-byte alignment. The builder writes back to front, so
            // offsets are added in reverse to keep the ids in their given order.
            b.startVector(4, offsets.length, 4);
            for (int i = offsets.length - 1; i >= 0; i--) {
                b.addOffset(offsets[i]);
            }
            ids = b.endVector();
        }
        // The table has 3 fields without resource ids and 4 with them.
        b.startTable(resourceIds != null ? 4 : 3);
        b.addOffset(0, logId, 0);
        // An error code of 0 against a default of -1 differs from the default, so it is written
        // rather than left out.
        b.addInt(1, 0, -1);
        b.addOffset(2, msg, 0);
        if (resourceIds != null) {
            b.addOffset(3, ids, 0);
        }
        b.finish(b.endTable());
        // sizedByteArray copies only the finished message out of the builder's larger backing
        // buffer.
        return b.sizedByteArray();
    }

    @Test
    public void check_request_and_answer() throws Exception {
        Reader sent = Reader.root(written(new CheckRequestBody(new ArrayList<>(Arrays.asList("r1", "r2")))));
        assertEquals(2, sent.length(0));
        assertEquals("r1", sent.string(0, 0));
        assertEquals("r2", sent.string(0, 1));

        OfferCheckEntry entry = new CheckResponseParser()
                .parseResponse(answer(answerBytes(new String[]{"a", "b"}))).body;
        assertTrue(entry.isValid());
        assertEquals("log-1", entry.logId);
        assertEquals("ok", entry.errorMsg);
        assertEquals(Arrays.asList("a", "b"), entry.resourceIds);

        // Zero bytes cannot hold a root offset; the parser still returns an entry, and it is
        // marked invalid.
        assertFalse(new CheckResponseParser().parseResponse(answer(new byte[0])).body.isValid());
        // Four bytes that do not form a valid message must give success false rather than an
        // exception.
        assertFalse(new CheckResponseParser().parseResponse(answer(new byte[]{9, 9, 9, 9})).body.success);
    }

    @Test
    public void upload_request_and_answer() throws Exception {
        ArrayList<OfferUploadItem> items = new ArrayList<>();
        items.add(new OfferUploadItem("o1", "s1", "c1", "p1", "t1", "{}", "1", "res1"));
        // Only the second item's first field is set; the checks below expect -1 in slot 6 and an
        // empty string in slot 7 for its nulls.
        items.add(new OfferUploadItem("o2", null, null, null, null, null, null, null));
        Reader sent = Reader.root(written(new UploadRequestBody(items)));
        assertEquals(2, sent.length(0));
        Reader first = sent.table(0, 0);
        String[] fields = new String[8];
        // Slots 0 to 7 follow the constructor's argument order, as the array comparison confirms.
        for (int slot = 0; slot < 8; slot++) {
            fields[slot] = first.string(slot);
        }
        assertArrayEquals(new String[]{"o1", "s1", "c1", "p1", "t1", "{}", "1", "res1"}, fields);
        Reader second = sent.table(0, 1);
        assertEquals("o2", second.string(0));
        assertEquals("-1", second.string(6));
        assertEquals("", second.string(7));

        OfferUploadEntry entry = new UploadResponseParser().parseResponse(answer(answerBytes(null))).body;
        assertTrue(entry.success);
        assertEquals("log-1", entry.logId);
        assertEquals(0, entry.errorCode);
        assertEquals("ok", entry.errorMsg);

        assertFalse(new UploadResponseParser().parseResponse(answer(new byte[0])).body.success);

        // No items: no body.
        assertEquals(0, written(new UploadRequestBody(null)).length);
        assertEquals(0, written(new UploadRequestBody(new ArrayList<OfferUploadItem>())).length);
    }
}
