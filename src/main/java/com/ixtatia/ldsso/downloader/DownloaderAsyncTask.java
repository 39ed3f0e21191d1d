/*
 * doInBackground opens the connection with the config's timeouts, turns any status outside 200–299
 * into an IOException and reads the whole body as UTF-8. Any exception is kept in a field and the
 * result is null. onPostExecute then runs on the main thread and reports either that error or the
 * body through the callback.
 */
package com.ixtatia.ldsso.downloader;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs one uri in the background and hands the body, or the error, to its callback on the main
 * thread. An answer other than 2xx is an error.
 */
public class DownloaderAsyncTask extends AsyncTask<DownloaderAsyncTaskConfig, Void, String> {

  private Callback<String> callback;
  private Exception error;

  public DownloaderAsyncTask(Callback<String> callback) {
    this.callback = callback;
  }

  @Override
  protected String doInBackground(DownloaderAsyncTaskConfig... configs) {
    DownloaderAsyncTaskConfig config = configs[0];
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(config.uri.toString()).openConnection();
      connection.setConnectTimeout(config.connectTimeout);
      connection.setReadTimeout(config.readTimeout);
      int responseCode = connection.getResponseCode();
      // For example, a 404 or a 304 is thrown here and reaches the callback as an error carrying
      // the code and the uri.
      if (responseCode < 200 || responseCode > 299) {
        throw new IOException("HTTP " + responseCode + " for " + config.uri);
      }
      try (InputStream in = connection.getInputStream()) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, n);
        }
        // Decoding once, after all chunks are read, keeps a multi-byte character that is split
        // across two reads intact.
        return out.toString("UTF-8");
      }
    } catch (Exception e) {
      error = e;
      return null;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  @Override
  protected void onPostExecute(String content) {
    if (error != null) {
      callback.onError(error);
    } else {
      callback.onSuccess(content);
    }
  }
}
