/*
 * Shows one legal text of the loaded package in a WebView. onCreate reads the type from the intent
 * and sets a WebViewClient. It titles the screen with the link text that the INFORMATION_ABOUT
 * page uses for this type. It then builds the page from a stylesheet link, the text, a viewport
 * step and html/body tags, and loads it with the app's asset folder as base, so "style.css"
 * resolves there. TermsOfUseActivity extends this class and relies on this onCreate having set the
 * layout.
 */
package com.ixtatia.ldsso.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ixtatia.ldsso.R;
import com.ixtatia.ldsso.data.HtmlLink;
import com.ixtatia.ldsso.data.LegalInfo;
import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoType;

import java.util.List;

public class DetailActivity extends BaseActivity {

  protected LegalInfoType legalInfoType;

  /**
   * Helper starting this activity with the given parameters.
   *
   * @param context          of the calling activity
   * @param appIdentifier    for storing the data in the local app storage
   * @param legalInfoLanguage that should be used
   * @param legalInfoType    that should be used
   */
  public static void startActivity(
      Context context, String appIdentifier, LegalInfoLanguage legalInfoLanguage,
      LegalInfoType legalInfoType) {
    Intent intent = new Intent(context, DetailActivity.class);
    intent.putExtra(EXTRA_APP_IDENTIFIER, appIdentifier);
    intent.putExtra(EXTRA_LEGAL_INFO_LANGUAGE, legalInfoLanguage.name());
    // The same key is written by TermsOfUseActivity and read back in onCreate.
    intent.putExtra("ExtraLegalInfoType", legalInfoType.name());
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must run first: it fills legalInfoPackage and the HTML helpers used below.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detail);

    legalInfoType = LegalInfoType.valueOf(getIntent().getStringExtra("ExtraLegalInfoType"));

    WebView webView = (WebView) findViewById(R.id.id_DetailActivity_WebView);

    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setWebViewClient(
        new AndroidWebViewClient(this, appIdentifier, legalInfoPackage.getLegalInfoLanguage())
    );

    initializeUIByIntent(getIntent());

    LegalInfo legalInfo = legalInfoPackage.getLegalInfo(legalInfoType);
    // Order of steps: stylesheet link, then the text, then the viewport step, and the html/body
    // wrapping last.
    String htmlBody = htmlGenerator.generateCSSLink("style.css");
    htmlBody = htmlBody + legalInfo.getHtmlContent();
    htmlBody = htmlModifier.getHtmlWithViewportString(htmlBody, 320);

    htmlBody = htmlModifier.addHtmlAndBodyTags(htmlBody);

    webView
        .loadDataWithBaseURL(
            "file:///android_asset/", htmlBody, "text/html", "UTF-8", null
        );

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The Up arrow closes this screen.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void initializeUIByIntent(Intent intent) {
    // Without extras the title is left unchanged.
    if (intent != null && intent.getExtras() != null) {
      LegalInfo legalInfo = legalInfoPackage.getLegalInfo(LegalInfoType.INFORMATION_ABOUT);
      List<HtmlLink> htmlLinkList = htmlAnalyzer.getHtmlLinkList(legalInfo.getHtmlContent());
      // If several links point to this type, the last one sets the title; if none does, the
      // default title stays.
      for (HtmlLink link : htmlLinkList) {
        if (link.getLegalInfoType() == legalInfoType) {
          setTitleWithCorpoSFont(link.getLinkText());
        }
      }
    }
  }
}
