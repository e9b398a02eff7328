/*
 * Holds a process-wide bitmap to share or save and a portrait flag in a lazily created singleton.
 * Setters create the instance on first use. Before any setter runs, the getters return null or
 * false.
 */
package com.zenvetec.prodeformationcamera;

import android.graphics.Bitmap;

public class Globals {
    private static Globals globals = null;
    private Bitmap bitmapToSave;
    private boolean portrait;

    /**
     * Read by AdsManager; while true, startAdsInView builds no banner.
     */
    public static boolean noAds = false;

    static void setBitmapToSave(Bitmap bitmap){
        if (globals == null) globals = new Globals();
        globals.bitmapToSave = bitmap;

    }
    static Bitmap getBitmapToSave(){
        if (globals == null) return (null);
        // A recycled bitmap is reported as null, so callers of this getter never receive one.
        if (globals.bitmapToSave == null || globals.bitmapToSave.isRecycled()) return(null);
        return (globals.bitmapToSave);
    }

    static void setPortrait(boolean _portrait){
        if (globals == null) globals = new Globals();
        globals.portrait = _portrait;
    }


    static boolean isPortrait(){
        if (globals == null) return(false);
        else return(globals.portrait);
    }

}
