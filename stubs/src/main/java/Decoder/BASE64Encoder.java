/*
 * Stand-in for the Decoder.BASE64Encoder helper (a copy of the JDK's old sun.misc encoder, not
 * served): Base64 in lines of 76 characters, handed on to java.util.Base64.
 */
package Decoder;

import java.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] data) {
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(data);
    }
}
