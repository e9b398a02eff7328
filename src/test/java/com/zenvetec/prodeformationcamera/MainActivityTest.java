/*
 * Runs MainActivity under Robolectric with shadow cameras and one fixed picture. setUp turns the
 * picture into a 640x480 NV21 frame and decodes it with the activity's own decodeNV21 into plain,
 * so comparing a shown bitmap with plain by sameAs tells whether the frame was shown undeformed.
 * start() builds a fresh activity and reports its surface, and feed() pushes the frame through the
 * camera's preview callback and returns what R.id.view shows.
 */
package com.zenvetec.prodeformationcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private byte[] frame;
    private Bitmap plain;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared so that the shutter test sees only what its own click stores.
        Globals.setBitmapToSave(null);
        Bitmap picture = BitmapFactory.decodeResource(
                org.robolectric.RuntimeEnvironment.getApplication().getResources(), R.drawable.template_icon);
        frame = AppStart.nv21(Bitmap.createScaledBitmap(picture, 640, 480, true));
        int[] argb = new int[640 * 480];
        MainActivity.decodeNV21(frame, argb, 640, 480);
        plain = Bitmap.createBitmap(argb, 640, 480, Bitmap.Config.ARGB_8888);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a surface, startPreview returns early and isPreviewing would be false.
        AppStart.surfaceReady(activity);
        return activity;
    }

    private Bitmap feed(MainActivity activity) {
        shadowOf(activity.camera).invokePreviewCallback(frame);
        // This is the activity's reused bitmap, which the next feed overwrites; hence the copy
        // made before a template change.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.view)).getDrawable()).getBitmap();
    }

    @Test
    public void previewFramesAreShownDeformedByTheCurrentTemplate() throws Exception {
        AppStart.addCameras();
        MainActivity activity = start();
        // Prefs.useFront starts out false, so the back camera, id 0 with facing 0, is the one
        // opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(activity.camera).isPreviewing());
        Bitmap shown = feed(activity);
        assertEquals(640, shown.getWidth());
        assertFalse(shown.sameAs(plain));

        // Past the last template there is none to read, and the frame is shown as it is.
        Prefs.setCurTemplate(activity, activity.getAssets().list("templates").length);
        assertTrue(feed(start()).sameAs(plain));
    }

    @Test
    public void withoutACameraItToastsCantcamera() {
        // No cameras are registered here, so openCamera finds none to open.
        MainActivity activity = start();
        assertNull(activity.camera);
        assertEquals(activity.getString(R.string.cantcamera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchOpensTheOtherCamera() {
        AppStart.addCameras();
        MainActivity activity = start();
        activity.findViewById(R.id.switch_camera).performClick();
        assertTrue(Prefs.useFront(activity));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(activity.camera).isPreviewing());
        activity.findViewById(R.id.switch_camera).performClick();
        assertFalse(Prefs.useFront(activity));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aTemplateButtonChoosesTheTemplate() throws Exception {
        AppStart.addCameras();
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.bar_presets);
        assertEquals(View.GONE, bar.getVisibility());
        activity.findViewById(R.id.presets).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        LinearLayout gallery = AppStart.waitForIcons(activity);
        assertEquals(activity.getAssets().list("templates").length, gallery.getChildCount());
        for (int i = 0; i < gallery.getChildCount(); i++) {
            MyImageButton button = (MyImageButton) gallery.getChildAt(i);
            assertNotNull(button.getDrawable());
            // Template 5 is the one checked when no choice has been stored.
            assertEquals(i == 5, button.isCheck());
        }
        Bitmap before = feed(activity).copy(Bitmap.Config.ARGB_8888, false);

        gallery.getChildAt(1).performClick();
        assertEquals(1, Prefs.curTemplate(activity));
        assertTrue(((MyImageButton) gallery.getChildAt(1)).isCheck());
        assertFalse(((MyImageButton) gallery.getChildAt(5)).isCheck());
        // After the template change the same input frame comes out different.
        assertFalse(feed(activity).sameAs(before));
    }

    @Test
    public void theShutterHandsTheFrameToShareActivity() {
        AppStart.addCameras();
        MainActivity activity = start();
        // Before any frame lastFrame is null, so the click starts nothing.
        activity.findViewById(R.id.camera).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        Bitmap shown = feed(activity);
        activity.findViewById(R.id.camera).performClick();
        // The stored bitmap is a copy, so it equals the shown one by content.
        assertTrue(Globals.getBitmapToSave().sameAs(shown));
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
