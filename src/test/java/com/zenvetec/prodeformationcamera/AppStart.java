package com.zenvetec.prodeformationcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric, its host here, doing the host's and the camera
 * device's part only: a back and a front camera, mounted storage, the preview surface, and one
 * preview frame made from a picture (-Dphoto=FILE; default: the template_icon drawable). Writes
 * the camera screen to target/screen.png, then takes the shot and writes ShareActivity's screen
 * to target/share.png.
 * Run: mvn -B test -Dtest=AppStart -Dphoto=some.jpg
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class AppStart {

    /** Registers a back camera (id 0) and a front camera (id 1). */
    static void addCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** The window's part: the preview surface exists and has its size. */
    static void surfaceReady(MainActivity activity) {
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
    }

    /** Waits, up to 10 s, until the template icons fill the gallery. */
    static LinearLayout waitForIcons(MainActivity activity) throws InterruptedException {
        LinearLayout gallery = (LinearLayout) activity.findViewById(R.id.gallery_presets);
        for (int i = 0; i < 200 && gallery.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return gallery;
    }

    /** The camera device's part: the picture as an NV21 preview frame. */
    static byte[] nv21(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] px = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int r = (px[j * w + i] >> 16) & 0xff;
                int g = (px[j * w + i] >> 8) & 0xff;
                int b = px[j * w + i] & 0xff;
                out[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((i & 1) == 0 && (j & 1) == 0) {
                    int k = w * h + (j >> 1) * w + i;
                    out[k] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[k + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    @Test
    public void start() throws Exception {
        addCameras();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        surfaceReady(activity);
        waitForIcons(activity);
        activity.findViewById(R.id.presets).performClick();

        String photo = System.getProperty("photo", "");
        Bitmap picture = photo.isEmpty()
                ? BitmapFactory.decodeResource(activity.getResources(), R.drawable.template_icon)
                : BitmapFactory.decodeFile(photo);
        Camera.Size size = activity.camera.getParameters().getPreviewSize();
        shadowOf(activity.camera).invokePreviewCallback(
                nv21(Bitmap.createScaledBitmap(picture, size.width, size.height, true)));
        screenshot(activity, "screen.png");

        activity.findViewById(R.id.camera).performClick();
        screenshot(Robolectric.buildActivity(ShareActivity.class).setup().get(), "share.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target", name).getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + file);
    }
}
