/*
 * A RecyclerView that, when taken off its window, swaps its adapter for null with
 * removeAndRecycleExistingViews set, so the current view holders are recycled and the view no
 * longer holds the adapter.
 */
package com.ixlerel.dev1070938.app1175764;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // The base class finishes its own detach handling first; only then is the adapter removed.
        super.onDetachedFromWindow();

        // Drop the adapter and recycle all existing view holders once detached
        swapAdapter(null, true);
    }
}
