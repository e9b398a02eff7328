package com.zenvetec.livecamera;

import android.graphics.Bitmap;

/**
 * The deformation engine and the hand-drawn effects, in plain Java over getPixels/setPixels.
 *
 * Template units: repers holds wM x hM mesh nodes, row by row, two ints each: the x and the y of
 * the source point that the node shows, as fractions of the rectangle's width and height times
 * UNIT (0 is its first pixel, UNIT its last). The nodes lie evenly over the rectangle, the first
 * and the last of a row on its edges, so one template fits any picture size. The template files'
 * mpX, mpY and dist (the deformation's centre and reach) are in the same units.
 */
public class DeformerDoc {
    public static final int UNIT = 4096;

    /** Fills the rectangle (x, y, w, h) of dst from the same rectangle of src through the mesh. */
    public static void processRectInterpolate(Bitmap src, Bitmap dst, int x, int y, int w, int h,
                                              int[] repers, int wM, int hM) {
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, x, y, w, h);
        for (int j = 0; j < h; j++) {
            int gy = (int) ((long) j * (hM - 1) * UNIT / Math.max(h - 1, 1));
            int row = Math.min(gy / UNIT, hM - 2);
            int fy = gy - row * UNIT;
            for (int i = 0; i < w; i++) {
                int gx = (int) ((long) i * (wM - 1) * UNIT / Math.max(w - 1, 1));
                int col = Math.min(gx / UNIT, wM - 2);
                int fx = gx - col * UNIT;
                // n: the cell's top left node, m: the node below it
                int n = 2 * (row * wM + col);
                int m = n + 2 * wM;
                int sx = lerp(lerp(repers[n], repers[n + 2], fx), lerp(repers[m], repers[m + 2], fx), fy);
                int sy = lerp(lerp(repers[n + 1], repers[n + 3], fx), lerp(repers[m + 1], repers[m + 3], fx), fy);
                int px = Math.max(0, Math.min(w - 1, (int) (((long) sx * (w - 1) + UNIT / 2) / UNIT)));
                int py = Math.max(0, Math.min(h - 1, (int) (((long) sy * (h - 1) + UNIT / 2) / UNIT)));
                out[j * w + i] = in[py * w + px];
            }
        }
        dst.setPixels(out, 0, w, x, y, w, h);
    }

    private static int lerp(int a, int b, int f) {
        return a + (b - a) * f / UNIT;
    }

    /**
     * Redraws src into dst, of the same size, as a hand-drawn picture: effect 0 is a pencil
     * sketch, 1 coloured pencil, 2 ink outlines over flat colour.
     */
    public static void effectHandDraw(Bitmap src, Bitmap dst, int effect) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] gray = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            gray[i] = (77 * ((c >> 16) & 0xff) + 151 * ((c >> 8) & 0xff) + 28 * (c & 0xff)) >> 8;
        }
        int[] blur = boxBlur(gray, w, h, Math.max(2, Math.min(w, h) / 60));
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            // The pencil strokes: the grey picture colour-dodged with its inverted blur, white on
            // flat areas and dark where a pixel is darker than its surroundings.
            int sketch = Math.min(255, gray[i] * 255 / Math.max(blur[i], 1));
            if (effect == 0) {
                r = g = b = sketch;
            } else if (effect == 1) {
                r = (r + 255) / 2 * sketch / 255;
                g = (g + 255) / 2 * sketch / 255;
                b = (b + 255) / 2 * sketch / 255;
            } else if (blur[i] - gray[i] > 12) {
                r = g = b = 0;
            } else {
                r = r / 64 * 85;
                g = g / 64 * 85;
                b = b / 64 * 85;
            }
            px[i] = 0xff000000 | (r << 16) | (g << 8) | b;
        }
        dst.setPixels(px, 0, w, 0, 0, w, h);
    }

    private static int[] boxBlur(int[] a, int w, int h, int r) {
        int[] t = new int[w * h];
        int[] o = new int[w * h];
        for (int y = 0; y < h; y++) blurLine(a, t, y * w, 1, w, r);
        for (int x = 0; x < w; x++) blurLine(t, o, x, w, h, r);
        return o;
    }

    /** Averages the n values that lie step apart from off over a window of 2r + 1, cut at the ends. */
    private static void blurLine(int[] a, int[] o, int off, int step, int n, int r) {
        int sum = 0;
        int cnt = 0;
        for (int i = 0; i < Math.min(r, n); i++) {
            sum += a[off + i * step];
            cnt++;
        }
        for (int i = 0; i < n; i++) {
            if (i + r < n) {
                sum += a[off + (i + r) * step];
                cnt++;
            }
            if (i - r - 1 >= 0) {
                sum -= a[off + (i - r - 1) * step];
                cnt--;
            }
            o[off + i * step] = sum / cnt;
        }
    }
}
