/*
 * Checks each link clicked in a WebView for whether it names a legal document. Such links open
 * DetailActivity for the same app and language; other URLs go to whatever app handles ACTION_VIEW.
 */
package com.ixtatia.ldsso.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixtatia.ldsso.data.HtmlLink;
import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoType;

/**
 * Opens a link to a legal document in DetailActivity and any other link outside the app.
 */
public class AndroidWebViewClient extends WebViewClient {

  private Context context;
  private String appIdentifier;
  private LegalInfoLanguage legalInfoLanguage;

  public AndroidWebViewClient(Context context, String appIdentifier, LegalInfoLanguage legalInfoLanguage) {
    this.context = context;
    this.appIdentifier = appIdentifier;
    this.legalInfoLanguage = legalInfoLanguage;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // HtmlLink is built only to reuse its match on the last path segment, which ignores text and
    // tag, so null is passed for both.
    LegalInfoType legalInfoType = new HtmlLink(url, null, null).getLegalInfoType();
    if (legalInfoType != null) {
      DetailActivity.startActivity(context, appIdentifier, legalInfoLanguage, legalInfoType);
    } else {
      try {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      } catch (ActivityNotFoundException e) {
        // When no app can open the URL, the exception's message is shown instead.
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
      }
    }
    // Returns true in both branches, so the WebView itself never loads the clicked URL.
    return true;
  }
}
