package com.ixtatia.ldsso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtatia.ldsso.data.LegalInfoPackageList;

/*
 * An abstract base class to receive notifications from the LDSSOService
 */
public abstract class LDSSOServiceNotificationReceiver extends BroadcastReceiver {

    /**
     * Tracks registration state so callers can check isRegistered() before registering or
     * unregistering again.
     */
    private LocalBroadcastManager localBroadcastManager;
    private boolean isRegistered;

    public LDSSOServiceNotificationReceiver(LocalBroadcastManager localBroadcastManager){
        this.localBroadcastManager = localBroadcastManager;
        this.isRegistered = false;
    }

    /**
     * Registers this receiver for the service's notification actions. Matching intents are then
     * delivered to onReceive.
     */
    public void registerNotificationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LDSSOServiceNotificationKeys.NOTIFICATION_LEGAL_INFO_PACKAGE_LIST_FETCHED.getIntentKey());
        intentFilter.addAction(LDSSOServiceNotificationKeys.NOTIFICATION_UPDATE_CHECK_COMPLETED.getIntentKey());
        intentFilter.addAction(LDSSOServiceNotificationKeys.NOTIFICATION_SHOW_LOADING_SCREEN.getIntentKey());
        intentFilter.addAction(LDSSOServiceNotificationKeys.NOTIFICATION_HIDE_LOADING_SCREEN.getIntentKey());
        intentFilter.addAction(LDSSOServiceNotificationKeys.NOTIFICATION_TOU_ACCEPTED.getIntentKey());

        this.localBroadcastManager.registerReceiver(this, intentFilter);
        this.isRegistered = true;
    }

    public void unregisterNotificationReceiver() {
        this.localBroadcastManager.unregisterReceiver(this);
        this.isRegistered = false;
    }

    public boolean isRegistered(){
        return this.isRegistered;
    }

    /*
     * Verify the action the broadcast receiver was started for and extract its contents before calling the respective callback method
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without an action cannot be matched to a callback and are ignored.
        if(intent == null || intent.getAction() == null){
            return;
        }

        // compareTo(...) == 0 is plain string equality of the action. Actions not matched by any
        // branch are ignored.
        if (intent.getAction().compareTo(LDSSOServiceNotificationKeys.NOTIFICATION_LEGAL_INFO_PACKAGE_LIST_FETCHED.getIntentKey()) == 0) {

            // Passes null to the callback if the extra is missing.
            onLegalInfoPackageListFetched((LegalInfoPackageList) intent.getParcelableExtra(LDSSOServiceNotificationKeys.EXTRA_LEGAL_INFO_PACKAGE_LIST.getIntentKey()));

        } else if (intent.getAction().compareTo(LDSSOServiceNotificationKeys.NOTIFICATION_UPDATE_CHECK_COMPLETED.getIntentKey()) == 0) {

            // A missing flag defaults to true, so the user is asked to accept rather than silently
            // skipped.
            onUpdateCheckCompleted(intent.getBooleanExtra(LDSSOServiceNotificationKeys.EXTRA_ACCEPTANCE_REQUIRED.getIntentKey(), true));

        } else if (intent.getAction().compareTo(LDSSOServiceNotificationKeys.NOTIFICATION_SHOW_LOADING_SCREEN.getIntentKey()) == 0) {

            onShowLoadingScreen();

        } else if (intent.getAction().compareTo(LDSSOServiceNotificationKeys.NOTIFICATION_HIDE_LOADING_SCREEN.getIntentKey()) == 0) {

            onHideLoadingScreen();

        }
    }


    /* CALLBACK METHODS */

    /*
     * Called with a freshly fetched LegalInfoPackageList; does nothing by default
     */
    public void onLegalInfoPackageListFetched(LegalInfoPackageList legalInfoPackageList) {

    }

    /*
     * Called with whether the legal info still has to be accepted
     */
    public abstract void onUpdateCheckCompleted(boolean acceptanceRequired);

    /*
     * Implement this method if you have a loading screen which should get shown
     */
    public abstract void onShowLoadingScreen();

    /*
     * Implement this method if you have a loading screen which should get hidden
     */
    public abstract void onHideLoadingScreen();
}
