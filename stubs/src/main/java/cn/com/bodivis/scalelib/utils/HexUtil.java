/* Stand-in for the bodivis scale SDK (not served): hex digits. */
package cn.com.bodivis.scalelib.utils;

public class HexUtil {
    /** The value of one upper-case hex digit ('0'..'9', 'A'..'F'). */
    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
