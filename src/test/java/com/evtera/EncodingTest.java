/*
 * Unit tests for three encoders: Base64 round trips and rejection of bad characters, TutCompressor
 * through block calls and stream wrappers (default class and one named by class name), and the
 * byte layout of BasicCredentials. Each test builds its input locally and shares no state.
 */
package com.evtera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;

public class EncodingTest
{
    /**
     * Repeats a 26-character phrase up to size bytes, so the data compresses well and the ratio
     * checks below hold.
     */
    private static byte[] text(int size)
    {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) "the quick brown fox jumps ".charAt(i % 26);
        }
        return data;
    }

    @Test
    public void base64RoundTripsAndRefusesBadInput()
    {
        byte[] bytes = {1, 2, 3, 4, 5, (byte) 250};
        // 6 bytes are 48 bits, exactly 8 characters with no padding; 5 bytes are 40 bits, so 7
        // characters plus one "=".
        assertEquals("AQIDBAX6", new String(Base64.encode(bytes)));
        assertEquals("AQIDBAU=", new String(Base64.encode(Arrays.copyOf(bytes, 5))));
        // n runs from 0 to 6, so the empty array and every padding case round trip.
        for (int n = 0; n <= bytes.length; n++) {
            byte[] part = Arrays.copyOf(bytes, n);
            assertArrayEquals(part, Base64.decode(Base64.encode(part)));
        }
        try {
            // '$' is outside the alphabet, so decode throws the unchecked TipcAssertionException.
            Base64.decode("ab$d".toCharArray());
            fail("decoded a character outside the alphabet");
        } catch (TipcAssertionException expected) {
        }
    }

    @Test
    public void compressorShrinksAndRestoresData() throws Exception
    {
        byte[] data = text(4096);
        // A null class name gives the default compressor, here at level "6".
        TutCompressor compressor = new TutCompressor(null, "6");
        WireBlock packed = new WireBlock();
        // The returned count equals the block's length, and the repeated text shrinks at least
        // tenfold.
        int size = compressor.compress(packed, data, 0, data.length, true);
        assertEquals(packed.length(), size);
        assertTrue(size < data.length / 10);

        byte[] back = new byte[data.length];
        // uncompress returns the number of bytes it wrote into back, which must be the full
        // original length.
        assertEquals(data.length, compressor.uncompress(packed.getData(), 0, size, back, 0, back.length));
        assertArrayEquals(data, back);

        // After reset, compressing the same input gives the same size again, so no state from the
        // first call carries over.
        compressor.reset();
        WireBlock again = new WireBlock();
        assertEquals(size, compressor.compress(again, data, 0, data.length, true));
    }

    @Test
    public void compressorStreamsWrapOtherStreams() throws Exception
    {
        byte[] data = text(3000);
        // The compressor is chosen by class name, here at level "9".
        TutCompressor compressor = new TutCompressor("com.evtera.ZLIB", "9");
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        OutputStream out = compressor.getOutputStream(packed);
        out.write(data);
        // The flush must push compressed bytes through before close, so packed is non-empty yet
        // under a tenth of the input.
        out.flush();
        assertTrue(packed.size() > 0 && packed.size() < data.length / 10);
        out.close();
        // The input wrapper inverts the output wrapper, returning the original bytes.
        byte[] back = compressor.getInputStream(new ByteArrayInputStream(packed.toByteArray())).readAllBytes();
        assertArrayEquals(data, back);

        // a stream made before any level is set keeps compressing after a flush
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        OutputStream plain = new ZLIB().getOutputStream(again);
        plain.write(data);
        plain.flush();
        // Both copies, 6000 bytes in all, must come out under 600 bytes.
        plain.write(data);
        plain.close();
        assertTrue(again.size() < data.length / 5);

        try {
            // An unknown class name makes the constructor throw the unchecked
            // TipcRuntimeException.
            new TutCompressor("com.evtera.NoSuchCompressor", null);
            fail("made an unknown compressor");
        } catch (TipcRuntimeException expected) {
        }
    }

    @Test
    public void basicCredentialsHoldNameSaltAndSaltedDigest() throws Exception
    {
        BasicCredentials alice = new BasicCredentials("alice", "secret");
        BasicCredentials bob = new BasicCredentials("bob", "secret");
        // The layout holds for either name: the name bytes, then a zero byte, in the first 64
        // bytes; a 4-byte salt at 64 to 67; the 16-byte MD5 of salt then password at 68 to 83,
        // making 84 in all.
        for (Object[] c : new Object[][] {{alice, "alice"}, {bob, "bob"}}) {
            BasicCredentials credentials = (BasicCredentials) c[0];
            byte[] name = ((String) c[1]).getBytes();
            byte[] data = credentials.getData();
            assertEquals(BasicCredentials.BASIC, credentials.getApi());
            assertEquals(84, data.length);
            assertArrayEquals(name, Arrays.copyOf(data, name.length));
            assertEquals(0, data[name.length]);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The digest is the salt (bytes 64 to 67) fed first, then the password, which
            // reproduces bytes 68 to 83.
            md5.update(data, 64, 4);
            assertArrayEquals(md5.digest("secret".getBytes()), Arrays.copyOfRange(data, 68, 84));
        }
        // Same password but different names, so the two blocks differ.
        assertFalse(Arrays.equals(alice.getData(), bob.getData()));
    }
}
