package com.garlalio.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The coded output's wire form and a message's round trip; joins ProtoRuntimeTest once the runtime core compiles. */
public class ProtoWireTest {
    private static byte[] written(java.util.function.Consumer<BufferedCodedOutput> writes) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedCodedOutput out = new BufferedCodedOutput(bytes, 32);
        writes.accept(out);
        out.flushBuffer();
        return bytes.toByteArray();
    }

    /** Varints take 7 bits a byte, low group first; fixed32 is little-endian; negatives take 10. */
    @Test
    public void codedOutputKeepsTheWireForm() throws Exception {
        assertArrayEquals(new byte[] {(byte) 0xAC, 0x02}, written(o -> { try { o.writeEnum(300); } catch (IOException e) { throw new AssertionError(e); } }));
        assertArrayEquals(new byte[] {0x0D, 0x78, 0x56, 0x34, 0x12}, written(o -> { try { o.writeInt(1, 0x12345678); } catch (IOException e) { throw new AssertionError(e); } }));
        byte[] minusOne = written(o -> { try { o.writeFixed32(1, -1); } catch (IOException e) { throw new AssertionError(e); } });
        assertEquals(11, minusOne.length);
        assertEquals(0x01, minusOne[10]);
        assertArrayEquals(new byte[] {0x12, 0x02, (byte) 0xC3, (byte) 0xA9}, written(o -> { try { o.writeString(2, "\u00e9"); } catch (IOException e) { throw new AssertionError(e); } }));
    }

    /** Fields a message does not declare are kept and written back byte for byte. */
    @Test
    public void messageParsesAndWritesBackItsFields() throws Exception {
        byte[] wire = {0x08, (byte) 0xAC, 0x02, 0x15, 0x78, 0x56, 0x34, 0x12, 0x1A, 0x02, 0x68, 0x69};
        ProtoMessage parsed = ProtoMessage.parseFrom(EmptyMessage.getDefaultInstance(), ByteString2.copyFrom(0, wire.length, wire), EmptyMapHolder.INSTANCE);
        assertArrayEquals(wire, parsed.toByteString().toByteArray());
        try {
            ProtoMessage.parseFrom(EmptyMessage.getDefaultInstance(), ByteString2.copyFrom(0, 2, wire), EmptyMapHolder.INSTANCE);
            fail("truncated varint accepted");
        } catch (ParseIOException expected) {
            // the input ended inside a field
        }
    }
}
