/*
 * Static accessors for two values in the default shared preferences. The first is a boolean stored
 * under "front", which defaults to false. The second is an int stored under "curtemplate", which
 * defaults to 5. Each setter uses commit, which writes synchronously before returning, so a read
 * right afterwards sees the new value.
 */
package com.zenvetec.prodeformationcamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
    public static boolean useFront(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setUseFront has stored a value.
        return prefs.getBoolean("front", false);
    }
    public static void setUseFront(Context context, boolean useFront){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putBoolean("front", useFront);
        prefs.commit();
    }
    public static int curTemplate(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 5 until setCurTemplate has stored a value.
        return prefs.getInt("curtemplate", 5);
    }
    public static void setCurTemplate(Context context, int curTemplate){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putInt("curtemplate", curTemplate);
        prefs.commit();
    }
}
