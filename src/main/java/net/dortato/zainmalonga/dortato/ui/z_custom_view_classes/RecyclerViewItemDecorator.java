/*
 * Adds a fixed gap around every RecyclerView item. The top and bottom gaps are always the same,
 * and the left and right gaps depend on a device-type string.
 */
package net.dortato.zainmalonga.dortato.ui.z_custom_view_classes;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Used in {@link RecyclerView.ViewHolder}'s {@link View}
 * Use items space on top, bottom, left, and right
 */
public class RecyclerViewItemDecorator extends RecyclerView.ItemDecoration {
    private int topSpace = 10;
    private int bottomSpace = 10;
    private int leftSpace = 0;
    private int rightSpace = 0;

    /**
     * "large_tablet" gives 10 on each side and "tablet" gives 5; any other string gives 0. A null
     * deviceType throws a NullPointerException, as a switch on a String does.
     */
    public RecyclerViewItemDecorator(String deviceType) {
        switch (deviceType) {
            //Phones use the default spacing
            case "large_tablet":
                leftSpace = 10;
                rightSpace = 10;
                break;

            case "tablet":
                leftSpace = 5;
                rightSpace = 5;
                break;

            default:
                leftSpace = 0;
                rightSpace = 0;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // These are pixel offsets and are the same for every item, whatever its position.
        outRect.top = topSpace;
        outRect.bottom = bottomSpace;
        outRect.left = leftSpace;
        outRect.right = rightSpace;
    }
}
