/*
 * Stand-in for the Decoder.BASE64Decoder helper (a copy of the JDK's old sun.misc decoder, not
 * served): Base64 text, line breaks allowed, handed on to java.util.Base64.
 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
