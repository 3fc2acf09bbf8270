/*
 * Tests the config package download and the queue against a local HttpServer. The server answers
 * each request path from the files map, or with 404 when the path is absent. The parameter ds
 * points the app at a package URL and dv gives its version. Downloads run on a background queue,
 * so tests poll for the written files with waitFor. ConfigReader parsing and FileCache naming are
 * checked without the server.
 */
package com.veltalin.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.veltalin.libs.core.AdManager;
import com.veltalin.libs.core.AdTask;
import com.veltalin.libs.core.FunctionService;
import com.veltalin.libs.model.AppInfo;
import com.veltalin.libs.model.ConfigReader;
import com.veltalin.libs.util.FileCache;
import com.veltalin.marblast.Harness;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ConfigPackageTest {
    /**
     * Two apps: the first has a weight of 2, and the second is a direct download with its own
     * downloadUrl. PromoScreensTest reuses this list.
     */
    static final String APPS = "{\"apps\":[{\"packageName\":\"com.promo.one\",\"title\":\"Promo One\",\"description\":\"A free game\","
            + "\"iconUrl\":\"http://127.0.0.1/one_ic.png\",\"weight\":2},{\"packageName\":\"com.promo.two\",\"directDownload\":true,"
            + "\"downloadUrl\":\"http://127.0.0.1/two.apk\"}]}";

    @Rule
    public final AdsRule ads = new AdsRule();
    /**
     * Response bodies keyed by request path, filled by each test before the app asks for them.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which base reads after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no body, which is used for the 404 when the path is not in
            // files.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Polls up to 100 times at 50 ms each, about 5 s, for a background download to land.
     */
    static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(file + " downloaded", file.exists());
    }

    @Test
    public void aNewerConfigPackageIsDownloadedAndReadAsTheAppListAtTheNextStart() throws Exception {
        files.put("/cfg/v1/apps.json", APPS.getBytes("UTF-8"));
        files.put("/cfg/images/promo_fsport.png", new byte[] {1, 2, 3});
        // ds names the package under the v1 folder and dv gives version 2; the interstitial image
        // sits in the sibling images folder.
        AdsRule.params("{\"ds\":\"" + base + "/cfg/v1/apps.json\",\"dv\":\"2\","
                + "\"ad_interstitial\":{\"pname\":\"com.promo.one\",\"img\":\"" + base + "/cfg/images/promo_fsport.png\"}}");
        try (Harness h = new Harness()) {
            ApplicationListener app = (ApplicationListener) h.activity.getApplication();
            // imagesDir is expected to be the parent of the package's version folder plus /images,
            // so base/cfg/v1/apps.json gives base/cfg/images.
            assertEquals(base + "/cfg/images", AdConfig.imagesDir);
            File config = new File(app.getFilesDir(), AdConfig.configFileName);
            waitFor(config);
            waitFor(FileCache.toFile(base + "/cfg/images/promo_fsport.png"));
            assertEquals(APPS, new String(Files.readAllBytes(config.toPath()), "UTF-8"));
            // The local version may be set after the file is written, so it is polled too.
            for (int i = 0; i < 100 && !"2".equals(app.session.getLocalVersion()); i++) {
                Thread.sleep(50);
            }
            assertEquals("2", app.session.getLocalVersion());
            // The downloaded list is not read during the running start; the app list stays empty
            // until onCreate runs again.
            assertTrue(app.getAppList().isEmpty());

            app.onCreate();   // the next start
            assertEquals(2, app.getAppList().size());
            assertEquals("Promo One", ((AppInfo) app.getAppList().get(0)).title);
        }
    }

    @Test
    public void aZipPackageIsUnpackedAndAFailedDownloadIsNotTriedAgain() throws Exception {
        // readme.txt comes before apps.json in the zip, so the match below shows that the json
        // entry is the one taken.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("x".getBytes());
            out.putNextEntry(new ZipEntry("apps.json"));
            out.write(APPS.getBytes("UTF-8"));
        }
        files.put("/cfg/v3/apps.zip", zip.toByteArray());
        ApplicationListener app = (ApplicationListener) RuntimeEnvironment.getApplication();
        AdManager queue = app.getAdManager();
        String missing = base + "/img/missing.png";
        assertTrue(FunctionService.isUsable(missing));
        // The missing image answers 404, and the zip task carries version 3; start(null) then runs
        // the queue.
        queue.addTask(AdManager.createTask(missing));
        queue.addTask(AdManager.createTask(base + "/cfg/v3/apps.zip", "3"));
        app.getServiceHelper().start(null);
        File config = new File(app.getFilesDir(), AdConfig.configFileName);
        waitFor(config);
        assertEquals(APPS, new String(Files.readAllBytes(config.toPath()), "UTF-8"));
        // After the 404, the URL is no longer usable and has nothing cached; a non-http scheme is
        // not usable either.
        assertFalse("a failed download is not used again", FunctionService.isUsable(missing));
        assertNull(FileCache.getCached(FileCache.toFile(missing)));
        assertFalse(FunctionService.isUsable("ftp://127.0.0.1/x.png"));
    }

    @Test
    public void theQueueWaitsForTheLauncherAndStoresTheChannel() throws Exception {
        ApplicationListener app = (ApplicationListener) RuntimeEnvironment.getApplication();
        // A channel task queued before the start must stay unrun, so after 200 ms the channel is
        // still empty. After start, it is polled until it reads default.
        AdTask channel = new AdTask();
        channel.type = AdTask.TYPE_CHANNEL;
        AdSession.setChannelId("");
        app.getAdManager().addTask(channel);
        Thread.sleep(200);
        assertEquals("queued before the start", "", AdSession.getChannelId());
        app.getServiceHelper().start(null);
        for (int i = 0; i < 100 && AdSession.getChannelId().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("default", AdSession.getChannelId());
    }

    @Test
    public void theConfigReaderReadsTheAppsAndRejectsBrokenJson() throws Exception {
        // The second app gets a market URL built from its package name, and the first keeps its
        // weight of 2.0.
        ConfigReader reader = new ConfigReader(APPS);
        reader.parse();
        AppInfo two = (AppInfo) reader.getApps().get(1);
        assertTrue(two.directDownload);
        assertEquals("market://details?id=com.promo.two", two.marketUrl);
        assertEquals(2.0, ((AppInfo) reader.getApps().get(0)).weight, 0);
        assertNotNull(reader.getJson().getJSONArray("apps"));
        // AssertionError is not a JSONException, so it escapes the catch if parse accepts the
        // input. An app without a packageName and truncated json must both throw JSONException.
        try {
            new ConfigReader("{\"apps\":[{\"title\":\"no package\"}]}").parse();
            throw new AssertionError("an app without a package name");
        } catch (JSONException expected) {
        }
        try {
            new ConfigReader("{\"apps\":[").parse();
            throw new AssertionError("broken json");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void eachUrlHasItsOwnCacheFile() {
        // The same URL maps to the same file, and a different directory maps to a different file.
        // Each name ends with the URL's last path segment and sits directly under cacheDir.
        File a = FileCache.toFile("http://h/x/one_ic.png");
        assertEquals(a, FileCache.toFile("http://h/x/one_ic.png"));
        assertNotEquals(a, FileCache.toFile("http://h/y/one_ic.png"));
        assertTrue(a.getName().endsWith("one_ic.png"));
        assertEquals(FileCache.cacheDir, a.getParentFile());
    }
}
