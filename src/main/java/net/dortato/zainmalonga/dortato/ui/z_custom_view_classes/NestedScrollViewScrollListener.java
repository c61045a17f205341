/*
 * Tells a subclass when a NestedScrollView reaches its top, asking for a refresh, or its bottom,
 * asking for the next page. It keeps a page counter.
 */
package net.dortato.zainmalonga.dortato.ui.z_custom_view_classes;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

public abstract class NestedScrollViewScrollListener implements NestedScrollView.OnScrollChangeListener {
    private int currentPage = 0;

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // This fires on every scroll event at the top and does not reset currentPage; the caller
        // must call resetState for that.
        if (scrollY == 0) {
            onRefreshPage();
        }

        View view = v.getChildAt(0);
        // diff is the largest scroll offset. For example, a 2400px child in an 1800px viewport
        // gives 600, so scrollY == 600 means the bottom. The counter rises before the callback, so
        // the first load gets page 1.
        int diff = (view.getMeasuredHeight() - v.getMeasuredHeight());

        if (scrollY == diff) {
            currentPage += 1;
            onLoadMore(currentPage);
        }
    }

    public void resetState() {
        this.currentPage = 0;
    }

    public abstract void onLoadMore(int next_page);

    public abstract void onRefreshPage();
}
