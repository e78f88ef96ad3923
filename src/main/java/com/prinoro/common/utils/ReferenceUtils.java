package com.prinoro.common.utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReferenceUtils {
    /** Index of the reference that holds obj, or -1. */
    public static <T> int indexofReferenceObject(List<WeakReference<T>> list, T obj) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get() == obj) {
                return i;
            }
        }
        return -1;
    }
}
