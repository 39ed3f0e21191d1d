/*
 * Names the actions and extras of the local broadcasts; getIntentKey adds the package prefix, so
 * NOTIFICATION_TOU_ACCEPTED becomes "com.ixtatia.ldsso.NOTIFICATION_TOU_ACCEPTED".
 */
package com.ixtatia.ldsso;

/*
 * Actions and extras of the LDSSOService's local broadcasts
 */
public enum LDSSOServiceNotificationKeys {

    NOTIFICATION_LEGAL_INFO_PACKAGE_LIST_FETCHED,
    NOTIFICATION_UPDATE_CHECK_COMPLETED,
    NOTIFICATION_SHOW_LOADING_SCREEN,
    NOTIFICATION_HIDE_LOADING_SCREEN,
    NOTIFICATION_TOU_ACCEPTED,
    EXTRA_LEGAL_INFO_PACKAGE_LIST,
    EXTRA_ACCEPTANCE_REQUIRED;

    /**
     * Built from name(), so renaming a constant changes its key.
     */
    public String getIntentKey() {
        return "com.ixtatia.ldsso." + name();
    }
}
