/*
 * Exercises ShareActivity under Robolectric with a 160x120 picture placed in Globals and ads
 * switched on before each test; open() builds a fresh activity on that picture. Preferences,
 * toasts, logs and dialogs persist across the openings within one test, which the ad and rating
 * tests use to count openings. The widths and heights of decoded files, 160 and 120, show that the
 * saved and shared JPEGs hold this picture.
 */
package com.zenvetec.prodeformationcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ActivityChooserModel;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    private Bitmap picture;

    @Before
    public void setUp() {
        Bitmap icon = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.template_icon);
        picture = Bitmap.createScaledBitmap(icon, 160, 120, true);
        Globals.setBitmapToSave(picture);
        // Globals is static, so the flag is set anew for every test.
        Globals.noAds = false;
    }

    private ShareActivity open() {
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    private static Bitmap shown(ShareActivity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void effectsRedrawThePictureAndEffectNoBringsItBack() {
        ShareActivity activity = open();
        int[] buttons = {R.id.effectNo, R.id.effect1, R.id.effect2, R.id.effect3};
        for (int i = 0; i < 4; i++) {
            // Each effect thumbnail is 72 px wide, and every pair of the four thumbnails differs.
            assertEquals(72, shown(activity, buttons[i]).getWidth());
            for (int j = 0; j < i; j++) assertFalse(shown(activity, buttons[i]).sameAs(shown(activity, buttons[j])));
        }
        activity.findViewById(R.id.effect1).performClick();
        Bitmap effect = shown(activity, R.id.view);
        assertNotSame(picture, effect);
        // The effect gives a new bitmap whose pixels differ from the picture, and effectNo then
        // shows the very same picture object again.
        assertFalse(effect.copy(Bitmap.Config.ARGB_8888, false).sameAs(picture));
        activity.findViewById(R.id.effectNo).performClick();
        assertSame(picture, shown(activity, R.id.view));
    }

    @Test
    public void saveWritesNumberedJpegsOnlyToMountedStorage() {
        ShareActivity activity = open();
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Storage is not mounted at this point, so saving only toasts cantsdcard and makes no
        // folder.
        assertEquals(activity.getString(R.string.cantsdcard), ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // The second save keeps the first file and adds _1 to the new file's name.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.savedas)));
        assertEquals(120, BitmapFactory.decodeFile(new File(folder, "Caricature.jpg").getPath()).getHeight());
        assertTrue(new File(folder, "Caricature_1.jpg").exists());
    }

    @Test
    public void shareSendsTheCacheJpeg() {
        ShareActivity activity = open();
        File file = new File(activity.getExternalCacheDir(), "Caricature.jpg");
        ShareActionProvider provider = (ShareActionProvider) activity.mainMenu.findItem(R.id.menu_share).getActionProvider();
        // The history file "share_history.xml" is the provider's default, so this shows that the
        // provider was given activity.shareIntent itself.
        assertSame(activity.shareIntent, ActivityChooserModel.get(activity, "share_history.xml").getIntent());
        assertEquals(Intent.ACTION_SEND, activity.shareIntent.getAction());
        assertEquals("image/jpeg", activity.shareIntent.getType());
        assertEquals(Uri.fromFile(file), activity.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The share click writes the cache JPEG before it starts the chooser.
        assertEquals(160, BitmapFactory.decodeFile(file.getPath()).getWidth());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With the file deleted, a call to the provider's target listener, read from the
        // provider's field by reflection, must write the file again.
        assertTrue(file.delete());
        ShareActionProvider.OnShareTargetSelectedListener listener =
                ReflectionHelpers.getField(provider, "mOnShareTargetSelectedListener");
        listener.onShareTargetSelected(provider, activity.shareIntent);
        assertEquals(160, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }

    @Test
    public void backStartsTheCameraAgain() {
        ShareActivity activity = open();
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapsAndIdlenessHideAndShowTheControls() {
        ShareActivity activity = open();
        View controls = activity.findViewById(R.id.fullscreen_content_controls);
        View picture = activity.findViewById(R.id.view);
        picture.performClick();
        // One second of main-looper time lets the delayed hide run. The tap then hides the action
        // bar, slides the controls down and sets the fullscreen flag on the picture view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.getActionBar().isShowing());
        assertTrue(controls.getTranslationY() > 0);
        assertTrue((picture.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        picture.performClick();
        // A second tap shows them again, and after 3 more idle seconds they hide on their own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(0, controls.getTranslationY(), 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.getActionBar().isShowing());
    }

    @Test
    public void aBannerEveryTimeAndAnInterstitialEveryFifthOpening() {
        // The five openings share one preference store and one log. Each opening shows a banner,
        // and only the fifth logs an interstitial.
        for (int i = 1; i <= 5; i++) {
            ShareActivity activity = open();
            LinearLayout adsplace = (LinearLayout) activity.findViewById(R.id.adsplace);
            assertEquals("Ad", ((TextView) adsplace.getChildAt(0)).getText().toString());
            assertEquals(i == 5 ? 1 : 0, ShadowLog.getLogsForTag("InterstitialAd").size());
        }
    }

    @Test
    public void theRateDialogComesAfterLaunchesAndDays() {
        // Seven launches reach the count, but the first launch was recorded just now, so the three
        // days are not up.
        for (int i = 0; i < 7; i++) open();
        assertNull(ShadowDialog.getLatestDialog());

        // Moving the first launch four days back makes the eighth opening show the dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        ShareActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button2 only closes the dialog, so the next opening asks again.
        dialog.findViewById(R.id.button2).performClick();
        assertFalse(dialog.isShowing());

        activity = open();
        dialog = ShadowDialog.getLatestDialog();
        // button1 opens the store page and sets dontshowagain.
        dialog.findViewById(R.id.button1).performClick();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());

        open();
        // After that, an opening makes no new dialog, so the latest dialog is still the old one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
