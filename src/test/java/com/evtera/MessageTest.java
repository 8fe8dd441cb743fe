/*
 * Tests for TipcMsg encoding and its rules. The main path appends each field kind and sets header
 * properties, serializes with toByteArray, parses the bytes back with TipcSvc.createMsg and reads
 * the fields in append order through the message's read cursor. Other tests cover clone
 * independence, the exceptions for empty, wrong-kind and past-the-end reads and for repeated type
 * names or numbers, type defaults copied into new messages, unknown fields, parsing at an offset
 * with explicit formats, truncation, and conversion of foreign real formats and a foreign
 * character set. Each test creates its own type with a distinct name and number, 5001 to 5009,
 * since the registry is shared.
 */
package com.evtera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.HexFormat;
import org.junit.Test;

public class MessageTest
{
    /**
     * Consecutive values from first, one per byte, so round-trip mismatches show up; e.g. bytes(9,
     * 5) is 9 to 13.
     */
    private static byte[] bytes(int first, int count)
    {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++) {
            b[i] = (byte) (first + i);
        }
        return b;
    }

    /**
     * The print output is captured through an autoflushing stream so its text can be searched.
     */
    private static String printed(TipcMsg msg)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.print(new PrintStream(out, true));
        return out.toString();
    }

    @Test
    public void everyFieldAndPropertySurvivesTheWireRoundTrip() throws Exception
    {
        TipcMt mt = TipcSvc.createMt("msg_test_all", 5001, "verbose");
        // Lookup by name or by number returns the same instance createMt gave back; the standard
        // connect_call type has number -75.
        assertSame(mt, TipcSvc.lookupMt("msg_test_all"));
        assertSame(mt, TipcSvc.lookupMt(5001));
        assertEquals(-75, TipcSvc.lookupMt("connect_call").getNum());

        TipcMsg inner = TipcSvc.createMsg(TipcSvc.lookupMt("info"));
        inner.appendStr("inner text");
        // 16 bytes per guid and 24 per message id, the sizes the array reads below also use.
        byte[] guid = bytes(1, 16);
        byte[] msgId = bytes(100, 24);

        TipcMsg msg = TipcSvc.createMsg(mt);
        msg.appendChar((byte) 'x');
        msg.appendBinary(bytes(9, 5));
        // Covers a string of up to eight bytes and one longer than that.
        msg.appendStr("short");
        msg.appendStr("a string longer than eight bytes");
        msg.appendStrArray(new String[] {"one", "two", "three"});
        msg.appendInt2((short) -7);
        msg.appendInt2Array(new short[] {1, 2, 3});
        msg.appendInt4(123456);
        // Offset 1 and count 2 append only {4, 5}, which is what is read back.
        msg.appendInt4Array(new int[] {9, 4, 5, 9}, 1, 2);
        msg.appendInt8(1L << 40);
        msg.appendInt8Array(new long[] {7, 8});
        msg.appendReal4(1.5f);
        msg.appendReal4Array(new float[] {2.5f, 3.5f});
        msg.appendReal8(6.25);
        msg.appendReal8Array(new double[] {7.5, 8.5});
        msg.appendMsg(inner);
        msg.appendMsgArray(new TipcMsg[] {inner, inner});
        msg.appendGuid(guid, 0);
        msg.appendMsgId(msgId, 0);
        msg.appendGuidArray(new byte[][] {guid, bytes(50, 16)}, 0);
        msg.appendMsgIdArray(new byte[][] {msgId, bytes(70, 24)}, 0);
        // A scalar after all the arrays shows the cursor ends exactly past them.
        msg.appendInt4(99);
        msg.setDest("/demo/a");
        msg.setSender("/me");
        msg.setPriority((short) 3);
        // Delivery mode 2 prints as "all", as checked in the output below.
        msg.setDeliveryMode(2);
        msg.setUserProp(77);
        msg.setLbMode(TipcDefs.LB_WEIGHTED);
        msg.setLocalDelivery(true);
        // Binary property 5 holds the 6 bytes from offset 0, read back whole by getPropBinary(5).
        msg.setPropBinary(5, bytes(30, 6), 0, 6);

        byte[] wire = msg.toByteArray();
        // getPacketSize predicts the serialized length exactly.
        assertEquals(msg.getPacketSize(), wire.length);

        TipcMsg back = TipcSvc.createMsg(wire, 0);
        assertSame(mt, back.getType());
        // 22 fields: each append call adds one field, arrays included, and header setters add
        // none.
        assertEquals(22, back.getNumFields());
        assertEquals('x', back.nextChar());
        assertArrayEquals(bytes(9, 5), back.nextBinary());
        assertEquals("short", back.nextStr());
        assertEquals("a string longer than eight bytes", back.nextStr());
        assertArrayEquals(new String[] {"one", "two", "three"}, back.nextStrArray());
        assertEquals(-7, back.nextInt2());
        assertArrayEquals(new short[] {1, 2, 3}, back.nextInt2Array());
        assertEquals(123456, back.nextInt4());
        assertArrayEquals(new int[] {4, 5}, back.nextInt4Array());
        assertEquals(1L << 40, back.nextInt8());
        assertArrayEquals(new long[] {7, 8}, back.nextInt8Array());
        assertEquals(1.5f, back.nextReal4(), 0f);
        assertArrayEquals(new float[] {2.5f, 3.5f}, back.nextReal4Array(), 0f);
        assertEquals(6.25, back.nextReal8(), 0.0);
        assertArrayEquals(new double[] {7.5, 8.5}, back.nextReal8Array(), 0.0);
        // A nested message comes back with its own type and its own read cursor.
        TipcMsg innerBack = back.nextMsg();
        assertEquals("info", innerBack.getType().getName());
        assertEquals("inner text", innerBack.nextStr());
        TipcMsg[] innerArray = back.nextMsgArray();
        assertEquals(2, innerArray.length);
        assertEquals("inner text", innerArray[1].nextStr());
        assertArrayEquals(guid, back.nextGuid());
        assertArrayEquals(msgId, back.nextMsgId());
        byte[][] guids = new byte[2][16];
        // The array reads fill caller-made arrays and return how many entries they wrote, here 2.
        assertEquals(2, back.nextGuidArray(guids, 0));
        assertArrayEquals(bytes(50, 16), guids[1]);
        byte[][] ids = new byte[2][24];
        assertEquals(2, back.nextMsgIdArray(ids, 0));
        assertArrayEquals(bytes(70, 24), ids[1]);
        assertEquals(99, back.nextInt4());

        assertEquals("/demo/a", back.getDest());
        assertEquals("/me", back.getSender());
        assertEquals(3, back.getPriority());
        assertEquals(2, back.getDeliveryMode());
        assertEquals(77, back.getUserProp());
        assertEquals(TipcDefs.LB_WEIGHTED, back.getLbMode());
        assertTrue(back.getLocalDelivery());
        assertArrayEquals(bytes(30, 6), back.getPropBinary(5));

        // The print of the parsed message shows header names, string fields quoted, the nested
        // type, and guids and message ids in Tut's string forms.
        String text = printed(back);
        assertTrue(text, text.contains("type = msg_test_all"));
        assertTrue(text, text.contains("dest = /demo/a"));
        assertTrue(text, text.contains("delivery_mode = all"));
        assertTrue(text, text.contains("lb_mode = weighted"));
        assertTrue(text, text.contains("user prop = 77"));
        assertTrue(text, text.contains("\"a string longer than eight bytes\""));
        assertTrue(text, text.contains("type = info"));
        assertTrue(text, text.contains(Tut.guidToStr(guid, 0)));
        assertTrue(text, text.contains(Tut.msgIdToStr(msgId, 0)));
    }

    @Test
    public void cloneIsEqualAndIndependent() throws Exception
    {
        TipcMsg msg = TipcSvc.createMsg(TipcSvc.createMt("msg_test_clone", 5002, ""));
        msg.appendInt4(5);
        msg.setDest("/x");
        msg.setUserProp(12);
        msg.setLbMode(TipcDefs.LB_ROUND_ROBIN);
        msg.setLocalDelivery(true);
        msg.setDeliveryTimeout(4.0);
        ((TipcMsgImpl) msg).setDestClientList(new String[] {"/client"});

        // The clone carries the header properties, the client list and the fields; the copy reads
        // 5 from the start.
        TipcMsg copy = (TipcMsg) msg.clone();
        assertNotSame(msg, copy);
        assertEquals("/x", copy.getDest());
        assertEquals(12, copy.getUserProp());
        assertEquals(TipcDefs.LB_ROUND_ROBIN, copy.getLbMode());
        assertTrue(copy.getLocalDelivery());
        assertEquals(4.0, copy.getDeliveryTimeout(), 0.0);
        assertArrayEquals(new String[] {"/client"}, ((TipcMsgImpl) copy).getDestClientList());
        assertEquals(5, copy.nextInt4());

        // Changes to the copy must not reach the original, which keeps one field and its
        // destination.
        copy.appendInt4(6);
        copy.setDest("/y");
        assertEquals(1, msg.getNumFields());
        assertEquals("/x", msg.getDest());
    }

    @Test
    public void readingPastTheEndOrAsTheWrongKindAndTakenTypeNamesAndNumbersThrow() throws Exception
    {
        TipcMsg msg = TipcSvc.createMsg(TipcSvc.createMt("msg_test_errors", 5003, ""));
        try {
            // A message with no fields throws TipcMsgEomException on the first read.
            msg.nextInt4();
            fail("read from a message with no fields");
        } catch (TipcMsgEomException expected) {
        }
        msg.appendInt4(1);
        try {
            // Reading an int4 as a string throws TipcMsgBadFieldException without moving the
            // cursor, so the nextInt4 after it still returns 1.
            msg.nextStr();
            fail("int4 read as a string");
        } catch (TipcMsgBadFieldException expected) {
        }
        assertEquals(1, msg.nextInt4());
        try {
            msg.nextInt4();
            fail("read past the last field");
        } catch (TipcMsgEomException expected) {
        }
        try {
            // With one field and the cursor past it, moving to index 2 throws TipcMsgEomException.
            msg.setCurrent(2);
            fail("moved past the last field");
        } catch (TipcMsgEomException expected) {
        }
        try {
            // Each of a repeated name and a repeated number throws TipcAlreadyExistsException, and
            // the failed create registers nothing, so the new name looks up as null.
            TipcSvc.createMt("msg_test_errors", 5004, "");
            fail("type name taken twice");
        } catch (TipcAlreadyExistsException expected) {
        }
        try {
            TipcSvc.createMt("msg_test_errors_2", 5003, "");
            fail("type number taken twice");
        } catch (TipcAlreadyExistsException expected) {
        }
        assertEquals(null, TipcSvc.lookupMt("msg_test_errors_2"));
    }

    @Test
    public void typeDefaultsReachItsMessagesAndTheirRangesAgree() throws Exception
    {
        TipcMt mt = TipcSvc.createMt("msg_test_defaults", 5005, "");
        // A fresh type's messages start with delivery timeout -1.0.
        assertEquals(-1.0, TipcSvc.createMsg(mt).getDeliveryTimeout(), 0.0);
        // Values set on the type after it is created reach messages created after that.
        mt.setDeliveryTimeout(9.0);
        mt.setDeliveryMode(TipcDefs.DELIVERY_SOME);
        mt.setUserProp(3);
        TipcMsg msg = TipcSvc.createMsg(mt);
        assertEquals(9.0, msg.getDeliveryTimeout(), 0.0);
        assertEquals(TipcDefs.DELIVERY_SOME, msg.getDeliveryMode());
        assertEquals(3, msg.getUserProp());
        try {
            // A negative timeout such as -2.0 is rejected with TipcBadArgumentException.
            msg.setDeliveryTimeout(-2.0);
            fail("negative delivery timeout");
        } catch (TipcBadArgumentException expected) {
        }

        // a standard type with delivery mode 3: its messages take and print that mode
        TipcMsg jms = TipcSvc.createMsg(TipcSvc.lookupMt("jms_bytes"));
        // jms_bytes messages start at mode 3, and a message accepts mode 3 and prints it as its
        // number.
        assertEquals(3, jms.getDeliveryMode());
        jms.setDeliveryMode(3);
        assertTrue(printed(jms).contains("delivery_mode = 3"));
        try {
            // Mode 4 is refused both on a message and on a type.
            jms.setDeliveryMode(4);
            fail("delivery mode 4");
        } catch (TipcBadArgumentException expected) {
        }
        try {
            mt.setDeliveryMode(4);
            fail("type delivery mode 4");
        } catch (TipcBadArgumentException expected) {
        }
    }

    @Test
    public void unknownFieldsAreMarkedAndSkipped() throws Exception
    {
        TipcMsg msg = TipcSvc.createMsg(TipcSvc.createMt("msg_test_unknown", 5006, ""));
        // appendUnknown(100) adds a field that parses back as unknown.
        msg.appendUnknown(100);
        msg.appendInt4(5);
        TipcMsg back = TipcSvc.createMsg(msg.toByteArray(), 0);
        // After parsing, the cursor sits on the unknown field; nextUnknown skips it and moves to
        // index 1, where the int4 is known.
        assertFalse(back.getCurrentFieldKnown());
        assertTrue(back.nextUnknown());
        assertEquals(1, back.getCurrent());
        assertTrue(back.getCurrentFieldKnown());
        assertEquals(5, back.nextInt4());
    }

    @Test
    public void bytesWithExplicitFormatsDecodeThroughTheFiveArgumentForm() throws Exception
    {
        TipcMsg msg = TipcSvc.createMsg(TipcSvc.createMt("msg_test_formats", 5007, ""));
        msg.appendStr("formats");
        msg.appendReal8(2.5);
        byte[] wire = msg.toByteArray();
        // The wire bytes start 8 bytes into a larger array, so parsing must honour the offset
        // argument.
        byte[] shifted = new byte[wire.length + 8];
        System.arraycopy(wire, 0, shifted, 8, wire.length);

        // The formats are passed explicitly instead of taken from the bytes; with these values
        // both fields read back as written.
        TipcMsg back = TipcSvc.createMsg(shifted, 8, 1, 2, 437);
        assertEquals("formats", back.nextStr());
        assertEquals(2.5, back.nextReal8(), 0.0);
    }

    @Test
    public void truncatingKeepsTheDataOfTheKeptFields() throws Exception
    {
        TipcMsg msg = TipcSvc.createMsg(TipcSvc.createMt("msg_test_truncate", 5008, ""));
        msg.appendStr("a string longer than eight bytes");
        msg.appendInt4(1);
        msg.appendStr("another string to be dropped");
        // Keeping 2 of 3 fields drops the third; the next append becomes field 2, and the kept
        // long string's data survives reserialization.
        msg.setNumFields(2);
        msg.appendStr("appended after");
        TipcMsg back = TipcSvc.createMsg(msg.toByteArray(), 0);
        assertEquals("a string longer than eight bytes", back.nextStr());
        assertEquals(1, back.nextInt4());
        assertEquals("appended after", back.nextStr());
    }

    /** Writes foreign bytes over a placeholder value in a wire message. */
    private static void replace(byte[] wire, byte[] placeholder, String foreignHex)
    {
        // Overwrites only the first match, with foreign bytes as long as the placeholder, and
        // fails the test if none is found.
        byte[] foreign = HexFormat.of().parseHex(foreignHex);
        for (int i = 0; i + placeholder.length <= wire.length; i++) {
            if (java.util.Arrays.equals(wire, i, i + placeholder.length, placeholder, 0, placeholder.length)) {
                System.arraycopy(foreign, 0, wire, i, foreign.length);
                return;
            }
        }
        fail("placeholder not found");
    }

    @Test
    public void fieldsInOtherRealFormatsAndCharSetsConvertWhenRead() throws Exception
    {
        // The expected values; each row of foreign holds these five values in one other double
        // format, in the same order.
        double[] values = {-1234.5678, 0.9, 0.1, 3.14159, 0.0};
        String[][] foreign = {
            {"c34d2915b573eab4", "40e6666666666668", "401999999999999a", "413243f3e0370cdc", "0000000000000000"},
            {"9ac52b52e76a68d5", "6640666666666866", "cc3eccccccccd0cc", "4941cf0fdc807033", "0000000000000000"},
            {"b3c0454a5c6dadfa", "0c40cccccccccdcc", "d93f999999999a99", "2940f9211bf06e86", "0000000000000000"}};
        int[] realBits = {0x30, 0x00, 0x10, 0x30}; // IBM, VAX D, VAX G doubles, IBM floats
        float[] floats = {-118.625f, 0.9375f, 3.25f, 1.0f, -0.0123443603515625f, 0f};
        String[] ibmFloats = {"c276a000", "40f00000", "41340000", "41100000", "bf329000", "00000000"};

        TipcMsg msg = TipcSvc.createMsg(TipcSvc.createMt("msg_test_foreign", 5009, ""));
        // Each row gets its own placeholders, 1000 * (f + 1) + i, so each replace targets its own
        // slot; e.g. row 1, entry 2 holds 2002.
        for (int f = 0; f < 3; f++) {
            double[] placeholders = new double[values.length];
            for (int i = 0; i < values.length; i++) {
                placeholders[i] = 1000 * (f + 1) + i;
            }
            msg.appendReal8Array(placeholders);
        }
        // Float placeholders 11 to 16, later swapped for the foreign float bytes.
        msg.appendReal4Array(new float[] {11, 12, 13, 14, 15, 16});
        msg.appendStrArray(new String[] {"AB", "CDE"});
        byte[] wire = msg.toByteArray();

        for (int f = 0; f < 3; f++) {
            for (int i = 0; i < values.length; i++) {
                // ByteBuffer writes big-endian, so the search finds a placeholder only if wire
                // holds it in that order.
                replace(wire, ByteBuffer.allocate(8).putDouble(1000 * (f + 1) + i).array(), foreign[f][i]);
            }
        }
        for (int i = 0; i < floats.length; i++) {
            replace(wire, ByteBuffer.allocate(4).putFloat(11 + i).array(), ibmFloats[i]);
        }
        replace(wire, "AB".getBytes(), "c889"); // EBCDIC "Hi"
        replace(wire, "CDE".getBytes(), "f4f240"); // EBCDIC "42 "
        // Adds 40 to the int at byte 36 of wire to find the per-field entries; the loop below
        // steps through them 16 bytes at a time.
        int entries = 40 + new WireBlock(wire, 36, 4).nextInt();
        for (int f = 0; f < 4; f++) {
            // Byte 1 of each of the first four entries (three double arrays, then the float array)
            // has bits 0x30 cleared and realBits[f] set, e.g. 0x10 for the third.
            int bitfield = entries + 16 * f + 1;
            wire[bitfield] = (byte) (wire[bitfield] & ~0x30 | realBits[f]);
        }
        // Bytes 2 and 3 of entry 4, the string array, are set to 0 and 37; 37 is what
        // getCurrentFieldCharFormat reports for that field.
        wire[entries + 16 * 4 + 2] = 0;
        wire[entries + 16 * 4 + 3] = 37;

        TipcMsg back = TipcSvc.createMsg(wire, 0);
        for (int f = 0; f < 3; f++) {
            // Each of the three foreign double arrays must convert to the same expected values
            // exactly.
            assertArrayEquals("format " + f, values, back.nextReal8Array(), 0.0);
        }
        assertArrayEquals(floats, back.nextReal4Array(), 0f);
        assertEquals(37, back.getCurrentFieldCharFormat());
        assertArrayEquals(new String[] {"Hi", "42 "}, back.nextStrArray());
    }
}
