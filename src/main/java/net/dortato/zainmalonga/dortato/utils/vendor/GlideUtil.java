/*
 * Loads an image into an ImageView with Glide, either from a local file path or from a network
 * string handed straight to Glide. A null image returns at once and never touches the view.
 */
package net.dortato.zainmalonga.dortato.utils.vendor;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public class GlideUtil {
    public static void loadImageFromFile(final Context context, final String image, final ImageView target) {
        if (image == null) {
            return;
        }

        // Only exceptions thrown while the request is built are caught and discarded, so such a
        // failure never reaches the caller.
        try {
            Glide.with(context)
                    .load(new File(image))
                    .into(target);
        } catch (final Exception ignored) {
        }
    }

    public static void loadImageFromNetwork(final Context context, final String image, final ImageView target) {
        if (image == null) {
            return;
        }

        try {
            Glide.with(context)
                    .load(image)
                    .into(target);
        } catch (final Exception ignored) {
        }
    }
}
