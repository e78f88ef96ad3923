/* Stand-in for the MediaTek FOTA SDK (not served; obfuscated name kept): information on a firmware item. */
package com.mediatek.a.a.a;

public class b {
}
