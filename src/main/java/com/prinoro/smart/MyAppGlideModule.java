/*
 * Empty AppGlideModule subclass that adds no components or options of its own.
 */
package com.prinoro.smart;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
