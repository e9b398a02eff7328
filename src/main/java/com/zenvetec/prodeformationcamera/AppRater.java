/*
 * Keeps its state in the "apprater" preferences: a launch count, the first launch's time and a
 * "dontshowagain" flag. app_launched updates the first two on each call and then checks both
 * thresholds, and showRateDialog gets that same editor, so the buttons write their flag into the
 * same file.
 */
package com.zenvetec.prodeformationcamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Counts launches and remembers the first launch's date. Once both the launches and the days are
 * reached, it asks for a rating until the user rates or declines.
 */
public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the flag is set, launches are no longer counted and no dialog appears.
        if (prefs.getBoolean("dontshowagain", false)) return;

        SharedPreferences.Editor editor = prefs.edit();
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no time is stored yet, so only the first counted launch records the clock and
        // later launches keep it.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstLaunch);
        }
        // Written before the check, so the new count holds even when the dialog opens.
        editor.commit();

        // The 24L keeps the product in long arithmetic: 3 days are 259,200,000 ms. Example: a 7th
        // launch two days after the first shows nothing, while an 8th launch on day four shows the
        // dialog, as does every later launch until the flag is set.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(activity, editor);
        }
    }

    /** Rate opens the store page and, like no thanks, ends the asking; later only closes. */
    static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.ratedlgtitle);
        dialog.setContentView(R.layout.apprater);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.button1) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                }
                // button2 leaves the flag unset, so the dialog returns at the next launch that
                // meets both thresholds.
                if (v.getId() != R.id.button2) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.button1).setOnClickListener(listener);
        dialog.findViewById(R.id.button2).setOnClickListener(listener);
        dialog.findViewById(R.id.button3).setOnClickListener(listener);
        dialog.show();
    }
}
