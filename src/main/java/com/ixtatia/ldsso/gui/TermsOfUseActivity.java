/*
 * Terms-of-use screen that must be answered. It reuses DetailActivity to show the TERMS_OF_USE
 * text, hides Up navigation and shows accept and reject buttons. Accepting marks the stored legal
 * status as accepted, saves the list and finishes with RESULT_OK. Rejecting or pressing back only
 * shows a warning dialog, so in this code the screen finishes only after a successful accept.
 * Scrolling to the end of the text restyles and enables both buttons. The caller gets the answer
 * through startActivityForResult with its own request code.
 */
package com.ixtatia.ldsso.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ixtatia.ldsso.R;
import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoType;

import java.io.IOException;

public class TermsOfUseActivity extends DetailActivity implements
    View.OnClickListener, BottomEventScrollView.BottomReachedListener {

  private BottomEventScrollView bottomEventScrollView;
  private Button acceptButton, rejectButton;

  /**
   * The three warning strings fill the dialog shown on reject or back; the two button strings
   * label accept and reject.
   */
  public static void startActivityForResult(
      Activity activity, int requestCode, String appIdentifier,
      LegalInfoLanguage legalInfoLanguage, String warningTitle, String warningText,
      String warningAcceptButtonText, String touAcceptButtonText, String touDenyButtonText) {

    Intent intent = new Intent(activity, TermsOfUseActivity.class);
    intent.putExtra(EXTRA_APP_IDENTIFIER, appIdentifier);
    intent.putExtra(EXTRA_LEGAL_INFO_LANGUAGE, legalInfoLanguage.name());
    // The type is fixed, so DetailActivity.onCreate always loads the terms-of-use text.
    intent.putExtra("ExtraLegalInfoType", LegalInfoType.TERMS_OF_USE.name());

    intent.putExtra("ExtraWarningTitle", warningTitle);
    intent.putExtra("ExtraWarningText", warningText);
    intent.putExtra("ExtraWarningAcceptButtonText", warningAcceptButtonText);

    intent.putExtra("ExtraTouAcceptButtonText", touAcceptButtonText);
    intent.putExtra("ExtraTouDenyButtonText", touDenyButtonText);

    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The parent sets the activity_detail layout, in which the scroll view and button layout below
    // are looked up.
    super.onCreate(savedInstanceState);

    // With Up hidden, DetailActivity's home-button finish cannot be reached from the action bar.
    changeActionBarHomeAsUpEnabled(false);

    bottomEventScrollView = (BottomEventScrollView) findViewById(
        R.id.id_DetailActivity_BottomEventScrollView);
    // Removed again in onDestroy, so the view keeps no reference to a destroyed activity.
    bottomEventScrollView.register(this);
    LinearLayout llTouButtons = (LinearLayout) findViewById(R.id.llTouButtons);
    llTouButtons.setVisibility(View.VISIBLE);
    rejectButton = (Button) findViewById(R.id.id_TOUButtonsLayout_Button_Reject);
    rejectButton.setText(getIntent().getStringExtra("ExtraTouDenyButtonText"));
    rejectButton.setOnClickListener(this);
    acceptButton = (Button) findViewById(R.id.id_TOUButtonsLayout_Button_Accept);
    acceptButton.setText(getIntent().getStringExtra("ExtraTouAcceptButtonText"));
    acceptButton.setOnClickListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (bottomEventScrollView != null) {
      bottomEventScrollView.unregister(this);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.id_TOUButtonsLayout_Button_Accept) {
      try {
        // The flag is set on the loaded list and saved; if saving throws, the flag is taken back, no
        // result is set and the activity stays open.
        legalInfoPackageList.getLegalStatus().setAccepted(true);
        persistenceManager.saveLegalInfoPackageList(appIdentifier, legalInfoPackageList);
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
      } catch (IOException e) {
        // Not accepted and can not be stored
        legalInfoPackageList.getLegalStatus().setAccepted(false);
      }
    } else if (v.getId() == R.id.id_TOUButtonsLayout_Button_Reject) {
      createAlertDialog();
    }
  }

  @Override
  public void onBackPressed() {
    // super is not called, so back never closes the screen.
    createAlertDialog();
  }

  @Override
  public void onBottomReached() {
    // Runs on every scroll event at the bottom; these setters just repeat with the same values.
    acceptButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_cyan));
    acceptButton.setTextColor(
        ContextCompat.getColorStateList(this, R.drawable.button_cyan_font));

    rejectButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_cyan));
    rejectButton.setTextColor(
        ContextCompat.getColorStateList(this, R.drawable.button_cyan_font));

    acceptButton.setEnabled(true);
    rejectButton.setEnabled(true);
  }

  private void createAlertDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getIntent().getStringExtra("ExtraWarningTitle"));
    builder.setMessage(getIntent().getStringExtra("ExtraWarningText"));
    // With a null listener the button only dismisses the dialog; the screen stays open.
    builder.setPositiveButton(getIntent().getStringExtra("ExtraWarningAcceptButtonText"), null);
    AlertDialog dialog = builder.create();
    // Neither back nor a touch outside closes it; only its button does.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private void changeActionBarHomeAsUpEnabled(boolean enabled) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(enabled);
    }
  }
}
