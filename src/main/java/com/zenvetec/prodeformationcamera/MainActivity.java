/*
 * Each preview frame arrives as NV21 bytes in onPreviewFrame. decodeNV21 turns it into ARGB in
 * frame, DeformerDoc.processRectInterpolate warps that into deformed with the current template's
 * mesh, and the result is shown in R.id.view. The camera opens in onResume and is released in
 * onPause, and the preview starts only once both the camera and the surface exist, whichever of
 * them comes last. The template index is kept in Prefs and its template is read again on every
 * choice. The shutter copies lastFrame into Globals and moves on to ShareActivity.
 */
package com.zenvetec.prodeformationcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvetec.livecamera.DeformerDoc;

import java.io.IOException;

/**
 * The camera screen: every preview frame is deformed by the current template and shown over the
 * preview. The shutter hands the last deformed frame to ShareActivity.
 */
public class MainActivity extends Activity implements View.OnClickListener, SurfaceHolder.Callback,
        Camera.PreviewCallback {
    Camera camera;
    private SurfaceHolder previewHolder;
    private boolean surfaceReady = false;
    /**
     * Read once each time a camera is opened; onPreviewFrame sizes its buffers from these values,
     * not from the data it receives.
     */
    private int previewWidth;
    private int previewHeight;

    private Templates templates = new Templates();
    /**
     * Null when readTemplate finds no template for the stored index; frames are then shown
     * undeformed.
     */
    private Templates.Template template;
    /**
     * rgb, frame and deformed are reused for every frame and are made anew only when the preview
     * size changes, so lastFrame always points at one of them and the next frame overwrites it.
     */
    private int[] rgb;
    private Bitmap frame;
    private Bitmap deformed;
    // The frame last shown in R.id.view, null until one has come.
    private Bitmap lastFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        previewHolder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        previewHolder.addCallback(this);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.switch_camera).setOnClickListener(this);
        findViewById(R.id.presets).setOnClickListener(this);

        template = templates.readTemplate(this, Prefs.curTemplate(this));
        // The icons are made on a worker thread, which sends message 0 when they are written.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) fillPresets();
                return true;
            }
        });
        // A true result fills the gallery at once; otherwise the gallery is filled when message 0
        // comes from the worker.
        if (templates.createTemplateIcons(this, handler)) fillPresets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    /** Opens the back or the front camera, as Prefs.useFront says, or toasts cantcamera. */
    private void openCamera() {
        boolean front = Prefs.useFront(this);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first camera of the wanted facing that opens, and skips one whose open
        // throws. Example: with back id 0, front id 1 and front set, id 0 is skipped and id 1 is
        // opened.
        for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) != front) continue;
            try {
                camera = Camera.open(i);
            } catch (RuntimeException e) {
                camera = null;
            }
        }
        if (camera == null) {
            Toast.makeText(this, R.string.cantcamera, Toast.LENGTH_LONG).show();
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        // Called from both openCamera and surfaceChanged: the earlier of the two calls returns
        // here and the later one starts the preview. A failing setPreviewDisplay leaves the
        // preview stopped.
        if (camera == null || !surfaceReady) return;
        try {
            camera.setPreviewDisplay(previewHolder);
        } catch (IOException e) {
            return;
        }
        camera.startPreview();
    }

    private void releaseCamera() {
        if (camera == null) return;
        // The callback is cleared first, so onPreviewFrame gets no more frames from this camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        if (camera != null) camera.stopPreview();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        int w = previewWidth;
        int h = previewHeight;
        // NV21 holds w*h luma bytes plus w*h/2 chroma bytes. For 640x480 that is 460,800 bytes,
        // and a shorter buffer is dropped.
        if (data == null || data.length < w * h * 3 / 2) return;
        if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
            rgb = new int[w * h];
            frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            deformed = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        decodeNV21(data, rgb, w, h);
        frame.setPixels(rgb, 0, w, 0, 0, w, h);
        if (template == null) {
            lastFrame = frame;
        } else {
            DeformerDoc.processRectInterpolate(frame, deformed, 0, 0, w, h, template.repers, template.wM, template.hM);
            lastFrame = deformed;
        }
        ((ImageView) findViewById(R.id.view)).setImageBitmap(lastFrame);
    }

    /** Turns an NV21 frame (w x h luma, then interleaved V and U at half resolution) into ARGB. */
    static void decodeNV21(byte[] nv21, int[] argb, int w, int h) {
        for (int j = 0; j < h; j++) {
            // Each chroma row serves two luma rows, hence j >> 1: rows 2 and 3 both read the
            // chroma row that starts at w*h + w.
            int uv = w * h + (j >> 1) * w;
            for (int i = 0; i < w; i++) {
                // Values are fixed point with 10 fraction bits, clamped to 18 bits (0 to 262143).
                // Example: luma 235 with neutral chroma gives 219 * 1192 = 261048, and 261048 >>
                // 10 = 254 in every channel.
                int y = Math.max(0, (nv21[j * w + i] & 0xff) - 16) * 1192;
                // i & ~1 picks the pair's even column, V first and U after it, so two neighbouring
                // pixels share one pair.
                int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
                int r = Math.max(0, Math.min(262143, y + 1634 * v));
                int g = Math.max(0, Math.min(262143, y - 833 * v - 400 * u));
                int b = Math.max(0, Math.min(262143, y + 2066 * u));
                // Each channel keeps the top 8 of its 18 bits: r << 6 moves bits 10-17 to 16-23, g
                // >> 2 moves them to 8-15 and b >> 10 moves them to 0-7.
                argb[j * w + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | (b >> 10);
            }
        }
    }

    /** Puts one button per template, showing its icon, into R.id.gallery_presets. */
    private void fillPresets() {
        if (templates.presets == null) return;
        LinearLayout gallery = (LinearLayout) findViewById(R.id.gallery_presets);
        gallery.removeAllViews();
        int cur = Prefs.curTemplate(this);
        for (int i = 0; i < templates.presets.length; i++) {
            MyImageButton button = new MyImageButton(this);
            // The icon's path is the template name with .msk turned into _ico.jpg, inside the
            // external cache dir.
            String icon = getExternalCacheDir() + "/" + templates.presets[i].replace(".msk", "_ico.jpg");
            button.setImageBitmap(BitmapFactory.decodeFile(icon));
            button.setCheck(i == cur);
            button.setTag(i);
            button.setOnClickListener(presetListener);
            gallery.addView(button);
        }
    }

    private final View.OnClickListener presetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            // The index is stored first and the template read after it, so both the next frame and
            // the next start use the choice. The loop then leaves only the clicked button checked.
            Prefs.setCurTemplate(MainActivity.this, index);
            template = templates.readTemplate(MainActivity.this, index);
            LinearLayout gallery = (LinearLayout) findViewById(R.id.gallery_presets);
            for (int i = 0; i < gallery.getChildCount(); i++) {
                ((MyImageButton) gallery.getChildAt(i)).setCheck(gallery.getChildAt(i) == v);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:
                if (lastFrame == null) return;
                // The bitmap is copied because frame and deformed are overwritten by the next
                // preview frame. finish then releases the camera through onPause.
                Globals.setBitmapToSave(lastFrame.copy(Bitmap.Config.ARGB_8888, false));
                startActivity(new Intent(this, ShareActivity.class));
                finish();
                break;

            case R.id.switch_camera:
                // openCamera reads the flipped preference, so releasing and reopening brings up
                // the camera of the other facing.
                Prefs.setUseFront(this, !Prefs.useFront(this));
                releaseCamera();
                openCamera();
                break;

            case R.id.presets:
                View bar = findViewById(R.id.bar_presets);
                bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
