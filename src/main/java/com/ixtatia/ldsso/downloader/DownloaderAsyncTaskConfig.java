/*
 * Carries one download's uri and its connect and read timeouts, in milliseconds as
 * HttpURLConnection takes them; DownloaderAsyncTask reads the package-private fields directly.
 */
package com.ixtatia.ldsso.downloader;

import android.net.Uri;

/**
 * The address and timeouts of one download.
 */
public class DownloaderAsyncTaskConfig {

  final Uri uri;
  final int connectTimeout;
  final int readTimeout;

  public DownloaderAsyncTaskConfig(Uri uri, int connectTimeout, int readTimeout) {
    this.uri = uri;
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
  }
}
