/*
 * Shared setup for the legal-info screens. onCreate builds the HTML helpers and a
 * PersistenceManager, then reads the app identifier and language from the launching intent. It
 * loads the stored package list and picks the package for that language. Subclasses call
 * super.onCreate first and then use the protected fields; setTitleWithCorpoSFont shows a title in
 * the corpos.otf typeface.
 */
package com.ixtatia.ldsso.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoPackage;
import com.ixtatia.ldsso.data.LegalInfoPackageList;
import com.ixtatia.ldsso.manager.PersistenceManager;
import com.ixtatia.ldsso.util.HtmlAnalyzer;
import com.ixtatia.ldsso.util.HtmlGenerator;
import com.ixtatia.ldsso.util.HtmlModifier;
import com.ixtatia.ldsso.util.TypefaceSpan;

import java.io.IOException;

public class BaseActivity extends AppCompatActivity {

  /**
   * Keys written by the subclasses' startActivity helpers and read back in extractIntentExtras;
   * both sides must use the same string.
   */
  protected static String EXTRA_APP_IDENTIFIER = "ExtraAppIdentifier";
  protected static String EXTRA_LEGAL_INFO_LANGUAGE = "ExtraLegalInfoLanguage";

  protected PersistenceManager persistenceManager;
  protected String appIdentifier;
  protected LegalInfoPackageList legalInfoPackageList;
  protected LegalInfoLanguage legalInfoLanguage;
  /**
   * Stays null when no stored package has the requested language.
   */
  protected LegalInfoPackage legalInfoPackage;

  protected HtmlGenerator htmlGenerator;
  protected HtmlAnalyzer htmlAnalyzer;
  protected HtmlModifier htmlModifier;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Order matters: extractIntentExtras uses persistenceManager, which is created here first.
    initializeMemberVariables();
    extractIntentExtras(getIntent());
  }

  private void initializeMemberVariables() {
    htmlGenerator = new HtmlGenerator();
    htmlAnalyzer = new HtmlAnalyzer();
    htmlModifier = new HtmlModifier(htmlAnalyzer);
    persistenceManager = new PersistenceManager(BaseActivity.this);
  }

  private void extractIntentExtras(Intent intent) {
    appIdentifier = intent.getStringExtra(EXTRA_APP_IDENTIFIER);
    // Enum.valueOf throws if the extra is missing (null) or is not a constant name.
    legalInfoLanguage = LegalInfoLanguage.valueOf(intent.getStringExtra(EXTRA_LEGAL_INFO_LANGUAGE));
    // Get LegalInfoPackage by language
    try {
      legalInfoPackageList = persistenceManager.loadLegalInfoPackageList(appIdentifier);
      // The loop does not stop at a match, so with duplicates the last matching package wins.
      for (LegalInfoPackage legalInfoPackage : legalInfoPackageList.getLegalInfoPackageList()) {
        if (legalInfoPackage.getLegalInfoLanguage().equals(legalInfoLanguage)) {
          this.legalInfoPackage = legalInfoPackage;
        }
      }
    } catch (IOException | ClassNotFoundException e) {
      // A failed load ends onCreate with this exception, so no subclass screen opens without a
      // list.
      throw new IllegalStateException("No LegalInfoPackage available");
    }
  }

  protected void setTitleWithCorpoSFont(String title) {
    // Without an action bar the title is left unchanged.
    if (getSupportActionBar() != null) {
      SpannableString spannableString = new SpannableString(title);
      // The span covers the whole title, from 0 to its length.
      spannableString.setSpan(
          new TypefaceSpan(this, "corpos.otf"), 0, spannableString.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      getSupportActionBar().setTitle(spannableString);
    }
  }
}
