/*
 * Robolectric tests with native graphics for two pieces of code. One checks that
 * `Templates.createTemplateIcons` writes one square, distinct JPEG icon per template asset into
 * the external cache dir and reports completion with exactly one handler message. The other checks
 * that `DeformerDoc.processRectInterpolate` with an evenly spaced mesh copies exactly the
 * destination rectangle from the source.
 */
package com.zenvetec.prodeformationcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.zenvetec.livecamera.DeformerDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatesTest {

    @Test
    public void createTemplateIconsWritesASquareIconPerTemplate() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Templates templates = new Templates();
        final int[] messages = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                messages[0]++;
            }
        };
        // The first call returns false and its work finishes later. The loop polls up to 200 times
        // at 50 ms (about 10 s), idling the main looper so the posted message gets delivered.
        assertFalse(templates.createTemplateIcons(activity, handler));
        for (int i = 0; i < 200 && messages[0] == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, messages[0]);

        String[] names = activity.getAssets().list("templates");
        assertTrue(names.length >= 6);
        Bitmap[] icons = new Bitmap[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each icon path comes from the asset name, so "a.msk" maps to "a_ico.jpg" in the
            // external cache dir.
            File icon = new File(activity.getExternalCacheDir(), names[i].replace(".msk", "_ico.jpg"));
            icons[i] = BitmapFactory.decodeFile(icon.getPath());
            assertEquals(icons[i].getWidth(), icons[i].getHeight());
            // Every icon must differ from all earlier ones, so no two templates may yield the same
            // picture.
            for (int j = 0; j < i; j++) assertFalse(icons[i].sameAs(icons[j]));
        }
        // A second call on the same object returns true, and so does a fresh object when the
        // external cache dir is null.
        assertTrue(templates.createTemplateIcons(activity, handler));
        activity = Robolectric.buildActivity(NoExternalStorage.class).setup().get();
        assertTrue(new Templates().createTemplateIcons(activity, handler));
    }

    /**
     * Activity whose external cache dir is null, used to exercise the no-storage case.
     */
    public static class NoExternalStorage extends Activity {
        @Override
        public File getExternalCacheDir() {
            return null;
        }
    }

    @Test
    public void anEvenMeshCopiesItsRectangleAndNothingElse() {
        int wM = 3;
        int hM = 4;
        int[] repers = new int[2 * wM * hM];
        for (int j = 0; j < hM; j++) {
            for (int i = 0; i < wM; i++) {
                // Node coordinates are spaced evenly in mesh units. With wM = 3, the x values are
                // 0, UNIT/2 and UNIT, using integer division.
                repers[2 * (j * wM + i)] = i * DeformerDoc.UNIT / (wM - 1);
                repers[2 * (j * wM + i) + 1] = j * DeformerDoc.UNIT / (hM - 1);
            }
        }
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 30; y++) {
            // The gradient gives every pixel a distinct colour: red reaches 39*6 = 234 and green
            // reaches 29*8 = 232, both within 255.
            for (int x = 0; x < 40; x++) src.setPixel(x, y, Color.rgb(x * 6, y * 8, 0));
        }
        Bitmap dst = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        DeformerDoc.processRectInterpolate(src, dst, 10, 5, 25, 20, repers, wM, hM);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                // The arguments 10, 5, 25, 20 act as x, y, width, height, so x 10..34 and y 5..24
                // are copied. Everything else stays 0 from the freshly created bitmap.
                boolean inside = x >= 10 && x < 35 && y >= 5 && y < 25;
                assertEquals(inside ? src.getPixel(x, y) : 0, dst.getPixel(x, y));
            }
        }
    }
}
