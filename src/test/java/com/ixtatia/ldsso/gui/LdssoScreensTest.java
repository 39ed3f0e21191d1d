/*
 * Robolectric tests of the legal-document screens. setUp stores the bundled documents for APP
 * through PersistenceManager, so every screen has content without a service run, and builds a
 * plain host Activity. Each test starts a screen through its static starter on the host, then
 * started builds that screen from the intent the host recorded. The tests check the HTML handed to
 * the WebView, the generated buttons, link handling and the terms screen's accept and reject
 * paths, including what is persisted and the result code.
 */
package com.ixtatia.ldsso.gui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.ixtatia.ldsso.LDSSOServiceTest;
import com.ixtatia.ldsso.R;
import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoPackageList;
import com.ixtatia.ldsso.data.LegalInfoType;
import com.ixtatia.ldsso.data.LegalStatus;
import com.ixtatia.ldsso.manager.PersistenceManager;
import com.ixtatia.ldsso.util.AssetFileReader;
import com.ixtatia.ldsso.util.LegalInfoPackageReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LdssoScreensTest {

    private static final String APP = LDSSOServiceTest.APP;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // The bundled documents, stored as a first run without a server stores them.
        new PersistenceManager(app).saveLegalInfoPackageList(APP, new LegalInfoPackageList(new LegalStatus(),
                LegalInfoPackageReader.read(new AssetFileReader(app, "UTF-8"), LDSSOServiceTest.bundledPackages())));
        // setup drives the host to resumed, so the screens' static starters can start activities
        // from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends Activity> T started(Class<T> type) {
        // Consumes the host's next recorded intent, so it must be called once per screen started.
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static Button button(ViewGroup group, String text) {
        // Searches direct children only and matches the whole label exactly; a missing label fails
        // with its text.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void informationAboutButtonsOpenDocumentsAndOutsideLinks() {
        InformationAboutActivity.startActivity(host, APP, LegalInfoLanguage.ENGLISH, "About");
        InformationAboutActivity activity = started(InformationAboutActivity.class);
        LinearLayout layout = activity.findViewById(R.id.id_OverviewActivity_LinearLayout);
        // The text plus six document buttons and one outside link; mailto and tel stay in the text.
        assertEquals(8, layout.getChildCount());
        // Reads the HTML last passed to loadDataWithBaseURL: the type-name link is gone from the
        // text while the mailto link is kept.
        String html = shadowOf((WebView) activity.findViewById(R.id.id_OverviewActivity_WebView)).getLastLoadDataWithBaseURL().data;
        assertFalse(html.contains("TERMS_OF_USE"));
        assertTrue(html.contains("mailto:legal@example.org"));

        button(layout, "Terms of use").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The document type travels as its enum name in the "ExtraLegalInfoType" extra.
        assertEquals("TERMS_OF_USE", detail.getStringExtra("ExtraLegalInfoType"));

        button(layout, "Website").performClick();
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // An outside link becomes an ACTION_VIEW intent carrying the URL as its data.
        assertEquals("https://www.example.org/", outside.getDataString());
    }

    @Test
    public void detailShowsTheTitledDocumentAndHandlesItsLinks() {
        DetailActivity.startActivity(host, APP, LegalInfoLanguage.GERMAN, LegalInfoType.DATA_PROTECTION_NOTICE);
        DetailActivity activity = started(DetailActivity.class);
        // The title comes from the document type in the chosen language, here German.
        assertEquals("Datenschutzhinweise", activity.getSupportActionBar().getTitle().toString());
        WebView webView = activity.findViewById(R.id.id_DetailActivity_WebView);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The asset root as base URL lets the relative "style.css" link load the bundled
        // stylesheet.
        assertEquals("file:///android_asset/", loaded.baseUrl);
        assertTrue(loaded.data.contains("href=\"style.css\""));
        assertTrue(loaded.data.contains("Ihre E-Mail-Adresse"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link whose path is a type name opens another detail screen for that type; other URLs
        // go out as ACTION_VIEW.
        client.shouldOverrideUrlLoading(webView, "file:///android_asset/LEGAL_NOTICE");
        assertEquals("LEGAL_NOTICE", shadowOf(activity).getNextStartedActivity().getStringExtra("ExtraLegalInfoType"));
        client.shouldOverrideUrlLoading(webView, "https://www.example.org/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // Up navigation is shown, and the home menu item finishes the screen.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private TermsOfUseActivity termsOfUse() {
        // Request code 2, followed by the warning title, warning text, warning button label and
        // the accept and reject labels.
        TermsOfUseActivity.startActivityForResult(host, 2, APP, LegalInfoLanguage.ENGLISH,
                "Warning", "Please accept the terms.", "OK", "Accept", "Reject");
        return started(TermsOfUseActivity.class);
    }

    @Test
    public void termsAcceptedAtTheBottomAreStoredWithResultOk() throws Exception {
        TermsOfUseActivity activity = termsOfUse();
        Button accept = activity.findViewById(R.id.id_TOUButtonsLayout_Button_Accept);
        // The buttons show from the start, but accept stays disabled until the text has been
        // scrolled to its end.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llTouButtons).getVisibility());
        assertFalse(accept.isEnabled());

        // Robolectric renders no web content, so there is nothing to scroll: the scroll view gets the
        // callback that a scroll to the end of the text gives.
        ((BottomEventScrollView) activity.findViewById(R.id.id_DetailActivity_BottomEventScrollView)).onScrollChanged(0, 1, 0, 0);
        assertTrue(accept.isEnabled());

        // Accepting persists the accepted flag for APP, sets RESULT_OK and finishes.
        accept.performClick();
        assertTrue(new PersistenceManager(app).loadLegalInfoPackageList(APP).getLegalStatus().isAccepted());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectAndBackShowTheWarningWithoutResult() {
        TermsOfUseActivity activity = termsOfUse();
        activity.findViewById(R.id.id_TOUButtonsLayout_Button_Reject).performClick();
        // Rejecting shows the warning dialog with the text passed at start.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please accept the terms.", ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal posted by the button click run.
        shadowOf(getMainLooper()).idle();
        assertFalse(warning.isShowing());

        // Back opens a fresh warning instead of finishing, and the result stays RESULT_CANCELED.
        activity.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(warning, again);
        assertTrue(again.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
