// Run entry: plays the React Native host (bridge and JavaScript app) for the Ldsso module under
// Robolectric, against the LDSSO delivery-server replacement on 127.0.0.1.
package com.priledor.example;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.ixtatia.ldsso.LDSSOService;
import com.ixtatia.ldsso.delivery.DeliveryServer;
import com.ixtatia.ldsso.gui.TermsOfUseActivity;
import com.priledor.LdssoReactNativeModule;
import com.priledor.MainActivity;

import de.welvitor.car2share.R;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LdssoExample {

    public static void main(String[] a) {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        System.exit(junit.run(LdssoExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void runLdssoFromJavaScript() throws Exception {
        DeliveryServer server = DeliveryServer.start(0, Paths.get("stubs/server/delivery"));
        System.setProperty("ldsso.baseUrl", server.getBaseUrl());
        System.out.println("LDSSO delivery server: " + server.getBaseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Android installs the app signed; this certificate is not on MainActivity's list.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .signatures = new Signature[]{new Signature("308201020304")};
            MainActivity mainActivity = Robolectric.setupActivity(MainActivity.class);
            AlertDialog certificateDialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("MainActivity started; certificate check dialog: "
                    + (certificateDialog == null ? "none" : shadowOf(certificateDialog).getTitle()));

            // React Native: the context with the root activity current, and the registered module.
            ReactApplicationContext context = new ReactApplicationContext(app);
            context.onHostResume(mainActivity);
            LdssoReactNativeModule module = new LdssoReactNativeModule(context);
            List<Object> resolved = new ArrayList<>();

            // The test supplies this Promise itself, whereas React Native's bridge builds it from
            // the JavaScript call's resolve and reject callbacks.
            js(module, "initialize", "car2share", "de-DE", (Promise) value -> {
                System.out.println("initialize promise resolved: " + value);
                resolved.add(value);
            });
            Intent service = shadowOf(app).getNextStartedService();
            System.out.println("Android runs " + service.getComponent().getShortClassName());
            Robolectric.buildService(LDSSOService.class, service).create().startCommand(0, 1);

            ShadowActivity host = shadowOf(mainActivity);
            idleUntil(() -> host.peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult terms = host.getNextStartedActivityForResult();
            System.out.println("opened " + terms.intent.getComponent().getShortClassName() + " in "
                    + terms.intent.getStringExtra("ExtraLegalInfoLanguage") + ", buttons "
                    + terms.intent.getStringExtra("ExtraTouAcceptButtonText") + " / "
                    + terms.intent.getStringExtra("ExtraTouDenyButtonText") + ", warning "
                    + terms.intent.getStringExtra("ExtraWarningTitle"));
            System.out.println("promise resolved before the terms were accepted: " + !resolved.isEmpty());

            // Android starts the screen; the user reads to the end (Robolectric renders no web
            // content, so the scroll view's bottom callback stands for it) and accepts.
            TermsOfUseActivity termsActivity = Robolectric.buildActivity(TermsOfUseActivity.class, terms.intent).setup().get();
            termsActivity.onBottomReached();
            termsActivity.findViewById(R.id.id_TOUButtonsLayout_Button_Accept).performClick();
            ShadowActivity termsShadow = shadowOf(termsActivity);
            System.out.println("terms screen finished with " + (termsShadow.getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : termsShadow.getResultCode()));
            // ReactActivity passes the result on to the context's listeners.
            context.onActivityResult(mainActivity, terms.requestCode, termsShadow.getResultCode(), termsShadow.getResultIntent());
            assertEquals(List.of(true), resolved);

            js(module, "show");
            Intent overview = host.getNextStartedActivity();
            System.out.println("opened " + overview.getComponent().getShortClassName() + " titled \""
                    + overview.getStringExtra("ExtraActivityTitle") + "\" in " + overview.getStringExtra("ExtraLegalInfoLanguage"));
            assertTrue(overview.getComponent().getClassName().endsWith("InformationAboutActivity"));

            js(module, "destroy");
            System.out.println("destroyed: LDSSO notifications unregistered");
        } finally {
            server.stop();
            System.clearProperty("ldsso.baseUrl");
        }
    }

    /** Calls a @ReactMethod by name as the bridge does for a JavaScript call. */
    private static void js(Object module, String name, Object... args) throws Exception {
        StringBuilder call = new StringBuilder("JavaScript: Ldsso." + name + "(");
        for (Object arg : args) {
            call.append(call.charAt(call.length() - 1) == '(' ? "" : ", ").append(arg instanceof Promise ? "promise" : "\"" + arg + "\"");
        }
        System.out.println(call.append(")"));
        // Picks the first declared method with this name and annotation and passes the arguments
        // through unconverted; React Native's bridge instead converts each JavaScript value to the
        // parameter's Java type.
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                // Runs synchronously on the calling test thread, whereas React Native queues
                // module calls onto its native-modules thread.
                method.invoke(module, args);
                return;
            }
        }
        // Where JavaScript would get a TypeError for an undefined function, this throws
        // NoSuchMethodException.
        throw new NoSuchMethodException(name);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
