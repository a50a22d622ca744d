/*
 * Gathers static helpers used across screens: activity transitions, one shared progress dialog,
 * coloured snackbars and toasts, a connectivity check, YouTube id and thumbnail building,
 * UTC-to-local dates, a fire-and-forget viewing report, and checks for developer options,
 * emulators and screen-recording apps with their blocking dialogs. The progress dialog is the only
 * state kept between calls. The two blocking dialogs are shown over Env.currentActivity.
 */
package com.lorlavio.example.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.lorlavio.example.App;
import com.lorlavio.example.R;
import com.lorlavio.example.api_package.APIClient;
import com.lorlavio.example.api_package.APIInterface;
import com.lorlavio.example.config.Config;
import com.lorlavio.example.dao.batches.ResponceClass;
import com.lorlavio.example.views.BaseView.Env;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Helpers shared by the screens: transitions, dialogs, messages, network, YouTube links, dates,
 * viewing reports and the device guards.
 */
public class Util {
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:v=|youtu\\.be/|embed/)([A-Za-z0-9_-]{11})");
    /**
     * Screen-recording apps whose presence closes protected screens.
     */
    private static final String[] SCREEN_RECORDERS = {
            "com.hecorat.screenrecorder.free",
            "com.kimcy929.screenrecorder",
            "com.duapps.recorder",
            "com.mobizen.mirroring.plus"
    };
    /**
     * One dialog shared by every screen; opening through showProMessageDialog closes any earlier
     * one first.
     */
    private static ProgressDialog progressDialog;

    public static void startAct(Activity activity) {
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void endAct(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void showProDialog(Activity activity) {
        showProMessageDialog(activity, activity.getString(R.string.Please_wait));
    }

    public static void showProMessageDialog(Activity activity, String message) {
        // Without this, a second call would overwrite the reference and leave the first dialog on
        // screen with nothing able to close it.
        dismissProDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void dismissProDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so this static field no longer holds the
        // old activity.
        progressDialog = null;
    }

    public static void showErrorSnackBar(View view, String message, Activity activity) {
        showSnackBar(view, message, Color.parseColor("#C62828"));
    }

    public static void showSuccessSnackBar(View view, String message, Activity activity) {
        showSnackBar(view, message, Color.parseColor("#2E7D32"));
    }

    private static void showSnackBar(View view, String message, int color) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }

    public static void showToast(String message) {
        // Uses the application context, so no activity is needed.
        Toast.makeText(App.get(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showNoInternetToast() {
        showToast(App.get().getString(R.string.no_internet));
    }

    public static boolean hasInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The 11-character id of a watch?v=, youtu.be/ or embed/ link, or "" when there is none.
     */
    public static String getYouTubeId(String url) {
        Matcher matcher = YOUTUBE_ID.matcher(url);
        // find() searches anywhere in the string, so text before the marker is ignored.
        return matcher.find() ? matcher.group(1) : "";
    }

    public static String getFullYouTubeUrl(String videoId) {
        return "https://www.youtube.com/watch?v=" + videoId;
    }

    public static String getThumbnailUrl(String idOrUrl) {
        // A string of exactly 11 characters is taken as an id already, and any other length is
        // parsed as a link. A link with no id yields a path of /vi//hqdefault.jpg.
        String videoId = idOrUrl.length() == 11 ? idOrUrl : getYouTubeId(idOrUrl);
        return "https://img.youtube.com/vi/" + videoId + "/hqdefault.jpg";
    }

    /**
     * Reads a UTC date and writes it in the device's zone; a date that does not parse comes back
     * as it is.
     */
    public static String changeDateFormatLocal(String inPattern, String outPattern, String date) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.ENGLISH);
            // Both formatters use Locale.ENGLISH, so month and day names are parsed and printed in
            // English whatever the device language.
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat out = new SimpleDateFormat(outPattern, Locale.ENGLISH);
            out.setTimeZone(TimeZone.getDefault());
            return out.format(in.parse(date));
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * Sends how long a material was viewed to the school's server.
     */
    public static void updateReport(String userType, int type, long seconds, String materialId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        apiInterface.updateReport(Config.getJwtToken(), userType, type, seconds, materialId).enqueue(new Callback<ResponceClass>() {
            @Override
            public void onResponse(Call<ResponceClass> call, Response<ResponceClass> response) {
            }

            @Override
            public void onFailure(Call<ResponceClass> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public static boolean isDeveloperOption() {
        // Reads the global development-settings flag; 0, which is also the default when the flag
        // is unset, means off.
        return Settings.Global.getInt(App.get().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static boolean isEmulatorDetect() {
        // Matches build strings used by emulator images such as goldfish and ranchu; any device
        // whose build strings contain one of these markers is also reported.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    /**
     * The package name of an installed screen-recording app, or "" when there is none.
     */
    public static String appInstalledOrNot() {
        PackageManager packageManager = App.get().getPackageManager();
        for (String packageName : SCREEN_RECORDERS) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so reaching the return means it is installed; the first match in list order
                // wins.
                packageManager.getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return "";
    }

    /**
     * Tells the user that this device may not open the screen, and closes it.
     */
    public static void showPermissionDenied() {
        final Activity activity = Env.currentActivity;
        // Env.currentActivity must be a live activity: the dialog is built on it, and OK finishes
        // that same activity.
        new AlertDialog.Builder(activity)
                .setTitle("Permission denied")
                .setMessage("This content can't be opened while developer options are on or on an emulator.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> activity.finish())
                .show();
    }

    /**
     * Asks the user to remove a screen-recording app; OK opens that app's settings.
     */
    public static void showOKSettingIntentDialog(final String appName) {
        final Activity activity = Env.currentActivity;
        // appName must be a package name, as appInstalledOrNot returns, because it builds the
        // package: URI of the settings page. The dialog cannot be cancelled, and the screen stays
        // open behind it.
        new AlertDialog.Builder(activity)
                .setTitle("Screen recorder found")
                .setMessage("Please uninstall " + appName + " to continue.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", appName, null))))
                .show();
    }
}
