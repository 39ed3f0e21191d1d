/*
 * Covers three byte helpers of Tools: splitting a token into chunks of at most 20 bytes, building
 * a signed command from a command, a challenge and a key, and mapping error codes to names.
 * Expected values are recomputed independently, by reassembling the chunk payloads and by running
 * javax.crypto's HmacSHA1, rather than being hard-coded.
 */
package de.welvitor.car2share.Invers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class ToolsTest {
    @Test
    public void divideArrayPrefixesEachChunkWithTheBytesLeftLowByteFirst() {
        // The bytes count up (mod 256), so any payload byte that is misplaced or lost shows in the
        // reassembly.
        byte[] token = new byte[300];
        for (int i = 0; i < token.length; i++) {
            token[i] = (byte) i;
        }
        List<byte[]> chunks = Tools.divideArray(token);
        // Each chunk carries an 18-byte payload after a 2-byte header: 300 = 16 × 18 + 12, which
        // gives 16 full chunks plus one of 12.
        assertEquals(17, chunks.size());
        // The first header holds the bytes remaining, 300 = 0x012C, low byte first.
        assertArrayEquals(new byte[]{0x2C, 0x01}, Arrays.copyOf(chunks.get(0), 2));
        // The last chunk's header shows the 12 bytes still left when it is written.
        assertArrayEquals(new byte[]{12, 0}, Arrays.copyOf(chunks.get(16), 2));
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            assertTrue(chunk.length <= 20);
            // Skipping each 2-byte header and concatenating the rest must rebuild the token
            // exactly.
            payload.write(chunk, 2, chunk.length - 2);
        }
        assertArrayEquals(token, payload.toByteArray());
        // An empty token yields no chunks at all, not one chunk holding only a header.
        assertTrue(Tools.divideArray(new byte[0]).isEmpty());
    }

    @Test
    public void generateSafeCommandPadsTheCommandAndAppendsTenBytesOfItsHmacOverTheChallenge() throws Exception {
        byte[] challenge = {9, 8, 7, 6, 5, 4, 3, 2};
        byte[] key = {0, 17, 34, 51, 68, 85, 102, 119, -120, -103, -86, -69, -52, -35, -18, -1};
        // The 4-byte command zero-padded to 10 bytes, which is the layout the result must start
        // with.
        byte[] padded = {10, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        // The MAC input is the padded command followed by the challenge.
        mac.update(padded);
        byte[] hmac = mac.doFinal(challenge);

        byte[] safe = Tools.generateSafeCommand(new byte[]{10, 0, 0, 0}, challenge, key);
        assertArrayEquals(padded, Arrays.copyOf(safe, 10));
        // Only the first 10 of the 20 HmacSHA1 bytes are appended, so the result is 20 bytes.
        assertArrayEquals(Arrays.copyOf(hmac, 10), Arrays.copyOfRange(safe, 10, 20));
    }

    @Test
    public void interpretErrorNamesTheSixTokenErrorsOnly() {
        // Indexed by code: codes 1 to 6 have names, and codes 0 and 7 map to null.
        String[] names = {null, "TOKEN_ERROR_TIMEOUT", "TOKEN_ERROR_TIME_WINDOW", "TOKEN_ERROR_HMAC",
                "TOKEN_ERROR_QNR", "TOKEN_ERROR_FORMATTING", "TOKEN_ERROR_ACCESS_LEVEL", null};
        for (int code = 0; code < names.length; code++) {
            assertEquals(names[code], Tools.interpretError(new byte[]{(byte) code, 0}));
        }
        // A one-byte array holding 0xFF also maps to null.
        assertNull(Tools.interpretError(new byte[]{-1}));
    }
}
