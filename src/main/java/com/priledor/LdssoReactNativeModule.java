/*
 * Exposes the legal-info library to React Native JavaScript as a bridge module named "Ldsso".
 * JavaScript calls initialize with an app ID and a locale string; the module picks English or
 * German, registers a local-broadcast receiver and starts the legal-info service with the bundled
 * asset paths. When the service reports its update check, the module either resolves the stored
 * promise at once or first opens the terms-of-use screen and resolves only after that activity
 * returns RESULT_OK with the matching request code. The appId, locale and display language fields
 * set by initialize are read by show and updateCheckCompleted, so initialize must run first.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtatia.ldsso.LDSSOService;
import com.ixtatia.ldsso.LDSSOServiceNotificationReceiver;
import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LocalLegalInfoPackage;
import com.ixtatia.ldsso.gui.InformationAboutActivity;
import com.ixtatia.ldsso.gui.TermsOfUseActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import de.welvitor.car2share.R;

import java.util.ArrayList;
import java.util.Locale;

public class LdssoReactNativeModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private String name;
    private String appId;
    private String locale;
    private LegalInfoLanguage ldssoDisplayLanguage;
    /**
     * Ties the terms-of-use launch in updateCheckCompleted to its result in onActivityResult; both
     * read this one field, so they stay in step if the value set in the constructor changes.
     */
    private int termsOfUseRequestCode;
    /**
     * Null once resolved, which keeps initFinished from resolving the same promise twice.
     */
    private Promise initPromise;
    private LdssoServiceNotificationReceiver ldssoServiceNotificationReceiver;

    public LdssoReactNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        name = "Ldsso";
        termsOfUseRequestCode = 2;
        // Registering for activity events is what lets onActivityResult see the terms-of-use
        // activity's result.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @ReactMethod
    public void show() {
        // Needs initialize to have run: while locale is still null, new Locale throws
        // NullPointerException. The overview title is looked up in the chosen display language,
        // not the device's.
        InformationAboutActivity.startActivity(getCurrentActivity(), appId, ldssoDisplayLanguage, getLocaleStringResource(new Locale(locale), R.string.OVERVIEW_TITLE, getReactApplicationContext()));
    }

    /**
     * Builds a fresh list on each call with one bundled package per supported language, each
     * naming seven HTML asset paths in the same document order; the list is handed to
     * LDSSOService.startService.
     */
    private static ArrayList<LocalLegalInfoPackage> generateLegalInfoPathPackageList()  {
        ArrayList<LocalLegalInfoPackage> localLegalInfoPackageList = new ArrayList<>();
        localLegalInfoPackageList.add(new LocalLegalInfoPackage(LegalInfoLanguage.ENGLISH,
                "html/en/information_about.html",
                "html/en/app_description.html",
                "html/en/terms_of_use.html",
                "html/en/data_protection_notice.html",
                "html/en/foss_information.html",
                "html/en/third_party_content.html",
                "html/en/legal_notice.html"
        ));
        localLegalInfoPackageList.add(new LocalLegalInfoPackage(LegalInfoLanguage.GERMAN,
                "html/de/information_about.html",
                "html/de/app_description.html",
                "html/de/terms_of_use.html",
                "html/de/data_protection_notice.html",
                "html/de/foss_information.html",
                "html/de/third_party_content.html",
                "html/de/legal_notice.html"
        ));
        return localLegalInfoPackageList;
    }

    @ReactMethod
    public void initialize(String appId, String localeAsString, Promise promise) {
        this.appId = appId;
        // Any string containing "de" after lowercasing selects German, so "de-DE" and also "en-DE"
        // (lowercased to "en-de") both do; everything else, such as "fr", falls back to English. A
        // null localeAsString throws here.
        if (localeAsString.toLowerCase().contains("de")) {
            this.ldssoDisplayLanguage = LegalInfoLanguage.GERMAN;
            locale = "de";
        } else {
            this.ldssoDisplayLanguage = LegalInfoLanguage.ENGLISH;
            locale = "en";
        }

        // Held until the update check needs no terms screen or the terms are accepted. A second
        // initialize replaces any earlier promise, and destroy drops the earlier receiver.
        initPromise = promise;

        destroy();
        // A new receiver is created on each initialize; its update-check callback runs
        // updateCheckCompleted on this module.
        ldssoServiceNotificationReceiver = new LdssoServiceNotificationReceiver(LocalBroadcastManager.getInstance(getReactApplicationContext()));
        ldssoServiceNotificationReceiver.registerNotificationReceiver();

        // The receiver is registered just above, before the service starts, so it is listening
        // when the service broadcasts its update-check result.
        LDSSOService.startService(getReactApplicationContext(), appId, generateLegalInfoPathPackageList());
    }

    /**
     * Resolves the pending promise with true and clears it, so a later call, such as a second
     * terms-of-use result, does nothing.
     */
    private void initFinished() {
        if(initPromise != null) {
            initPromise.resolve(true);
            initPromise = null;
        }
    }

    @ReactMethod
    public void destroy() {
        // Only unregisters when the receiver reports itself registered, so calling destroy before
        // initialize or twice in a row does nothing; the field keeps the old receiver object.
        if (ldssoServiceNotificationReceiver != null && ldssoServiceNotificationReceiver.isRegistered())
            ldssoServiceNotificationReceiver.unregisterNotificationReceiver();
    }

    /**
     * Reads a string resource in a requested locale without changing the language the rest of the
     * app displays.
     */
    public static String getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        String result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // use latest api
            // Copies the configuration so the context's own configuration object is left
            // untouched; createConfigurationContext then yields resources that resolve in
            // requestedLocale, e.g. R.string.OVERVIEW_TITLE from the German resources for Locale
            // "de".
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(requestedLocale);
            result = context.createConfigurationContext(config).getText(resourceId).toString();
        } else { // support older android versions
            Resources resources = context.getResources();
            Configuration conf = resources.getConfiguration();
            // Here the shared Resources configuration is changed in place, so the old locale is
            // saved first and put back after the lookup.
            Locale savedLocale = conf.locale;
            conf.locale = requestedLocale;
            resources.updateConfiguration(conf, null);

            result = resources.getString(resourceId);

            // restore
            conf.locale = savedLocale;
            resources.updateConfiguration(conf, null);
        }

        return result;
    }


    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK for the terms-of-use request resolves the promise; any other result code
        // or request code leaves it pending.
        if (requestCode == termsOfUseRequestCode && resultCode == Activity.RESULT_OK) {
            initFinished();
        }
    }

    /**
     * Required by ActivityEventListener; new intents need no handling in this module.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Forwards the service's broadcasts to this module; as a non-static inner class it reaches the
     * outer instance's fields. The loading-screen callbacks do nothing.
     */
    private class LdssoServiceNotificationReceiver extends LDSSOServiceNotificationReceiver {
        public LdssoServiceNotificationReceiver(LocalBroadcastManager localBroadcastManager) {
            super(localBroadcastManager);
        }

        @Override
        public void onUpdateCheckCompleted(boolean shouldShowTermsOfUseActivity) {
            LdssoReactNativeModule.this.updateCheckCompleted(shouldShowTermsOfUseActivity);
        }

        @Override
        public void onHideLoadingScreen() {
        }

        @Override
        public void onShowLoadingScreen() {
        }
    }

    /**
     * Receives the service's verdict after its update check and decides whether initialize's
     * promise can resolve now.
     */
    public void updateCheckCompleted(boolean shouldShowTermsOfUseActivity) {
        final ReactApplicationContext context = getReactApplicationContext();
        Locale displayLocale = new Locale(locale);
        // Terms path: the warning and button texts are resolved in the chosen display language,
        // and the promise stays pending until onActivityResult sees RESULT_OK for
        // termsOfUseRequestCode.
        if (shouldShowTermsOfUseActivity)
        {
            TermsOfUseActivity.startActivityForResult(getCurrentActivity(),
                    this.termsOfUseRequestCode,
                    appId,
                    ldssoDisplayLanguage,
                    getLocaleStringResource(displayLocale, R.string.WARNING_TITLE, context),
                    getLocaleStringResource(displayLocale, R.string.WARNING_TEXT, context),
                    getLocaleStringResource(displayLocale, R.string.WARNING_ACCEPT_BUTTON_TEXT, context),
                    getLocaleStringResource(displayLocale, R.string.TOU_ACCEPT_BUTTON_TEXT, context),
                    getLocaleStringResource(displayLocale, R.string.TOU_DENY_BUTTON_TEXT, context));
        }
        else {
            // No terms screen is needed, so initialize's promise resolves immediately.
            initFinished();
        }
    }
}
