/*
 * Produces lowercase hex MD5 digests of strings, one with a fixed string appended and one plain,
 * plus a reversible character-wise XOR transform.
 */
package com.bravavan.machine_master.tools;

import java.security.MessageDigest;

public class MD5Utils {

    public static String MD5(String message) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            // Latin-1 encoding turns each char into one byte, so message.length() is used as the
            // byte count. Any failure, including a null message, is printed and the method returns
            // null.
            md.update(message.getBytes("iso-8859-1"), 0, message.length());
            // A fixed string is hashed after the message, encoded in the platform's default
            // charset.
            md.update("MD5_SALT_PLACEHOLDER".getBytes());
            return convertToHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Emits two hex digits per byte, high nibble first. Adding 48 gives '0' to '9', and
     * subtracting 10 and adding 97 gives 'a' to 'f'. For example, byte 0xAB gives "ab".
     */
    private static String convertToHex(byte[] byteData) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            // 先高四位，后低四位
            int nibble = byteData[i] >>> 4 & 0x0F;
            for (int j = 0; j < 2; j++) {
                sb.append((nibble >= 0 && nibble <= 9) ? (char) (nibble + 48) : (char) (nibble - 10 + 97));
                nibble = byteData[i] & 0x0F;
            }
        }
        return sb.toString();
    }

    /**
     * Hashes the UTF-8 bytes with no extra string and returns null on any exception.
     */
    public final static String MD5Encoder(String msg) {

        try {
            byte[] btInput = msg.getBytes("UTF-8");
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                int val = md[i] & 0xff;
                // Zero-pads single-digit values, so 0x0A becomes "0a" and each byte always yields
                // two characters.
                if (val < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(val));

            }
            return sb.toString();

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * XOR with 't' undoes itself, so calling convertMD5 twice returns the original string.
     */
    public static String convertMD5(String inStr) {

        char[] chars = inStr.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ 't');
        }
        return new String(chars);

    }
}
