/*
 * Glide module that asks Glide to decode images as ARGB_8888, which gives full color and alpha at
 * four bytes per pixel; it registers no extra components.
 */
package com.mivorio.dev623845.app675486;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

        @Override
        public final void applyOptions(Context context, GlideBuilder builder) {

            builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

        }

        @Override
        public final void registerComponents(Context context, Glide glide) {
        }
    }
