/*
 * Robolectric tests for the legal-document service. Each test points the service at a local
 * DeliveryServer, or at a closed port, through the "ldsso.baseUrl" system property. It then starts
 * the service with the bundled documents, runs the started intent by hand and polls the main
 * looper until the Receiver has seen the broadcast the test waits for. Results are checked both
 * from what the Receiver recorded and from what PersistenceManager stored under APP. tearDown
 * stops any server and clears the property so no test inherits another's base URL.
 */
package com.ixtatia.ldsso;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtatia.ldsso.data.LegalInfoLanguage;
import com.ixtatia.ldsso.data.LegalInfoPackage;
import com.ixtatia.ldsso.data.LegalInfoPackageList;
import com.ixtatia.ldsso.data.LegalInfoType;
import com.ixtatia.ldsso.data.LocalLegalInfoPackage;
import com.ixtatia.ldsso.delivery.DeliveryServer;
import com.ixtatia.ldsso.downloader.Callback;
import com.ixtatia.ldsso.downloader.LegalInfoPackageDownloader;
import com.ixtatia.ldsso.manager.PersistenceManager;

import de.welvitor.car2share.AppTestSupport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LDSSOServiceTest {

    /**
     * Serves both as the path segment under the delivery root and as the persistence key;
     * LdssoScreensTest reuses it.
     */
    public static final String APP = "car2share";
    /**
     * Relative to the working directory; holds one file per APP, revision, type and language, e.g.
     * APP/1/TERMS_OF_USE/en.html.
     */
    static final Path DELIVERY = Paths.get("stubs/server/delivery");

    /**
     * Gives the revision test a writable copy of the delivery tree, since it adds revision 2.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that never call serve, which is why tearDown checks it.
     */
    private DeliveryServer server;

    /** The bundled documents as the React Native module names them. */
    public static List<LocalLegalInfoPackage> bundledPackages() {
        // One package per LegalInfoLanguage constant, each with seven asset paths.
        List<LocalLegalInfoPackage> packages = new ArrayList<>();
        for (LegalInfoLanguage language : LegalInfoLanguage.values()) {
            // The array is indexed by ordinal, so it assumes LegalInfoType has exactly seven
            // constants, and slot 0 to 6 follow their declaration order.
            String[] paths = new String[7];
            for (LegalInfoType type : LegalInfoType.values()) {
                // For a language whose short code is "en" and type LEGAL_NOTICE this gives
                // "html/en/legal_notice.html", the asset the no-server test compares against.
                paths[type.ordinal()] = "html/" + language.getShortCode() + "/" + type.name().toLowerCase() + ".html";
            }
            // Passes the paths positionally, so LocalLegalInfoPackage's parameter order must match
            // LegalInfoType's ordinal order.
            packages.add(new LocalLegalInfoPackage(language, paths[0], paths[1], paths[2], paths[3], paths[4], paths[5], paths[6]));
        }
        return packages;
    }

    /**
     * Keeps the last value of each notification; acceptanceRequired is a Boolean so null means no
     * update-check result arrived.
     */
    static class Receiver extends LDSSOServiceNotificationReceiver {
        Boolean acceptanceRequired;
        boolean hidden;
        LegalInfoPackageList fetched;

        Receiver() {
            // Registers at construction, so it must exist before the service starts or early
            // broadcasts are lost.
            super(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
            registerNotificationReceiver();
        }

        @Override public void onLegalInfoPackageListFetched(LegalInfoPackageList list) { fetched = list; }
        @Override public void onUpdateCheckCompleted(boolean required) { acceptanceRequired = required; }
        /**
         * A later show resets the flag, so hidden is true only if hide came last.
         */
        @Override public void onShowLoadingScreen() { hidden = false; }
        @Override public void onHideLoadingScreen() { hidden = true; }
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // Clearing it keeps the next test from reaching a stopped server's URL.
        System.clearProperty("ldsso.baseUrl");
    }

    private void serve(Path root) throws IOException {
        // Port 0 lets the server pick a free port; getBaseUrl then reports the chosen one for the
        // property.
        server = DeliveryServer.start(0, root);
        System.setProperty("ldsso.baseUrl", server.getBaseUrl());
    }

    /** Starts the service as the app does, runs the started intent as Android would, waits for done. */
    private Receiver run(Predicate<Receiver> done) throws InterruptedException {
        // Created before startService so no broadcast from the run is missed.
        Receiver receiver = new Receiver();
        LDSSOService.startService(app, APP, bundledPackages());
        // Under Robolectric startService only records the intent, so the test builds the service
        // from it and calls startCommand itself.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LDSSOService.class, intent).create().startCommand(0, 1);
        // Up to 1000 rounds of 10 ms, about ten seconds; idling each round delivers broadcasts
        // posted to the main looper while background work proceeds.
        for (int i = 0; i < 1000 && !done.test(receiver); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.test(receiver));
        // Unregistering keeps a later run in the same test from overwriting this receiver's
        // fields.
        receiver.unregisterNotificationReceiver();
        return receiver;
    }

    private LegalInfoPackageList stored() throws Exception {
        return new PersistenceManager(app).loadLegalInfoPackageList(APP);
    }

    private static String english(LegalInfoPackageList list, LegalInfoType type) {
        // Index 0 is taken as English; the stored list has GERMAN at index 1, following
        // LegalInfoLanguage order.
        return list.getLegalInfoPackageList().get(0).getLegalInfo(type).getHtmlContent();
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    public void firstRunWithServerStoresFetchedDocumentsAndRequiresAcceptance() throws Exception {
        serve(DELIVERY);
        // Waits for the fetched list; acceptance and the hidden loading screen are checked once it
        // has arrived.
        Receiver receiver = run(r -> r.fetched != null);
        assertTrue(receiver.acceptanceRequired);
        assertTrue(receiver.hidden);
        LegalInfoPackageList list = stored();
        // Revision 1 is the only revision under the served APP directory.
        assertEquals(1, list.getLegalStatus().getRevision());
        assertEquals(LegalInfoLanguage.GERMAN, list.getLegalInfoPackageList().get(1).getLegalInfoLanguage());
        assertEquals(read(DELIVERY.resolve(APP + "/1/TERMS_OF_USE/en.html")), english(list, LegalInfoType.TERMS_OF_USE));
    }

    @Test
    public void firstRunWithoutServerStoresBundledDocumentsAndRequiresAcceptance() throws Exception {
        // Binds a free loopback port and closes it when the block ends, so connecting to that port
        // is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("ldsso.baseUrl", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // No fetched broadcast comes without a server, so the run waits for the loading screen to
        // hide.
        Receiver receiver = run(r -> r.hidden);
        assertTrue(receiver.acceptanceRequired);
        assertNull(receiver.fetched);
        LegalInfoPackageList list = stored();
        // A revision of -1 marks a stored list built from the bundled assets.
        assertEquals(-1, list.getLegalStatus().getRevision());
        assertEquals(read(Paths.get("src/main/assets/html/en/legal_notice.html")), english(list, LegalInfoType.LEGAL_NOTICE));
    }

    @Test
    public void newerRevisionNeedingConsentBecomesCurrentOnTheNextRun() throws Exception {
        Path root = folder.getRoot().toPath();
        // Copies only APP's tree so revision 2 can be added later without touching the shared
        // stubs.
        copy(DELIVERY.resolve(APP), root.resolve(APP));
        serve(root);
        run(r -> r.fetched != null);
        LegalInfoPackageList accepted = stored();
        // Marks revision 1 accepted as a user would, then saves it back.
        accepted.getLegalStatus().setAccepted(true);
        new PersistenceManager(app).saveLegalInfoPackageList(APP, accepted);
        // Round-trips the list through a Parcel to check the accepted flag survives
        // writeParcelable and readParcelable.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(accepted, 0);
        parcel.setDataPosition(0);
        assertTrue(((LegalInfoPackageList) parcel.readParcelable(LegalInfoPackageList.class.getClassLoader())).getLegalStatus().isAccepted());

        // Duplicating revision 1 as revision 2 makes a newer revision available on the server.
        copy(root.resolve(APP + "/1"), root.resolve(APP + "/2"));
        Receiver later = run(r -> r.fetched != null);
        // The newer revision is fetched and reported, yet not stored, and the accepted revision 1
        // stays current, so no acceptance is asked yet.
        assertFalse(later.acceptanceRequired);
        assertEquals(2, later.fetched.getLegalStatus().getRevision());
        assertEquals(1, stored().getLegalStatus().getRevision());

        // On the following run revision 2 is stored and, being unaccepted, requires acceptance.
        Receiver next = run(r -> r.hidden);
        assertTrue(next.acceptanceRequired);
        assertEquals(2, stored().getLegalStatus().getRevision());
    }

    @Test
    public void secondDownloadOnOneDownloaderKeepsEachLanguageApart() throws Exception {
        serve(DELIVERY);
        // The downloader gets the server URL with APP appended, the level that holds the
        // revisions.
        Uri base = Uri.parse(server.getBaseUrl()).buildUpon().appendPath(APP).build();
        LegalInfoPackageDownloader downloader = new LegalInfoPackageDownloader();
        List<LegalInfoPackage> english = new ArrayList<>(), german = new ArrayList<>();
        // Both downloads run on one downloader instance, the case the test name covers.
        downloader.download(LegalInfoLanguage.ENGLISH, base, 5000, 5000, collect(english));
        downloader.download(LegalInfoLanguage.GERMAN, base, 5000, 5000, collect(german));
        AppTestSupport.idleUntil(() -> !english.isEmpty() && !german.isEmpty());
        // After both arrived, waits and idles again so that any extra callback would land and fail
        // the size checks.
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, english.size());
        assertEquals(1, german.size());
        // German content must come from the de file and English from the en file, showing the two
        // downloads did not mix.
        assertEquals(read(DELIVERY.resolve(APP + "/1/TERMS_OF_USE/de.html")),
                german.get(0).getLegalInfo(LegalInfoType.TERMS_OF_USE).getHtmlContent());
        assertEquals(read(DELIVERY.resolve(APP + "/1/LEGAL_NOTICE/en.html")),
                english.get(0).getLegalInfo(LegalInfoType.LEGAL_NOTICE).getHtmlContent());
    }

    private static Callback<LegalInfoPackage> collect(List<LegalInfoPackage> packages) {
        return new Callback<LegalInfoPackage>() {
            @Override public void onSuccess(LegalInfoPackage legalInfoPackage) { packages.add(legalInfoPackage); }
            // Any download error fails the test through the thrown AssertionError.
            @Override public void onError(Exception e) { throw new AssertionError(e); }
        };
    }

    @Test
    public void unreadableBundledFileThrowsIllegalArgumentException() {
        List<LocalLegalInfoPackage> packages = bundledPackages();
        String m = "html/de/missing.html";
        // An extra package naming one missing asset for all seven types.
        packages.add(new LocalLegalInfoPackage(LegalInfoLanguage.GERMAN, m, m, m, m, m, m, m));
        assertThrows(IllegalArgumentException.class, () -> LDSSOService.startService(app, APP, packages));
        // The exception is thrown before any service intent is recorded.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static void copy(Path from, Path to) throws IOException {
        // Files.walk lists a directory before its contents, so each directory is created before
        // files are copied into it.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Relativizing the root gives an empty path, so the first copy creates the target
                // directory itself; the target must not already exist.
                Files.copy(path, to.resolve(from.relativize(path).toString()));
            }
        }
    }
}
