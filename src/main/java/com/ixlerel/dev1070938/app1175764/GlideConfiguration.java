/*
 * Glide module that asks decoders to prefer full-colour ARGB_8888 bitmaps.
 */
package com.ixlerel.dev1070938.app1175764;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
  @Override public final void applyOptions(Context context, GlideBuilder builder) {
    builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
  }

  /**
   * Empty, so Glide keeps its default model loaders and decoders.
   */
  @Override public void registerComponents(Context context, Glide glide) {
  }
}
