/*
 * Counts app launches in private SharedPreferences and shows a rating dialog once there have been
 * at least seven launches and three days have passed since the first counted one. The dialog's
 * buttons either stop all future prompts or clear the counters so the wait starts over. Each call
 * to app_launched counts as one launch.
 */
package com.velnelia.app.nhknewsreader2.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.velnelia.app.nhknewsreader2.R;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRaterHelper {
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;
    private final static String PREFS_NAME = "app_rater";
    private final static String DONT_SHOW_AGAIN = "dont_show_again";
    private final static String LAUNCH_COUNT = "launch_count";
    private final static String DATE_FIRST_LAUNCH = "date_first_launch";

    /**
     * When both thresholds are met, the context must be able to host a dialog, such as an
     * Activity.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        // The getLong defaults give 0 launches and no first-launch time on a fresh install and
        // after "later" has cleared the counters.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long dateFirstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
        // The first counted call stores its own time, so days are measured from the first launch
        // counted, not from install.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
        }
        // commit writes synchronously, so the count is kept even if the process ends right after.
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(DATE_FIRST_LAUNCH, dateFirstLaunch).commit();

        // Both conditions must hold: a seventh launch two days after the first does not prompt,
        // while an eighth launch on day three does. Once both hold, every launch prompts until a
        // button is chosen. 3 * 24 * 60 * 60 is computed as an int, and the 1000L makes the
        // product a long, 259200000 ms.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= dateFirstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
            showRateDialog(context, prefs);
        }
    }

    /**
     * Rate opens the store page and no stops asking; later starts the count again.
     */
    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Removing both keys restarts the cycle: the next launch counts as the
                        // first and records a new first-launch time.
                        prefs.edit().remove(LAUNCH_COUNT).remove(DATE_FIRST_LAUNCH).commit();
                    }
                })
                .setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }
}
