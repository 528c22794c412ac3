/*
 * Counts app starts in the "apprater" preferences and, once both thresholds are passed, shows an
 * AlertDialog asking for a store rating. app_launched is the only entry point, so it must be
 * called once per start for the count to mean starts. It reads and writes three keys:
 * launch_count, date_firstlaunch and dontshowagain. showRateDialog is reached only from
 * app_launched, and its negative button sets dontshowagain, which makes every later app_launched
 * return before counting.
 */
package com.beldevik.movilizat.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Cuenta los arranques en las preferencias "apprater" y, pasados LAUNCHES_UNTIL_PROMPT arranques y
 * DAYS_UNTIL_PROMPT días desde el primero, propone valorar la app en la tienda. "No, gracias"
 * guarda "dontshowagain" y no se vuelve a preguntar.
 */
public class AppRater {

    private static final String APP_PNAME = "com.beldevik.movilizat";
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once the prompt is declined, the counter stops advancing as well, because this return
        // comes before the increment.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        // The stored count includes this start: with 6 stored, this call writes and uses 7, which
        // meets LAUNCHES_UNTIL_PROMPT.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first start has been recorded yet, so the first call stamps the current
        // time and later calls keep it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        editor.apply();

        // Both conditions must hold; with 3 days the wait is 259,200,000 ms after the first start.
        // Nothing resets launch_count, so every start after the thresholds asks again until the
        // prompt is declined.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        // "Valorar" does not set dontshowagain, and "Más tarde" has no listener, so it only closes
        // the dialog; after either one, the next start asks again.
        new AlertDialog.Builder(context)
                .setTitle("Valora Movilíza-T")
                .setMessage("Si te gusta la app, ¿nos dedicas un momento para valorarla? ¡Gracias por tu ayuda!")
                .setPositiveButton("Valorar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The market: URI opens the store listing for APP_PNAME.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Más tarde", null)
                .setNegativeButton("No, gracias", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
