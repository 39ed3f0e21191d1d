/*
 * Callback contract that DataManager uses to report that all core lists loaded, or that one
 * request failed.
 */
package de.welvitor.car2share.managers;

import retrofit.RetrofitError;

public interface RequestHandler {
    void requestSuccess();

    void requestFailed(RetrofitError retrofitError);
}
