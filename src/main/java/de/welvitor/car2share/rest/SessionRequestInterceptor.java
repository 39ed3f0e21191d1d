/*
 * Adds the same set of headers to every Retrofit request: two flags marking an Android mobile
 * client, the session token's id as Authorization while logged in, and the app's version name as
 * C2S-Version.
 */
package de.welvitor.car2share.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.welvitor.car2share.SessionManager.SessionManager;

import retrofit.RequestInterceptor;

public class SessionRequestInterceptor implements RequestInterceptor {
    private SessionManager session;
    private Context context;

    public SessionRequestInterceptor(Context context) {
        session = new SessionManager(context);
        this.context = context;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("isMobileApp", String.valueOf(true));
        request.addHeader("isAndroid", String.valueOf(true));
        // No Authorization header is sent without a session, for example on the login request
        // itself.
        if (session.isLoggedIn()) {
            request.addHeader("Authorization", session.getUserToken()._id);
        }
        request.addHeader("C2S-Version", getAppVersion());
    }

    private String getAppVersion() {
        // This fallback is sent when the package info cannot be read.
        String version = "0.0.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
