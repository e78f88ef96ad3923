/*
 * Stand-in for the MediaTek FOTA SDK's client (not served; obfuscated names kept). A plain
 * stand-in for the vendor's firmware transfer to the watch: it reads the firmware file in chunks,
 * reporting the progress, then reports it sent (2), or a failure (-1) when the file can't be read.
 */
package com.mediatek.a.a.a;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class a {
    private static a instance;
    private final List<c> listeners = new ArrayList<>();

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    public synchronized void a(c listener) {
        listeners.add(listener);
    }

    public synchronized void b(c listener) {
        listeners.remove(listener);
    }

    /** Sends the firmware file of this type. */
    public void a(int type, String path) {
        List<c> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        try (InputStream in = new FileInputStream(path)) {
            long total = Math.max(1, new java.io.File(path).length());
            long sent = 0;
            byte[] chunk = new byte[4096];
            for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
                sent += n;
                for (c l : copy) {
                    l.c((int) (sent * 100 / total));
                }
            }
            for (c l : copy) {
                l.a(2);
            }
        } catch (IOException e) {
            for (c l : copy) {
                l.a(-1);
            }
        }
    }
}
