package com.ixlerel.dev1070938.app1175764;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
  @Override public final void a(f_2 builder) {
    // Chooses the 32-bit ARGB_8888 format preference over lower-depth formats.
    builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
  }
}
