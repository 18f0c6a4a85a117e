/*
 * Drives the SDK's standalone helpers under Robolectric, using the SDK's own manifest as the
 * app's. PermissionHelper must ask only for ungranted permissions and answer only its own request
 * code. ApkUtils reads a channel from a META-INF entry name of the installed APK and builds the
 * install intent. OKDNSMapper resolves names through local resolvers, and ManifestHelper reads
 * meta-data and lists activities, receivers and providers. Only the permission test uses the
 * answers list, which records PermissionInterface callbacks in the order they fire.
 */
package com.sy277.sdk;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import com.sy277.sdk.net.OKDNSMapper;
import com.sy277.sdk.pay.wechat.AppReceiverYQ;
import com.sy277.sdk.permission.PermissionHelper;
import com.sy277.sdk.permission.PermissionInterface;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.HomeWebActivity;
import com.sy277.sdk.utils.ApkUtils;
import com.sy277.sdk.utils.ManifestHelper;
import com.sy277.sdk.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The helpers as a game uses them, on this SDK's own manifest. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time and holds
     * "success" or "fail" in callback order.
     */
    private final List<String> answers = new ArrayList<>();

    /** A game's PermissionInterface asking for the permissions under the request code. */
    private PermissionHelper helper(Activity game, int code, String... permissions) {
        return new PermissionHelper(game, new PermissionInterface() {
            public String[] getPermissions() { return permissions; }
            public int getPermissionsRequestCode() { return code; }
            public void requestPermissionsSuccess() { answers.add("success"); }
            public void requestPermissionsFail() { answers.add("fail"); }
        });
    }

    @Test
    public void permissionHelperAsksForDeniedOnesAndAnswersItsOwnRequestCode() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Only PHONE is granted, so of CAMERA, PHONE and AUDIO just CAMERA and AUDIO are missing,
        // and they must be requested in their original order under code 77.
        shadowOf(game.getApplication()).grantPermissions(PHONE);
        PermissionHelper helper = helper(game, 77, CAMERA, PHONE, AUDIO);
        helper.requestPermissions();
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, AUDIO}, asked.requestedPermissions);
        assertEquals(77, asked.requestCode);
        // Asking alone fires no callback; success or fail waits for a result.
        assertTrue(answers.isEmpty());

        // Code 78 is not this helper's request, so it returns false and nothing is added to
        // answers.
        assertFalse(helper.requestPermissionsResult(78, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED}));
        // One denied entry is enough for fail, and both granted give success, leaving answers as
        // [fail, success].
        assertTrue(helper.requestPermissionsResult(77, new String[]{CAMERA, AUDIO}, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED}));
        assertTrue(helper.requestPermissionsResult(77, new String[]{CAMERA, AUDIO}, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED}));
        assertEquals(Arrays.asList("fail", "success"), answers);

        // PHONE was granted earlier on the same application, so nothing is missing here: no
        // request is made and success is reported at once, as a third entry.
        Activity granted = Robolectric.buildActivity(Activity.class).setup().get();
        helper(granted, 77, PHONE).requestPermissions();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertEquals(Arrays.asList("fail", "success", "success"), answers);
    }

    @Test
    public void channelComesFromTheMetaInfEntryOfTheInstalledApk() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "game.apk");
        // The entries are written empty because only their names matter; the channel is cut from
        // an entry name.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[]{"AndroidManifest.xml", "META-INF/MANIFEST.MF", "META-INF/sy277channel_tg1024", "classes.dex"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }
        // getChannelFromApk finds the installed APK through sourceDir, so pointing it at the zip
        // above makes that zip the one read.
        app.getApplicationInfo().sourceDir = apk.getPath();
        // The entry sy277channel_tg1024 matches the prefix and leaves tg1024; with a prefix that
        // matches no entry, the result is an empty string, not null.
        assertEquals("tg1024", ApkUtils.getChannelFromApk(app, "sy277channel_"));
        assertEquals("", ApkUtils.getChannelFromApk(app, "otherchannel_"));
    }

    @Test
    public void getIpGivesTheFirstPublicIpv4OrTheDomain() {
        // names come from src/test/resources/hosts; OKDNS's own resolvers point at a closed local port
        SdkTestBase.useLocalResolvers();
        // A name with a public IPv4 in the hosts file yields that address; a name with no public
        // IPv4 and a name that is not listed both return the domain unchanged.
        assertEquals("203.0.113.7", OKDNSMapper.getIp("public.okdns.test"));
        assertEquals("private.okdns.test", OKDNSMapper.getIp("private.okdns.test"));
        assertEquals("unknown.okdns.test", OKDNSMapper.getIp("unknown.okdns.test"));
    }

    @Test
    public void manifestHelperReadsThisSdksManifest() {
        Application app = RuntimeEnvironment.getApplication();
        ManifestHelper manifest = new ManifestHelper(app);
        assertEquals("v9.0", manifest.getMetaDataFromApplicationManifest("sdk_version_name"));
        List<String> activities = new ArrayList<>();
        for (ActivityInfo info : manifest.getManifestActivities()) activities.add(info.name);
        // containsAll lets the manifest declare other activities as well; the list is the failure
        // message.
        assertTrue(activities.toString(), activities.containsAll(Arrays.asList(H5WebActivity.class.getName(),
                ExitWebActivity.class.getName(), HomeWebActivity.class.getName(), PermissionUtils.PermissionActivity.class.getName())));
        // Receivers and providers are checked by position, so the first one declared must be
        // AppReceiverYQ and FileProvider.
        assertEquals(AppReceiverYQ.class.getName(), manifest.getManifestReceivers().get(0).name);
        ProviderInfo provider = manifest.getManifestProviders().get(0);
        assertEquals(FileProvider.class.getName(), provider.name);

        // the declared provider is the one whose content uri ApkUtils.install hands the installer
        ApkUtils.install(app, new File(app.getCacheDir(), "update.apk"));
        // The installer receives a content uri under the declared provider's authority, together
        // with the read-uri grant it needs to open the file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(provider.authority, install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
