/*
 * Tests of the React Native module against a DeliveryServer that serves the shared stubs. Each
 * test resumes a ReactApplicationContext with a plain Activity, giving the module a current
 * activity to start screens from. initialize mirrors the JavaScript call, then runs the
 * LDSSOService it started by hand; resolved collects every value the module passes to the
 * callback. Results of the terms screen are fed back through context.onActivityResult with the
 * request code the module used.
 */
package com.priledor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.ixtatia.ldsso.LDSSOService;
import com.ixtatia.ldsso.LDSSOServiceNotificationSender;
import com.ixtatia.ldsso.data.LegalInfoPackageList;
import com.ixtatia.ldsso.delivery.DeliveryServer;
import com.ixtatia.ldsso.gui.InformationAboutActivity;
import com.ixtatia.ldsso.gui.TermsOfUseActivity;
import com.ixtatia.ldsso.manager.PersistenceManager;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LdssoReactNativeModuleTest {

    private static final String APP = "car2share";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by all calls in a test, so it records each value passed to any initialize callback.
     */
    private final List<Object> resolved = new ArrayList<>();
    private ReactApplicationContext context;
    private Activity activity;
    private DeliveryServer server;

    @Before
    public void setUp() throws Exception {
        server = DeliveryServer.start(0, Paths.get("stubs/server/delivery"));
        System.setProperty("ldsso.baseUrl", server.getBaseUrl());
        activity = Robolectric.setupActivity(Activity.class);
        context = new ReactApplicationContext(app);
        // Makes the activity current, which the module needs in order to start screens.
        context.onHostResume(activity);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ldsso.baseUrl");
    }

    /** JavaScript's initialize, then the started LDSSOService run as Android would. */
    private LdssoReactNativeModule initialize(String locale) {
        LdssoReactNativeModule module = new LdssoReactNativeModule(context);
        // The callback is resolved::add, so every resolution lands in resolved.
        module.initialize(APP, locale, resolved::add);
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LDSSOService.class, service).create().startCommand(0, 1);
        return module;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, idling the main looper each time, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Calls a @ReactMethod by name as the bridge does, which reaches public methods only. */
    private static void call(Object module, String name) throws Exception {
        // getDeclaredMethod finds only no-argument methods declared on the module's own class, not
        // inherited ones.
        Method method = module.getClass().getDeclaredMethod(name);
        method.invoke(module);
    }

    @Test
    public void germanInitializeWithAcceptanceRequiredOpensTermsAndResolvesOnlyAfterOk() throws Exception {
        initialize("de-DE");
        ShadowActivity host = shadowOf(activity);
        // The terms screen is started only after the service reports its update check, hence the
        // wait.
        idleUntil(() -> host.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(TermsOfUseActivity.class.getName(), intent.getComponent().getClassName());
        // A "de-DE" locale selects German, and the warning and button texts are passed in German.
        assertEquals("GERMAN", intent.getStringExtra("ExtraLegalInfoLanguage"));
        assertEquals("Nutzungsbedingungen", intent.getStringExtra("ExtraWarningTitle"));
        assertEquals("Sie können diese App erst nutzen, nachdem Sie die Nutzungsbedingungen akzeptiert haben.",
                intent.getStringExtra("ExtraWarningText"));
        assertEquals("Verstanden", intent.getStringExtra("ExtraWarningAcceptButtonText"));
        assertEquals("Akzeptieren", intent.getStringExtra("ExtraTouAcceptButtonText"));
        assertEquals("Ablehnen", intent.getStringExtra("ExtraTouDenyButtonText"));

        // A cancelled result resolves nothing; only RESULT_OK resolves, once, with true.
        context.onActivityResult(activity, started.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(resolved.isEmpty());
        context.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null);
        assertEquals(List.of(true), resolved);
    }

    @Test
    public void initializeAfterAcceptanceResolvesAtOnce() throws Exception {
        // A first run stores the documents; its terms start is consumed and the module destroyed
        // so it no longer reacts to broadcasts.
        LdssoReactNativeModule first = initialize("en-US");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        shadowOf(activity).getNextStartedActivityForResult();
        call(first, "destroy");
        PersistenceManager persistenceManager = new PersistenceManager(app);
        LegalInfoPackageList stored = persistenceManager.loadLegalInfoPackageList(APP);
        // Marks the stored list accepted, as the terms screen would after acceptance.
        stored.getLegalStatus().setAccepted(true);
        persistenceManager.saveLegalInfoPackageList(APP, stored);

        initialize("en-US");
        // With acceptance on record the callback gets true and no terms screen is started.
        idleUntil(() -> !resolved.isEmpty());
        assertEquals(List.of(true), resolved);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void showOpensInformationAboutTitledInTheChosenLanguage() {
        // German chosen on an English device.
        LdssoReactNativeModule module = new LdssoReactNativeModule(context);
        // No service is run here; show opens the overview titled in the language chosen at
        // initialize.
        module.initialize(APP, "de-DE", resolved::add);
        module.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InformationAboutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Rechtliche Hinweise", intent.getStringExtra("ExtraActivityTitle"));
        assertEquals("GERMAN", intent.getStringExtra("ExtraLegalInfoLanguage"));
    }

    @Test
    public void destroyUnregistersAndASecondDestroyDoesNothing() throws Exception {
        LdssoReactNativeModule module = new LdssoReactNativeModule(context);
        module.initialize(APP, "en-US", resolved::add);
        call(module, "destroy");
        // A second destroy must complete without throwing.
        call(module, "destroy");
        // Sends an update-check broadcast directly; a module still registered would resolve and
        // make resolved non-empty.
        new LDSSOServiceNotificationSender(LocalBroadcastManager.getInstance(app)).notifyUpdateCheckCompleted(false);
        shadowOf(getMainLooper()).idle();
        assertTrue(resolved.isEmpty());
    }
}
