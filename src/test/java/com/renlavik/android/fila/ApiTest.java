/*
 * Tests the backend calls of Api against the GameServer that AppTestBase starts. It checks that
 * the remote config is saved and steers the next launch, and that each request reaches the server
 * with its answer parsed. It also checks that Api.async turns any unusable answer into code "-1",
 * how the server time is kept, what genBody adds, and that the Parcelable models read back what
 * they wrote. Calls finish on other threads, so each test collects the outcome in a Result and
 * polls with AppTestBase.await while the main looper runs.
 */
package com.renlavik.android.fila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlavik.android.fila.api.Api;
import com.renlavik.android.fila.api.Cloud;
import com.renlavik.android.fila.api.CloudBox;
import com.renlavik.android.fila.api.RedPacketInfoReq;
import com.renlavik.android.fila.model.DeviceAddReq;
import com.renlavik.android.fila.model.LevelInfo;
import com.renlavik.android.fila.model.RewardInfo;
import com.renlavik.android.fila.speedy.Speedy;
import com.tencent.mmkv.MMKV;

import io.paperdb.Paper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.base.core.api.http.model.BaseResponse;

import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.mock.Calls;

public class ApiTest extends AppTestBase {

    /** Keeps what a callback got. */
    static class Result<T> implements Speedy.ResultCallback<T> {
        /**
         * Both fields are volatile because the callback may run on a background thread while the
         * test thread polls them in await.
         */
        volatile T data;
        volatile Throwable error;

        @Override
        public void onSuccess(T t) {
            data = t;
        }

        @Override
        public void onError(Throwable t) {
            error = t;
        }

        /**
         * Returns as soon as either field is set, so a success that delivers null data is never
         * seen and fails the wait after await's 500 rounds of about 10 ms.
         */
        Result<T> await() throws InterruptedException {
            AppTestBase.await(() -> data != null || error != null);
            return this;
        }
    }

    /**
     * Runs the call through Api.async for cases that must fail and returns only the error, which
     * stays null if the call succeeds with data.
     */
    private static <T> Throwable error(Call<BaseResponse<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        Api.async(call, result);
        return result.await().error;
    }

    /**
     * Builds an answer by hand, so a test can feed Api.async an exact code, time and data without
     * asking the server.
     */
    private static BaseResponse<Object> answer(int code, int time, Object data) {
        BaseResponse<Object> response = new BaseResponse<>();
        response.code = code;
        response.time = time;
        response.data = data;
        return response;
    }

    @Test
    public void cloudIsSavedAndSteersTheNextLaunch() throws Exception {
        // After the fetch that startup began, the config is expected both as a Cloud object in
        // Paper under "cloud" and as single ints in MMKV.
        awaitCloud();
        Cloud saved = Paper.book().read("cloud", null);
        assertEquals(1, saved.ad_splash);
        assertEquals(1, MMKV.defaultMMKV().getInt("ad_splash", -1));
        assertEquals(1, MMKV.defaultMMKV().getInt("policy_dialog", -1));

        // The server reads cloudFile on each request, so editing it changes the next answer. The
        // finally block writes the old text back so later tests in the same JVM get policy_dialog
        // 1 again.
        String config = new String(Files.readAllBytes(cloudFile.toPath()), StandardCharsets.UTF_8);
        try {
            // The replace only matches the exact text with one space after the colon; if the file
            // differs, nothing changes and the wait below fails.
            Files.write(cloudFile.toPath(), config.replace("\"policy_dialog\": 1", "\"policy_dialog\": 0").getBytes(StandardCharsets.UTF_8));
            App.get().fetchCloud();
            // A second fetchCloud must overwrite what was saved, and MMKV reaching 0 shows the new
            // answer was applied.
            await(() -> MMKV.defaultMMKV().getInt("policy_dialog", -1) == 0);
            assertEquals(0, Paper.book().read("cloud", new Cloud()).policy_dialog);
        } finally {
            Files.write(cloudFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        // With policy_dialog 0 now saved, a fresh GameActivity is expected to hide its splash
        // without any privacy dialog once its permission request is refused.
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)).setup().get();
        refusePermissions(game);
        await(() -> game.mSplashView.getVisibility() == View.GONE);
        assertNull(game.dialog);
    }

    @Test
    public void backendCallsGetParsedAnswers() throws Exception {
        // This device id is what the server should record and what each request body should carry.
        String device = App.get().getNormalInfo()._device_id;
        Result<Object> added = new Result<>();
        Api.deviceAdd(new DeviceAddReq(), added);
        // server.devices lists the ids the server received, so this shows the request body reached
        // it, not only that a reply came back.
        assertTrue(added.await().data != null && server.devices.contains(device));

        RewardInfo reward = new RewardInfo();
        reward.ad_id = "7";
        reward.ad_type = "reward_video";
        Result<Object> rewarded = new Result<>();
        Api.reportAdd(reward, rewarded);
        rewarded.await();
        // The newest reward on the server is the one just sent; its "_info" object was added by
        // genBody, since RewardInfo has no such field.
        JsonObject sent = server.rewards.get(server.rewards.size() - 1);
        assertEquals("7", sent.get("ad_id").getAsString());
        assertEquals(device, sent.getAsJsonObject("_info").get("device_id").getAsString());

        // Both packet calls answer with a wrapper whose values of 1 come from the server's
        // answers.
        Result<RedPacketInfoReq> packet = new Result<>();
        Api.addPacket(packet);
        assertEquals(1, packet.await().data.wrapper.redpacket);
        assertEquals(1, packet.data.wrapper.reward);
        Result<RedPacketInfoReq> info = new Result<>();
        Api.redPacketInfo(info);
        assertEquals(1, info.await().data.wrapper.redpacket);

        LevelInfo level = new LevelInfo();
        level.level = 3;
        Result<Object> levelled = new Result<>();
        Api.reportLevel(level, levelled);
        levelled.await();
        assertEquals(3, server.levels.get(server.levels.size() - 1).get("level").getAsInt());
    }

