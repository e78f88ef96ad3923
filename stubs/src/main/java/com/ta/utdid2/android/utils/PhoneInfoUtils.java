/*
 * Stand-in for utdid's PhoneInfoUtils (no served package): a device id that stays the same for
 * the life of the process.
 */
package com.ta.utdid2.android.utils;

import java.util.UUID;

public class PhoneInfoUtils {
    private static String uniqueId;

    public static synchronized String getUniqueID() {
        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        }
        return uniqueId;
    }
}
