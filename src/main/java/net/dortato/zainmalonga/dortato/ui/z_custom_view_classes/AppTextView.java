/*
 * A text view that draws in one of four bundled fonts, chosen by an integer typeface attribute.
 * Every constructor calls parseAttributes unless the view is being drawn in the layout editor. The
 * static getAppTypeFace loads each font file from assets the first time it is asked for. It then
 * keeps the font in a static field of AppTypeFaces, so later views reuse that Typeface. Values
 * that match no known constant fall back to the regular font.
 */
package net.dortato.zainmalonga.dortato.ui.z_custom_view_classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import net.dortato.zainmalonga.dortato.R;

/**
 * A custom text view that renders one of the app's {@link Typeface}s
 */

public class AppTextView extends AppCompatTextView {
    //<editor-fold desc="Contructors">
    public AppTextView(Context context) {
        super(context);

        // In edit mode nothing is loaded from assets, so the view keeps its default typeface.
        if (!isInEditMode()) {
            parseAttributes(null);
        }
    }

    public AppTextView(Context context, AttributeSet attr) {
        super(context, attr);

        if (!isInEditMode()) {
            parseAttributes(attr);
        }
    }

    public AppTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        if (!isInEditMode()) {
            parseAttributes(attr);
        }
    }
    //</editor-fold>

    private void parseAttributes(AttributeSet attrs) {
        // REGULAR is the starting value, so the one-argument constructor, which passes null attrs,
        // still ends up with the regular font.
        int typefaceAttr = AppTypeFaces.REGULAR;
        if (attrs != null) {

            TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                    R.styleable.AppTextView);

            // A missing value gives REGULAR.
            typefaceAttr = attributes.getInt(R.styleable.AppTextView_typeface, AppTypeFaces.REGULAR);

            // TypedArray objects come from a shared pool, so this one is recycled as soon as it
            // has been read and must not be used afterwards.
            attributes.recycle();

        }
        setTypeface(getAppTypeFace(typefaceAttr));
    }

    private Typeface getAppTypeFace(int appTypeface) {
        return getAppTypeFace(getContext(), appTypeface);
    }

    public static Typeface getAppTypeFace(Context context, int appTypeface) {
        // For example, a value of 2 gives BLACK, while 7 or -1 both reach the default branch and
        // return the regular font.
        switch (appTypeface) {
            case AppTypeFaces.MEDIUM:
                // The first call creates the Typeface from assets, and later calls return the
                // cached instance.
                if (AppTypeFaces.sMedium == null) {
                    AppTypeFaces.sMedium = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Medium.ttf");
                }
                return AppTypeFaces.sMedium;

            case AppTypeFaces.BLACK:
                if (AppTypeFaces.sBlack == null) {
                    AppTypeFaces.sBlack = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Black.ttf");
                }
                return AppTypeFaces.sBlack;

            case AppTypeFaces.BOLD:
                if (AppTypeFaces.sBold == null) {
                    AppTypeFaces.sBold = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Bold.ttf");
                }
                return AppTypeFaces.sBold;

            default: //Regular
                if (AppTypeFaces.sRegular == null) {
                    AppTypeFaces.sRegular = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Regular.ttf");
                }
                return AppTypeFaces.sRegular;
        }
    }

    /**
     * Holds the integer constants that the typeface attribute is compared against, plus the
     * per-font static caches.
     */
    public static class AppTypeFaces {
        final static int REGULAR = 0;
        final static int MEDIUM = 1;
        final static int BLACK = 2;
        final static int BOLD = 3;
        private static Typeface sRegular;
        private static Typeface sMedium;
        private static Typeface sBlack;
        private static Typeface sBold;
    }
}
