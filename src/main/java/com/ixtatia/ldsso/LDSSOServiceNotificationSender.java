/*
 * Turns each service event into an Intent whose action is a LDSSOServiceNotificationKeys key and
 * adds the event's data as an extra under another key. It then posts the Intent through the
 * injected LocalBroadcastManager, so only receivers in the same process that are registered for
 * that action get it.
 */
package com.ixtatia.ldsso;

import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtatia.ldsso.data.LegalInfoPackageList;

/*
 * Sends the LDSSOService's notifications as local broadcasts, read by LDSSOServiceNotificationReceiver
 */
public class LDSSOServiceNotificationSender {

    private LocalBroadcastManager localBroadcastManager;

    public LDSSOServiceNotificationSender(LocalBroadcastManager localBroadcastManager) {
        this.localBroadcastManager = localBroadcastManager;
    }

    public void notifyShowLoadingScreen() {
        send(new Intent(LDSSOServiceNotificationKeys.NOTIFICATION_SHOW_LOADING_SCREEN.getIntentKey()));
    }

    public void notifyHideLoadingScreen() {
        send(new Intent(LDSSOServiceNotificationKeys.NOTIFICATION_HIDE_LOADING_SCREEN.getIntentKey()));
    }

    public void notifyUpdateCheckCompleted(boolean acceptanceRequired) {
        send(new Intent(LDSSOServiceNotificationKeys.NOTIFICATION_UPDATE_CHECK_COMPLETED.getIntentKey())
                .putExtra(LDSSOServiceNotificationKeys.EXTRA_ACCEPTANCE_REQUIRED.getIntentKey(), acceptanceRequired));
    }

    public void notifyLegalInfoPackageListFetched(LegalInfoPackageList legalInfoPackageList) {
        send(new Intent(LDSSOServiceNotificationKeys.NOTIFICATION_LEGAL_INFO_PACKAGE_LIST_FETCHED.getIntentKey())
                .putExtra(LDSSOServiceNotificationKeys.EXTRA_LEGAL_INFO_PACKAGE_LIST.getIntentKey(), (Parcelable) legalInfoPackageList));
    }

    /**
     * Every notification goes through here; the manager delivers to its receivers asynchronously.
     */
    private void send(Intent intent) {
        localBroadcastManager.sendBroadcast(intent);
    }
}
