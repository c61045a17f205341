/*
 * Tests GlideUtil and FileCompressorUtil with real bitmap encoding and decoding, which
 * GraphicsMode NATIVE turns on under Robolectric. A solid red PNG written to the app's files
 * directory is the input for both. GlideUtil must load it from disk and from a local HttpServer
 * into 40×40 image views, and must leave a view's drawable as it was when given a null path or
 * URL. FileCompressorUtil's output files are decoded back to check their format and size.
 */
package net.dortato.zainmalonga.dortato.utils.vendor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static net.dortato.zainmalonga.dortato.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VendorUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private File image(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The file name is the same on every call, so each call overwrites the previous image.
        File file = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private ImageView imageView() {
        ImageView view = new ImageView(context);
        // Fixed 40×40 layout params give the view a size without a parent or a layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        return view;
    }

    @Test
    public void glideUtilPutsAFileOrAServedImageIntoTheView() throws Exception {
        File file = image(40, 40);
        ImageView fromFile = imageView();
        GlideUtil.loadImageFromFile(context, file.getPath(), fromFile);
        waitUntil(() -> fromFile.getDrawable() != null);

        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Files.readAllBytes(file.toPath());
        server.createContext("/photo.png", exchange -> {
            // Because the length is known in advance, the response goes out with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            ImageView fromNetwork = imageView();
            GlideUtil.loadImageFromNetwork(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png", fromNetwork);
            waitUntil(() -> fromNetwork.getDrawable() != null);
        } finally {
            // Stopped in finally, so a failed wait does not leave the server running.
            server.stop(0);
        }

        Drawable before = new ColorDrawable(Color.BLUE);
        ImageView unchanged = imageView();
        unchanged.setImageDrawable(before);
        GlideUtil.loadImageFromFile(context, null, unchanged);
        GlideUtil.loadImageFromNetwork(context, null, unchanged);
        // assertSame requires the very same object, so any replacement drawable, even an equal
        // one, fails the test.
        assertSame(before, unchanged.getDrawable());
    }

    @Test
    public void fileCompressorUtilWritesACompressedImage() throws Exception {
        File source = image(1200, 900);

        File compressed = FileCompressorUtil.getCompressImage(context, source.getPath());
        // The single-path form is checked only for producing a non-empty file.
        assertTrue(compressed.length() > 0);

        // Asks for at most 300×200 at quality 60. The result must land in the public Pictures
        // directory.
        File webp = FileCompressorUtil.getCompressImage(context, source.getPath(), 300, 200, 60);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), webp.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the header, which fills outMimeType, outWidth and outHeight without
        // allocating a bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(webp.getPath(), bounds);
        assertEquals("image/webp", bounds.outMimeType);
        // Compressor 2.1.0 samples down by powers of two until a side reaches its bound: 1200x900 -> 300x225.
        assertEquals(300, bounds.outWidth);
        assertEquals(225, bounds.outHeight);
    }
}
