/*
 * Tests three custom view classes without launching an activity, building each view from the
 * application context. AppTextView must take its font from a typeface attribute, and
 * RecyclerViewItemDecorator must give item offsets by device-type string.
 * NestedScrollViewScrollListener must turn scroll positions into refresh and load-more calls.
 */
package net.dortato.zainmalonga.dortato.ui.z_custom_view_classes;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.util.ArrayList;
import java.util.List;

import net.dortato.zainmalonga.dortato.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String font(TextView view) {
        // The shadow keeps the font description the typeface was made from. Its family name is
        // compared with asset paths such as "fonts/MavenPro-Black.ttf".
        return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void appTextViewTakesTheFontOfItsTypefaceAttribute() {
        // The layout's attributes resolve against a theme, so AppTheme is set before inflating.
        context.setTheme(R.style.AppTheme);
        View dashboard = LayoutInflater.from(context).inflate(R.layout.fragment_main, null);

        assertEquals("fonts/MavenPro-Black.ttf", font(dashboard.findViewById(R.id.textViewBalance)));
        assertEquals("fonts/MavenPro-Medium.ttf", font(dashboard.findViewById(R.id.textViewClientCount)));
        assertEquals("fonts/MavenPro-Bold.ttf", font(dashboard.findViewById(R.id.textViewCards)));
        assertEquals("fonts/MavenPro-Regular.ttf", font(dashboard.findViewById(R.id.textViewWithdraw)));
        // An AppTextView with an empty attribute set falls back to MavenPro-Regular.
        assertEquals("fonts/MavenPro-Regular.ttf", font(new AppTextView(context, Robolectric.buildAttributeSet().build())));
    }

    @Test
    public void recyclerViewItemDecoratorSpacesItemsByDeviceType() {
        String[] deviceTypes = {"large_tablet", "tablet", "phone"};
        // Rect takes left, top, right and bottom. Left and right are 10, 5 and 0 for large_tablet,
        // tablet and phone, while top and bottom stay 10 in every case.
        Rect[] expected = {new Rect(10, 10, 10, 10), new Rect(5, 10, 5, 10), new Rect(0, 10, 0, 10)};
        for (int i = 0; i < deviceTypes.length; i++) {
            RecyclerView list = new RecyclerView(context);
            list.addItemDecoration(new RecyclerViewItemDecorator(deviceTypes[i]));
            Rect offsets = new Rect();
            // Calls the decoration directly with a bare View and an empty State, so no adapter or
            // layout pass is needed.
            list.getItemDecorationAt(0).getItemOffsets(offsets, new View(context), list, new RecyclerView.State());
            // The device type is used as the assertion message, so a failure names its case.
            assertEquals(deviceTypes[i], expected[i], offsets);
        }
    }

    @Test
    public void nestedScrollViewScrollListenerRefreshesAtTheTopAndPagesAtTheBottom() {
        List<String> calls = new ArrayList<>();
        NestedScrollViewScrollListener listener = new NestedScrollViewScrollListener() {
            @Override
            public void onLoadMore(int next_page) {
                calls.add("page " + next_page);
            }

            @Override
            public void onRefreshPage() {
                calls.add("refresh");
            }
        };
        NestedScrollView scrollView = new NestedScrollView(context);
        View page = new View(context);
        page.setMinimumHeight(1000);
        scrollView.addView(page);
        // The 1000 px content sits in a 200 px viewport, which gives a maximum scroll of 800. So
        // scrollY 800 is the bottom and 0 is the top.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 100, 200);
        scrollView.setOnScrollChangeListener(listener);

        // Trace: 800 hits the bottom and gives page 1, and 400 moves up. 800 again gives page 2,
        // and 0 gives refresh. After resetState, 800 gives page 1 once more.
        scrollView.scrollTo(0, 800);
        scrollView.scrollTo(0, 400);
        scrollView.scrollTo(0, 800);
        scrollView.scrollTo(0, 0);
        listener.resetState();
        scrollView.scrollTo(0, 800);

        assertEquals("[page 1, page 2, refresh, page 1]", calls.toString());
    }
}
