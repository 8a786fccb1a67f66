package com.mivorio.dev623845.app675486;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

        @Override
        public final void a(GlideBuilder builder) {

            // Prefers full 32-bit ARGB decoding, keeping alpha and colour depth at a higher memory
            // cost.
            builder.g = DecodeFormat.PREFER_ARGB_8888;

        }
    }
