/*
 * Does the byte work of the car link: splitting a token into length-prefixed packets for the
 * authorize characteristic, signing a command with HMAC-SHA1 over the command plus the car's
 * challenge, base64 decoding, and naming debug error codes.
 */
package de.welvitor.car2share.Invers;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tools {

    /**
     * Reads only the first byte: values 1 to 6 map to token error names, any other value gives
     * null, and an empty array throws.
     */
    public static String interpretError(byte[] debugValue) {
        return
                debugValue[0] == 1 ? "TOKEN_ERROR_TIMEOUT" :
                debugValue[0] == 2 ? "TOKEN_ERROR_TIME_WINDOW" :
                debugValue[0] == 3 ? "TOKEN_ERROR_HMAC" :
                debugValue[0] == 4 ? "TOKEN_ERROR_QNR" :
                debugValue[0] == 5 ? "TOKEN_ERROR_FORMATTING" :
                debugValue[0] == 6 ? "TOKEN_ERROR_ACCESS_LEVEL" : null;

    }


    public static byte[] generateSafeCommand(byte[] value, byte[] commandChallenge, byte[] base64DecodedSessionKey) {
        // Pads the command with zeros to exactly 10 bytes, so value must be at most 10 bytes long
        // or the negative array size throws; a 4-byte command gets 6 zeros.
        byte[] padding = new byte[10 - value.length];
        byte[] command = ByteBuffer.allocate(10).put(value).put(padding).array();
        // The MAC input is the 10 padded bytes followed by the whole challenge, so a new challenge
        // changes the signature.
        byte[] valueCommand = ByteBuffer.allocate(command.length + commandChallenge.length).put(command).put(commandChallenge).array();

        try {
            byte[] responseHMAC = hmacSha1(valueCommand, base64DecodedSessionKey);
            // The result is 20 bytes: the 10 padded command bytes, then the first 10 bytes of the
            // 20-byte SHA-1 MAC; any crypto failure returns null instead.
            return ByteBuffer.allocate(20).put(command).put(Arrays.copyOfRange(responseHMAC, 0, 10)).array();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static byte[] hmacSha1(byte[] value, byte[] key)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
        String type = "HmacSHA1";
        SecretKeySpec secret = new SecretKeySpec(key, type);
        Mac mac = Mac.getInstance(type);
        mac.init(secret);
        return mac.doFinal(value);
    }


    public static byte[] decodeBase64(String string) {
        return Base64.decode(string, Base64.DEFAULT);
    }

    public static List<byte[]> divideArray(byte[] source) {
        // 18 data bytes plus the 2-byte header make each full packet 20 bytes.
        int chunksize = 18;
        List<byte[]> result = new ArrayList<>();
        for (int start = 0; start < source.length; start += chunksize) {
            int end = Math.min(source.length, start + chunksize);
            byte[] dataArray = Arrays.copyOfRange(source, start, end);

            // Each chunk is prefixed with the number of bytes remaining from its start
            byte[] lengthArray = new byte[2];
            int length = source.length - start;
            // The header is written low byte first: a 40-byte source gives headers of 40, 22 and 4
            // (high byte 0), over 18, 18 and 4 data bytes.
            lengthArray[0] = (byte) (length & 0xff);
            lengthArray[1] = (byte) ((length >> 8) & 0xff);

            result.add(ByteBuffer.allocate(dataArray.length + 2).put(lengthArray).order(ByteOrder.LITTLE_ENDIAN).put(dataArray).array());
        }
        return result;
    }

}
