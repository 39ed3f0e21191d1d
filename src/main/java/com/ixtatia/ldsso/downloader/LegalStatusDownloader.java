/*
 * Requests the legal status for one revision from baseUri/status with a revision query parameter
 * and parses the reply into a LegalStatus. Download errors and parse errors both go to the
 * caller's onError. Only the latest task is kept, so cancel reaches only that one.
 */
package com.ixtatia.ldsso.downloader;

import android.net.Uri;
import android.os.AsyncTask;

import com.ixtatia.ldsso.data.LegalStatus;

import org.json.JSONException;

public class LegalStatusDownloader {

  private DownloaderAsyncTask downloaderAsyncTask;

  public void download(
      int revisionNumber, Uri baseUri, int connectTimeout, int readTimeout,
      final Callback<LegalStatus> callback) {

    Uri.Builder builder = baseUri.buildUpon().appendPath("status");
    // -1 is sent as "0": revision 5 gives revision=5, revision -1 gives revision=0.
    builder.appendQueryParameter("revision", revisionNumber == -1 ? "0" : String.valueOf(revisionNumber));

    downloaderAsyncTask = new DownloaderAsyncTask(
        new Callback<String>() {
          @Override
          public void onSuccess(String content) {
            // A JSONException from the LegalStatus constructor goes to onError instead of
            // onSuccess.
            try {
              callback.onSuccess(new LegalStatus(content));
            } catch (JSONException e) {
              callback.onError(e);
            }
          }

          @Override
          public void onError(Exception e) {
            callback.onError(e);
          }
        }
    );
    downloaderAsyncTask.executeOnExecutor(
        AsyncTask.THREAD_POOL_EXECUTOR,
        new DownloaderAsyncTaskConfig(builder.build(), connectTimeout, readTimeout)
    );
  }

  public void cancel() {
    if (downloaderAsyncTask != null) {
      downloaderAsyncTask.cancel(true);
    }
  }
}