    /**
     * A transport IOException reaches the callback unchanged. An HTTP 500, a null body, code 1,
     * and code 0 with null data all fail with CodeThrowable "-1". Only the last answer carries a
     * time, and it sets mServerTime even though the call still fails for lack of data; time 0 left
     * it at -1.
     */
    @Test
    public void asyncReportsMinusOneForAnyAnswerItCannotUse() throws Exception {
        awaitCloud();
        // mServerTime is static and shared between tests, so it is reset to -1 (no time held)
        // before setServerTime's effect is observed.
        Api.mServerTime = -1;
        IOException offline = new IOException("offline");
        assertSame(offline, error(Calls.<BaseResponse<Object>>failure(offline)));
        Throwable[] errors = {
                error(Calls.response(Response.<BaseResponse<Object>>error(500, ResponseBody.create(null, "")))),
                error(Calls.response((BaseResponse<Object>) null)),
                error(Calls.response(answer(1, 0, new Object()))),
                error(Calls.response(answer(0, 0, null))),
        };
        for (Throwable e : errors) {
            assertEquals("-1", ((Speedy.CodeThrowable) e).code);
        }
        assertEquals(-1, Api.mServerTime);
        assertEquals("-1", ((Speedy.CodeThrowable) error(Calls.response(answer(0, 1_800_000_000, null)))).code);
        assertEquals(1_800_000_000, Api.mServerTime);
    }

    /**
     * With no time held, getRealTime gives the device clock in seconds, within 1. Then 1_000_000
     * is not taken, 2_000_000_000 is, and 1_900_000_000 is ignored because a time is already held.
     * getRealTime then reports the taken value, as only a moment has passed.
     */
    @Test
    public void serverTimeIsTakenOnceAndRunsOnWithTheClock() throws Exception {
        awaitCloud();
        Api.mServerTime = -1;
        assertEquals(System.currentTimeMillis() / 1000, Api.getRealTime(), 1);
        Api.setServerTime(1_000_000);
        assertEquals(-1, Api.mServerTime);
        Api.setServerTime(2_000_000_000);
        Api.setServerTime(1_900_000_000);
        assertEquals(2_000_000_000, Api.getRealTime(), 1);
    }

    /**
     * genBody adds to the object's own fields an "_info" object with the device id and key "tt",
     * plus app_name and app_id. With normalInfo null only the object's JSON remains, here
     * {"level":3}.
     */
    @Test
    public void genBodyAddsDeviceAndAppOnlyWithNormalInfo() throws Exception {
        LevelInfo level = new LevelInfo();
        level.level = 3;
        JsonObject body = new Gson().fromJson(read(Api.genBody(level)), JsonObject.class);
        assertEquals(3, body.get("level").getAsInt());
        assertEquals(App.get().getNormalInfo()._device_id, body.getAsJsonObject("_info").get("device_id").getAsString());
        assertEquals("tt", body.getAsJsonObject("_info").get("key").getAsString());
        assertEquals("meng", body.get("app_name").getAsString());
        assertEquals(1, body.get("app_id").getAsInt());

        App.get().normalInfo = null;
        assertEquals("{\"level\":3}", read(Api.genBody(level)));
    }

    /**
     * Writes the body into an okio Buffer to read back the exact JSON text that would be sent.
     */
    private static String read(okhttp3.RequestBody body) throws IOException {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    /**
     * Each model is written to a Parcel and read back with its CREATOR. Cloud is compared by
     * toString and the wrappers by their Gson JSON, where "{}" covers a CloudBox whose nested data
     * Gson leaves null.
     */
    @Test
    public void parcelablesReadBackWhatTheyWrote() {
        Gson gson = new Gson();
        Cloud cloud = gson.fromJson("{\"ad_open\":1,\"ad_splash\":0,\"ad_feed_gap\":7,\"policy_dialog\":0,\"red_packet_ratio\":9}", Cloud.class);
        assertEquals(cloud.toString(), roundTrip(cloud, Cloud.CREATOR).toString());
        for (String json : new String[]{"{\"data\":{\"ad\":{\"ad_splash\":0,\"red_packet\":0}}}", "{}"}) {
            CloudBox box = gson.fromJson(json, CloudBox.class);
            assertEquals(gson.toJson(box), gson.toJson(roundTrip(box, CloudBox.CREATOR)));
        }
        RedPacketInfoReq packets = gson.fromJson("{\"data\":{\"redpacket\":2,\"reward\":3}}", RedPacketInfoReq.class);
        assertEquals(gson.toJson(packets), gson.toJson(roundTrip(packets, RedPacketInfoReq.CREATOR)));
    }

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // writeToParcel leaves the position at the end, so it must be rewound to 0 before
        // createFromParcel can read anything.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }
}
