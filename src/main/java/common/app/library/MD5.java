/*
 * Computes MD5 digests of a string, a byte array or a stream and renders each as 32 lowercase hex
 * characters. Each public overload feeds a MessageDigest and passes the 16-byte result to
 * hashByteToMD5 for formatting. The string and byte-array overloads return an empty string for
 * null or empty input, while the stream overload throws instead.
 */
package common.app.library;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String crypt(String str) throws NoSuchAlgorithmException {

        if (str == null || str.length() == 0) {
            return "";
        }
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The bytes come from the platform default charset, so the digest depends on that charset.
        md.update(str.getBytes());

        return hashByteToMD5(md.digest());
    }

    public static String crypt(byte[] byteData) throws NoSuchAlgorithmException {

        if (byteData == null || byteData.length == 0) {
            return "";
        }
        MessageDigest md = MessageDigest.getInstance("MD5");

        return hashByteToMD5(md.digest(byteData));
    }

    /**
     * Unlike the other overloads, empty input throws here; available() may report 0 for a stream
     * that still has data, so such streams are rejected too. The stream is always closed on
     * return or throw.
     */
    public static String crypt(InputStream is) throws NoSuchAlgorithmException, IOException {

        if (is == null || is.available() == 0) {
            if (is != null) {
                is.close();
            }
            throw new IllegalArgumentException("InputStream can't be null or "
                    + "zero length.");
        }
        MessageDigest md = MessageDigest.getInstance("MD5");

        try {
            // create a buffer for 4KB
            byte[] buffer = new byte[4096];
            int offset = 0;

            // read returns -1 at the end of the stream, which ends the loop. Only the count
            // actually read is hashed, so a short final buffer adds no stale bytes.
            while ((offset = is.read(buffer, 0, 4096)) >= 0) {
                md.update(buffer, 0, offset);
            }
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (IOException ioe2) {
                    /* Can't do anything. */
                }
            }
        }

        return hashByteToMD5(md.digest());
    }

    /**
     * Writes each byte as two hex digits. Masking with 0xff turns a negative byte into 128–255,
     * and a value below 0x10 gets a leading zero, so 0x0a becomes "0a" rather than "a".
     */
    private static String hashByteToMD5(byte[] passMd5) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < passMd5.length; i++) {

            if ((passMd5[i] & 0xff) < 0x10) {

                sb.append("0" + Integer.toHexString(passMd5[i] & 0xFF));
            } else {
                sb.append(Integer.toHexString(passMd5[i] & 0xFF));
            }
        }
        return sb.toString();
    }
}
