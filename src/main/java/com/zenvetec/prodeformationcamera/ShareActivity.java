/*
 * Shows the image held in Globals full screen, lets the user apply one of three
 * DeformerDoc.effectHandDraw modes, and saves or shares the result as a JPEG. onCreate builds four
 * thumbnail buttons from a centered square crop of the image. It then starts the banner and
 * possibly an interstitial, and sets up a SystemUiHider that hides the system UI 3 seconds after
 * it appears or after an effect click. bitmapToSave is either the Globals bitmap itself or a
 * private RGB_565 copy that each effect redraws. Saving writes to a new numbered file in an
 * app-named folder on external storage. Sharing writes a fixed cache file and sends it.
 */
package com.zenvetec.prodeformationcamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.zenvetec.livecamera.DeformerDoc;
import com.zenvetec.prodeformationcamera.util.SystemUiHider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareActivity extends Activity implements View.OnClickListener {
    private SystemUiHider mSystemUiHider;
    /**
     * Index 0 is the plain crop; indexes 1 to 3 hold effectHandDraw modes 0 to 2 applied to that
     * crop.
     */
    private Bitmap[] effectsBMs = new Bitmap[4];
    /**
     * Thumbnail side length in raw pixels.
     */
    private final int EFFECT_BTN_SIZE = 72;
    Menu mainMenu;

    boolean adsStarted = false;

    private ShareActionProvider myShareActionProvider;
    Intent shareIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Runs before bitmapToSave is assigned, so createEffectsBMs reads the image from Globals
        // directly.
        createEffectsButtons();
        adsStarted = false;

        final View controlsView = findViewById(R.id.fullscreen_content_controls);
        final ImageView contentView = (ImageView)findViewById(R.id.view);
        // Starts out as the very same object as the Globals bitmap; effect() swaps in a copy on
        // first use.
        bitmapToSave = Globals.getBitmapToSave();
        contentView.setImageBitmap(bitmapToSave);
        AdsManager.startAdsInView(this);

        // Set up an instance of SystemUiHider to control the system UI for
        // this activity.
        mSystemUiHider = SystemUiHider.getInstance(this, contentView, HIDER_FLAGS);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
                    // Cached values.
                    int mControlsHeight;
                    int mShortAnimTime;

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                    public void onVisibilityChange(boolean visible) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            // If the ViewPropertyAnimator API is available
                            // (Honeycomb MR2 and later), use it to animate the
                            // in-layout UI controls at the bottom of the
                            // screen.
                            if (mControlsHeight == 0) {
                                // The height is read on the first callback rather than in
                                // onCreate, where the controls may not yet be measured; zero means
                                // not yet cached.
                                mControlsHeight = controlsView.getHeight();
                            }
                            if (mShortAnimTime == 0) {
                                mShortAnimTime = getResources().getInteger(
                                        android.R.integer.config_shortAnimTime);
                            }
                            controlsView.animate()
                                    .translationY(visible ? 0 : mControlsHeight)
                                    .setDuration(mShortAnimTime);
                        } else {
                            // If the ViewPropertyAnimator APIs aren't
                            // available, simply show or hide the in-layout UI
                            // controls.
                            controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }

                        // Every time the UI becomes visible a new hide is scheduled, so it
                        // disappears again after AUTO_HIDE_DELAY_MILLIS.
                        if (visible) {
                            // Schedule a hide().
                            delayedHide(AUTO_HIDE_DELAY_MILLIS);
                        }
                    }
                });

        // Set up the user interaction to manually show or hide the system UI.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                  mSystemUiHider.toggle();
            }
        });

        findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        AppRater.app_launched(this);
        // Counts toward AdsManager's every-fifth interstitial.
        AdsManager.showFullScreenAd(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide() after the activity has been
        // created, to hint to the user that UI controls
        // are available.
        delayedHide(AUTO_HIDE_DELAY_MILLIS);
    }

    private static final boolean AUTO_HIDE = true;
    /**
     * Used for the first hide after creation, after each show, and after each effect-button click.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int HIDER_FLAGS = SystemUiHider.FLAG_FULLSCREEN | SystemUiHider.FLAG_HIDE_NAVIGATION;
    private static final boolean TOGGLE_ON_CLICK = true;
    private final Handler mHideHandler = new Handler();
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    /**
     * Restarts the hide countdown on each touch and returns false so the touch still reaches its
     * view.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            return false;
        }
    };

    private void delayedHide(int delayMillis) {
        // Cancelling the pending hide first means only the latest request counts: calls at 0 ms
        // and 2000 ms hide at 5000 ms, not at 3000 ms.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mainMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_menu, menu);
        // On platform versions without action providers these calls throw NoSuchMethodError;
        // catching it keeps the inflated menu without a share provider.
        try{
            MenuItem item = menu.findItem(R.id.menu_share);
            myShareActionProvider = (ShareActionProvider)item.getActionProvider();

            myShareActionProvider.setShareHistoryFileName("share_history.xml");

            // Set an Intent to share data.
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            // Same cache path as send(), so both sharing routes use a file that is rewritten just
            // before it is sent.
            final String tmpPath = getExternalCacheDir() + "/Caricature.jpg";
            final File file = new File(tmpPath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            myShareActionProvider.setShareIntent(shareIntent);

            myShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                    // Rewrites the cache file from the current bitmapToSave as the target is
                    // chosen; a write failure is ignored here and no toast is shown.
                    if (bitmapToSave == null) return false;
                    try {
                        writeJpeg(file);
                    } catch (Exception e) {
                    }

                    return false;
                }
            });
        }catch(NoSuchMethodError e){}


        return true;
    }

    /**
     * Either the Globals bitmap or a private mutable copy; onClick recycles only the copy.
     */
    private Bitmap bitmapToSave;

    /** Writes bitmapToSave to file as a JPEG, closing the file also when writing fails. */
    private void writeJpeg(File file) throws IOException {
        OutputStream fOut = new FileOutputStream(file);
        try {
            // JPEG quality 85 on the 0 to 100 scale.
            bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
        } finally {
            fOut.close();
        }
    }

    /**
     * Saves to a new, unused file name in shotsFolder; if writing fails it shows the cantsdcard
     * toast. On success it registers the file with the media scanner and shows the folder in a toast.
     */
    private void saveImage() {
        if (bitmapToSave == null) return;
        // Null means external storage is not mounted; createFolders has already shown the toast.
        String filePath = NewShotName();
        if (filePath == null) return;
        File file = new File(filePath);
        try{
            writeJpeg(file);
        }catch (Exception e){
            Toast.makeText(this, getString(R.string.cantsdcard), Toast.LENGTH_LONG).show();
            return;
        }

        new SingleMediaScanner(this, file);

        // shotsFolder was set by createFolders during NewShotName.
        String msg = getString(R.string.savedas) + ":\n" + this.shotsFolder;
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();


    }

    String shotsFolder;
    /**
     * Tries Caricature.jpg, then Caricature_1.jpg, Caricature_2.jpg and so on, returning the first
     * path not on disk. If Caricature.jpg and Caricature_1.jpg exist, the result ends in
     * Caricature_2.jpg.
     */
    String NewShotName() {
        if (!createFolders()) return null;

        String baseName = "Caricature";
        File f = new File(shotsFolder + baseName + ".jpg");
        if (f.exists()){
            int cnt = 1;
            for(;;){
                baseName = "Caricature" + "_" + Integer.toString(cnt);
                f = new File(shotsFolder + baseName + ".jpg");
                if (!f.exists()) break;
                cnt++;
            }
        }
        return shotsFolder + baseName + ".jpg";

    }

    /**
     * When storage is mounted, sets shotsFolder to the external storage root plus the app name
     * with a trailing slash and creates it. A folder that cannot be created later shows up as a
     * write failure caught in saveImage.
     */
    Boolean createFolders() {
        String sdcardState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            String msg = getString(R.string.cantsdcard);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return false;
        } else {
            shotsFolder = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/";
            File shotsFolderF = new File(shotsFolder);
            shotsFolderF.mkdirs();
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_share:
                send();
                break;
            case R.id.menu_save:
                saveImage();
                break;
        }

        // Any other item id is ignored but still reported as handled.
        return true;
    }

    /**
     * Writes the current bitmap to the cache file and sends it; if writing fails it shows the
     * cantsdcard toast and sends nothing.
     */
    private void send() {
        if (bitmapToSave == null) return;
        // Each send overwrites the previous cache file.
        final String tmpPath = getExternalCacheDir() + "/Caricature.jpg";
        final File file = new File(tmpPath);
        try {
            writeJpeg(file);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.cantsdcard), Toast.LENGTH_LONG).show();
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.setType("image/jpeg");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.send_title)));

    }

    private void createEffectsBMs() {

        int reqWidth = EFFECT_BTN_SIZE;
        int reqHeight = EFFECT_BTN_SIZE;

        // RGB_565 keeps no alpha channel and uses two bytes per pixel.
        effectsBMs[0] = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.RGB_565);
        effectsBMs[1] = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.RGB_565);
        effectsBMs[2] = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.RGB_565);
        effectsBMs[3] = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.RGB_565);

        // Draw a centered square crop of the image into the first thumbnail
        Canvas canvas = new Canvas(effectsBMs[0]);
        // If Globals holds no bitmap, these calls throw; createEffectsButtons catches that, so the
        // thumbnails are left unset.
        int wI = Globals.getBitmapToSave().getWidth();
        int hI = Globals.getBitmapToSave().getHeight();
        int x=0; int y=0; int side;
        if (wI > hI){
            // A 640x480 image gives side 480 and x 80, so the crop is (80,0)-(560,480), which is
            // then scaled to 72x72.
            side = hI; x = (wI-hI)/2;
        }
        else{
            side = wI; y = (hI-wI)/2;
        }
        Rect src = new Rect(x, y, x + side, y + side);
        RectF dst = new RectF(0, 0, reqWidth, reqHeight);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(Globals.getBitmapToSave(), src, dst, paint);

        // The effect thumbnails are drawn from the small crop, not from the full image.
        DeformerDoc.effectHandDraw(effectsBMs[0], effectsBMs[1], 0);
        DeformerDoc.effectHandDraw(effectsBMs[0], effectsBMs[2], 1);
        DeformerDoc.effectHandDraw(effectsBMs[0], effectsBMs[3], 2);
    }

    private void createEffectsButtons(){
        // Any exception stops setup at that point, so the remaining buttons get no image and no
        // click listener.
        try {
            createEffectsBMs();
            ((ImageButton) findViewById(R.id.effectNo)).setImageBitmap(effectsBMs[0]);
            ((ImageButton) findViewById(R.id.effect1)).setImageBitmap(effectsBMs[1]);
            ((ImageButton) findViewById(R.id.effect2)).setImageBitmap(effectsBMs[2]);
            ((ImageButton) findViewById(R.id.effect3)).setImageBitmap(effectsBMs[3]);

            findViewById(R.id.effectNo).setOnClickListener(this);
            findViewById(R.id.effect1).setOnClickListener(this);
            findViewById(R.id.effect2).setOnClickListener(this);
            findViewById(R.id.effect3).setOnClickListener(this);
        }catch (Exception e){}

    }

    public void onClick(View v) {
        // Each effect click restarts the auto-hide countdown.
        delayedHide(AUTO_HIDE_DELAY_MILLIS);

        switch (v.getId()){
            case R.id.effectNo:
                ((ImageView)findViewById(R.id.view)).setImageBitmap(Globals.getBitmapToSave());
                // The view has already switched to the original, so recycling the private copy
                // does not leave it showing a recycled bitmap; the original itself is never
                // recycled here.
                if (bitmapToSave != Globals.getBitmapToSave()) bitmapToSave.recycle();
                bitmapToSave = Globals.getBitmapToSave();
                break;

            case R.id.effect1: effect(0); break;

            case R.id.effect2: effect(1); break;

            case R.id.effect3: effect(2); break;
        }
    }

    /**
     * The first effect makes a mutable RGB_565 copy of the original, and later effects reuse that
     * copy. If the copy fails, bitmapToSave reverts to the original and nothing is drawn.
     */
    void effect(int effect) {

        // Work on a private copy so the original image stays untouched
        if (bitmapToSave == Globals.getBitmapToSave()){
            bitmapToSave = Globals.getBitmapToSave().copy(Bitmap.Config.RGB_565, true);
            if (bitmapToSave == null) {
                bitmapToSave = Globals.getBitmapToSave();
                return;
            }
        }


        // The source is always the Globals original, so choosing effect 1 and then effect 2 shows
        // effect 2 of the original, not effects stacked on each other.
        DeformerDoc.effectHandDraw(Globals.getBitmapToSave(), bitmapToSave, effect);
        ((ImageView)findViewById(R.id.view)).setImageBitmap(bitmapToSave);
    }

    @Override
    public void onBackPressed() {

        // Back explicitly starts MainActivity and finishes this screen, replacing the default back
        // behaviour.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }





}
