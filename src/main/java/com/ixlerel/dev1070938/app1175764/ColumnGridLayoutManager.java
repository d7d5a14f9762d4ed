/*
 * Adapts a grid's column count to the width of the attached RecyclerView, so that each column
 * comes close to a target width derived from ThemeUtils. The count last passed to setSpanCount is
 * kept as the base, and the adapted count is applied through super.setSpanCount so it never
 * replaces that base. When the view has no width yet, a one-shot global layout listener recomputes
 * the count after layout.
 */
package com.ixlerel.dev1070938.app1175764;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
	/**
	 * Weak, so this manager does not keep a detached view alive; while it is empty,
	 * computeSpanCount returns the base count.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef =
			new WeakReference<RecyclerView>(null);

	/**
	 * Holds the span count last passed to setSpanCount, used as the base for each recompute.
	 */
	protected int columnWidth;

	public ColumnGridLayoutManager(Context context, int columnWidth) {
		super(context, columnWidth);
	}

	/**
	 * Tries the base count and up to eight more, choosing the count whose column width (view width
	 * / count) is nearest the target. Example: base 2, grid width 600 gives a target of 300; with
	 * a 1080 px view, 2 gives 540 (diff 240), 3 gives 360 (60), 4 gives 270 (30), 5 gives 216
	 * (84), so the loop stops and returns 4.
	 */
	protected final int computeSpanCount(int defaultSpanCount) {
		RecyclerView recyclerView = recyclerViewRef.get();
		if (recyclerView == null) {
			return defaultSpanCount;
		}
        // Width not known yet: recompute once the view has been laid out.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new RecyclerLayoutListener(recyclerView));
            return defaultSpanCount;
        }

        Context context = recyclerView.getContext();
        boolean isGridView = ThemeUtils.isGridView(context);
        if (!isGridView) {
            return defaultSpanCount;
        }

        int specWidth = recyclerView.getWidth();
        // Target column width: the theme's grid width divided by the base count.
        int columnWidth = ThemeUtils.getGridWidth(context) / defaultSpanCount;
        int spanCount = defaultSpanCount;
        int minWidthDiff = Integer.MAX_VALUE;
        int prevWidthDiff = Integer.MAX_VALUE;
        int maxIters = 9;
        for (int i = 0; i < maxIters; i++) {
            int currentSpanCount = defaultSpanCount + i;
            int widthDiff = Math.abs((specWidth / currentSpanCount) - columnWidth);
            if (widthDiff < minWidthDiff) {
                minWidthDiff = widthDiff;
                spanCount = currentSpanCount;
            } else if (widthDiff > prevWidthDiff) {
                break;
            }
            prevWidthDiff = widthDiff;
        }
        return spanCount;
    }

	@Override
	public void onAttachedToWindow(RecyclerView recyclerView) {
		super.onAttachedToWindow(recyclerView);
		recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
		// Calls super to skip the override, which would otherwise store the adapted count as the
		// new base.
		super.setSpanCount(computeSpanCount(columnWidth));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(recyclerView, recycler);
		recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		columnWidth = spanCount;
	}

	protected final class RecyclerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;

		public RecyclerLayoutListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout() {
			// removeOnGlobalLayoutListener exists only from API 16, so older releases use the
			// deprecated name; removing the listener first makes it fire once.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			// Calls super for the same reason as onAttachedToWindow, so the base count stays
			// unchanged.
			ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(columnWidth));
		}
	}
}
