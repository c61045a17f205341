/*
 * Compresses an image file, given by path, with the Compressor library: either with the library's
 * default settings or with caller-chosen size and quality limits, saved as WEBP. Both overloads
 * return the compressed file and pass any IOException on to the caller.
 */
package net.dortato.zainmalonga.dortato.utils.vendor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

public class FileCompressorUtil {
    public static File getCompressImage(final Context context, final String image) throws IOException {
        return new Compressor(context).compressToFile(new File(image));
    }

    /**
     * The string is read as a file path, and the output goes to the device's public Pictures
     * directory instead of the library's default location.
     */
    public static File getCompressImage(final Context context, final String image,
                                        final int maxWidth, final int maxHeight,
                                        final int quality) throws IOException {
        return new Compressor(context)
                .setMaxWidth(maxWidth)
                .setMaxHeight(maxHeight)
                .setQuality(quality)
                .setCompressFormat(Bitmap.CompressFormat.WEBP)
                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                .compressToFile(new File(image));
    }
}
