/*
 * doInBackground fetches the version string over the network and returns null on any failure.
 * onPostExecute then runs on the main thread and compares that string with this package's
 * installed versionName through isNewer.
 */
package de.welvitor.car2share.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import de.welvitor.car2share.R;
import de.welvitor.car2share.rest.RestClient;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the backend for the newest released version ({"version":"x.y.z"} from GET /version) and
 * shows a dialog only when it is newer than the installed versionName. A failure shows nothing.
 */
public class VersionChecker extends AsyncTask<Void, Void, String> {
    private Activity activity;

    /**
     * Gson fills this field by name from the JSON response.
     */
    private static class Version {
        String version;
    }

    public VersionChecker(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(RestClient.getBaseUrl() + "/version").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A non-2xx answer makes getInputStream throw, which ends up as null; the finally
            // block disconnects whether reading succeeded or not.
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return new Gson().fromJson(reader, Version.class).version;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String newestVersion) {
        try {
            String installedVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            // The finishing check avoids showing a dialog on an activity whose window is going
            // away.
            if (newestVersion != null && !activity.isFinishing() && isNewer(newestVersion, installedVersion)) {
                new MaterialDialog.Builder(activity)
                        .title(R.string.update_available_title)
                        .content(activity.getString(R.string.update_available_message, newestVersion))
                        .positiveText(R.string.button_ok)
                        .positiveColorRes(R.color.car2ShareGreen)
                        .show();
            }
        } catch (Exception e) {
            // Parse errors land here too: a non-numeric part such as "1.2-beta" makes parseInt
            // throw, so no dialog appears.
            e.printStackTrace();
        }
    }

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0.
     */
    static boolean isNewer(String version, String installed) {
        String[] a = version.trim().split("\\."), b = installed.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, so it is newer.
            // "2.0" against "2" is equal throughout and gives false.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
