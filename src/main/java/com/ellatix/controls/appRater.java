/*
 * Counts launches in its own SharedPreferences file and shows a three-button rate dialog once at
 * least seven launches have been counted and three days have passed since the first. Choosing rate
 * or never sets a flag that makes every later call return 0 at once. Choosing later only sets the
 * count back to zero, so seven more launches are needed while the date test stays passed.
 */
package com.ellatix.controls;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ellatix.extreme.camera.R;

/**
 * Asks the user to rate the app once it has been used often enough. The main menu calls
 * app_launched when the user leaves it; the count and first date live in their own preferences.
 */
public class appRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final String PREFS = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";

    /**
     * Counts this launch. Returns 0 when no dialog is due (the caller may close), otherwise shows
     * the rate dialog and returns 1.
     */
    public static int app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false))
            return 0;
        // The count is stored before the check, so the launch that shows the dialog is counted
        // too.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // The first call records the current time as the first launch; 0 means no time has been
        // recorded yet.
        if (firstLaunch == 0)
            firstLaunch = System.currentTimeMillis();
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).apply();

        // Both limits must hold: the seventh launch on the first day shows nothing, and after
        // three days the dialog waits for the seventh launch. The day limit is computed in long
        // milliseconds, 3 * 86,400,000 = 259,200,000.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
            return 1;
        }
        return 0;
    }

    // Rate opens the store page, later starts the count again, never stops the questions.
    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the store is opened, so the questions stop
                        // even when no store app answers the intent.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no store app on this device
                        }
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the count is reset; the first launch time is kept.
                        prefs.edit().putLong(LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
