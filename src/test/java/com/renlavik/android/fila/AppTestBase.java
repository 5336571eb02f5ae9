package com.renlavik.android.fila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import backend.GameServer;

import com.tencent.mmkv.MMKV;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the stand-in backend once per JVM, on a copy of its data file, and points the app at it
 * before Robolectric creates App from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static GameServer server;
    protected static File cloudFile;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (server == null) {
            cloudFile = File.createTempFile("cloud", ".json");
            Files.copy(Paths.get(GameServer.CLOUD_FILE), cloudFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            server = new GameServer(0, cloudFile);
            System.setProperty("speedy.baseUrl", server.baseUrl());
        }
    }

    /** The MAIN/LAUNCHER intent of the app, as a launcher gets it. */
    protected static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Waits for the remote config that App.onCreate fetched to reach MMKV. */
    protected static void awaitCloud() throws InterruptedException {
        await(() -> MMKV.defaultMMKV().getInt("policy_dialog", -1) != -1);
    }

    /**
     * Collects the counts of the launcher badge broadcasts that the app sends from now on, as a
     * launcher that takes them would.
     */
    protected static List<Integer> badgeCounts() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.resolvePackageName = App.get().getPackageName();
        shadowOf(App.get().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        List<Integer> counts = new CopyOnWriteArrayList<>();
        App.get().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"), Context.RECEIVER_EXPORTED);
        return counts;
    }

    /**
     * Plays the user's part in the permission request that the activity started with
     * AndPermission: opens its bridge screen, which asks the platform, refuses everything, and
     * returns what it asked for.
     */
    protected static String[] refusePermissions(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BridgeActivity.class.getName(), started[0].getComponent().getClassName());
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, started[0]).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
        shadowOf(bridge).getNextStartedActivity(); // the platform's permission screen
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        bridge.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        shadowOf(Looper.getMainLooper()).idle();
        return request.requestedPermissions;
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
