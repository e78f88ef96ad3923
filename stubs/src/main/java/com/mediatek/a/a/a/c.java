/* Stand-in for the MediaTek FOTA SDK (not served; obfuscated names kept): a listener of a firmware transfer. */
package com.mediatek.a.a.a;

public abstract class c {
    /** The transfer's status: 2 sent, negative values failures. */
    public abstract void a(int status);

    public abstract void a(String message);

    public abstract void a(b item);

    /** The link's state changed; 5 is disconnected. */
    public abstract void b(int connectionState);

    /** Progress in percent. */
    public abstract void c(int percent);
}
