package com.prinoro.common.utils;

/**
 * Text helpers.
 */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Full-width characters (U+FF01..U+FF5E and the ideographic space) to their half-width forms. */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /** Chinese brackets, exclamation mark and colon to their ASCII forms, so that lines wrap evenly; 『』 dropped. */
    public static String StringFilter(String str) {
        str = str.replace("【", "[").replace("】", "]").replace("！", "!").replace("：", ":");
        return str.replaceAll("[『』]", "").trim();
    }

    /**
     * Maps a string to an int. Null gives 23, a one-character string is scaled by ten ("7" gives
     * 70), and a longer string keeps only its first two characters ("856" gives 85, "-5" gives
     * -5). An empty string reaches parseInt("") and throws NumberFormatException, as does a prefix
     * that is not a number.
     */
    public static int getPecentData(String data){
        if(data ==null){
            return 23 ;
        }
        if(data.length() <=1){
            return Integer.parseInt(data) *10 ;
        }else{
            return Integer.parseInt(data.substring(0 , 2)) ;
        }
    }
}
