package com.ixtatia.ldsso.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixtatia.ldsso.R;
import com.ixtatia.ldsso.data.HtmlLink;
import com.ixtatia.ldsso.data.LegalInfo;
import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows INFORMATION_ABOUT with its links stripped and turns each of those links into a button
 * below the text.
 */
public class InformationAboutActivity extends BaseActivity implements View.OnClickListener {

  private static String EXTRA_ACTIVITY_TITLE = "ExtraActivityTitle";

  /**
   * Keys = android button ID (index), values = LegalInfoType Maps to check if a button should open
   * DetailActivity.
   */
  private HashMap<Integer, LegalInfoType> internalIdMap = new HashMap<>();
  /**
   * Same index keys as internalIdMap, for links without a LegalInfoType; each index is in exactly
   * one of the two maps.
   */
  private HashMap<Integer, HtmlLink> externalIdMap = new HashMap<>();

  /**
   * Helper starting this activity with the given parameters.
   *
   * @param context           of the calling activity which needs to be left
   * @param appIdentifier     for storing the data in the local app storage
   * @param legalInfoLanguage that should be used
   * @param activityTitle     to set as title bar text
   */
  public static void startActivity(
      Context context, String appIdentifier,
      LegalInfoLanguage legalInfoLanguage, String activityTitle) {
    Intent i = new Intent(context, InformationAboutActivity.class);
    i.putExtra(EXTRA_APP_IDENTIFIER, appIdentifier);
    i.putExtra(EXTRA_LEGAL_INFO_LANGUAGE, legalInfoLanguage.name());
    i.putExtra(EXTRA_ACTIVITY_TITLE, activityTitle);
    context.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_overview);

    setTitleWithCorpoSFont(getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE));

    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.id_OverviewActivity_LinearLayout);

    /**
     * Set webview content
     */
    LegalInfo info = legalInfoPackage.getInformationAbout();

    // Links are removed from the WebView text because they are offered as buttons instead.
    String html = htmlGenerator.generateCSSLink("style.css")
        + htmlModifier.getHtmlWithoutLinks(info.getHtmlContent());

    html = htmlModifier.getHtmlWithViewportString(html, 320);
    html = htmlModifier.addHtmlAndBodyTags(html);

    WebView webView = (WebView) findViewById(R.id.id_OverviewActivity_WebView);
    webView.setBackgroundColor(Color.TRANSPARENT);

    webView.loadDataWithBaseURL(
        "file:///android_asset/", html, "text/html", "UTF-8", null
    );
    // Uses the unmodified content so the links can still be found.
    addButtonsForInternalLinks(linearLayout, info.getHtmlContent());
  }

  private void addButtonsForInternalLinks(LinearLayout linearLayout, String htmlContent) {
    for (Button b : getLinksAsButtons(htmlContent)) {
      styleButton(b);
      b.setOnClickListener(this);
      linearLayout.addView(b);
    }
  }

  /**
   * For each HTML Link found, a Button will be generated.
   */
  private ArrayList<Button> getLinksAsButtons(String htmlContent) {
    List<HtmlLink> htmlLinkList = htmlAnalyzer.getHtmlLinkList(htmlContent);
    ArrayList<Button> returnList = new ArrayList<>();

    // Cleared so indices from an earlier build cannot point to old links.
    this.internalIdMap.clear();
    this.externalIdMap.clear();

    int i = 0;
    for (HtmlLink link : htmlLinkList) {
      // Provider links get no button and use no index, so ids stay contiguous from 0.
      if (htmlAnalyzer.isProviderLink(link.getLink(), link.getLinkText())) {
        continue;
      }

      LegalInfoType legalInfoType = link.getLegalInfoType();
      if (legalInfoType != null) {
        this.internalIdMap.put(i, legalInfoType);
      } else {
        this.externalIdMap.put(i, link);
      }

      Button button = new Button(this);
      // The id doubles as the map key; i only grows for links that get a button, giving ids 0, 1,
      // 2 in link order.
      button.setId(i++);
      button.setText(link.getLinkText());

      returnList.add(button);
    }

    return returnList;
  }

  private LegalInfoType checkLegalInfoType(int id) {
    if (internalIdMap != null && internalIdMap.containsKey(id)) {
      return internalIdMap.get(id);
    }
    return null;
  }

  private HtmlLink checkHtmlLink(int id) {
    if (externalIdMap != null && externalIdMap.containsKey(id)) {
      return externalIdMap.get(id);
    }
    return null;
  }

  @Override
  public void onClick(View v) {
    LegalInfoType legalInfoType = checkLegalInfoType(v.getId());

    if (legalInfoType != null) {
      DetailActivity.startActivity(this, appIdentifier, legalInfoLanguage, legalInfoType);
    } else {
      HtmlLink htmlLink = checkHtmlLink(v.getId());
      if (htmlLink != null) {
        // Start an external browser.
        try {
          // Fails, for example, when no app handles the URL; the error message is shown as a toast
          // instead.
          Intent intentExternalLink = new Intent(Intent.ACTION_VIEW);
          intentExternalLink.setData(Uri.parse(htmlLink.getLink()));
          startActivity(intentExternalLink);
        } catch (Exception e) {
          // Maybe there is no available app for URL. We can't tell the difference, so just show a toast.
          Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  private void styleButton(Button button) {
    if (button != null) {
      button.setBackground(ContextCompat.getDrawable(this, R.drawable.overview_button));
      button.setTextColor(ContextCompat.getColorStateList(this, R.color.overview_button_font));
      try {
        // If the asset cannot be loaded the button keeps the theme font.
        button.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/corpos.otf"));
      } catch (Exception e) {
        // only use of default theme font, if the custom font is not available.
      }
      button.setGravity(Gravity.START | Gravity.LEFT);
      // Null shows the link text as written instead of the button's default transformation.
      button.setTransformationMethod(null);
    }
  }
}
