/*
 * Reads a raw resource fully into memory and decodes it as UTF-8 text.
 */
package com.prinoro.common.customview.multselect.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MySSQTool {
    /** A raw resource as UTF-8 text. */
    public static String getStringFromRaw(Context context, int rawId) {
        try {
            InputStream in = context.getResources().openRawResource(rawId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read stops returning bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any read failure is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
