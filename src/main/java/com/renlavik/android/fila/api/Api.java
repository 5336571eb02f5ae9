/*
 * Client-side wrapper for the game's HTTP endpoints: each public request method wraps its payload
 * with genBody and hands the Retrofit call to async. async unpacks the BaseResponse envelope and
 * reports data or an error through the callback on App's executor. Responses also feed
 * setServerTime, and genBody stamps each body with getRealTime, so request timestamps follow the
 * first server time seen rather than the device clock alone.
 */
package com.renlavik.android.fila.api;

import android.util.Log;

import net.base.core.api.http.model.BaseResponse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlavik.android.fila.App;
import com.renlavik.android.fila.model.DeviceAddReq;
import com.renlavik.android.fila.model.LevelInfo;
import com.renlavik.android.fila.model.RewardInfo;
import com.renlavik.android.fila.speedy.Speedy;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class Api {

    /**
     * Built once, when the class is first loaded, from the Speedy factory; every request method
     * shares it.
     */
    public static final ApiReq apiReq;
    /**
     * Local clock in seconds captured when mServerTime was set; both stay -1 until the first
     * accepted server time.
     */
    public static int mLocalTimeStart= -1;
    public static int mServerTime = -1;
    public static int APP_ID = 1;
    public static String APP_NAME = "meng";


    static{
        apiReq = Speedy.getInstance().create(ApiReq.class);
    }

    static public void addPacket(Speedy.ResultCallback<RedPacketInfoReq> callback) {
        async(apiReq.addPacket(genBody(new Empty())), callback);
    }

    public static <T> void async(Call<BaseResponse<T>> call, Speedy.ResultCallback<T> callback) {
        // Exactly one of onSuccess and onError reaches the callback: every rejected response path
        // below is routed through onFailure, which also posts to the executor.
        call.enqueue(new Callback<BaseResponse<T>>() {

            @Override
            public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
                App.get().appExecutors.execute(() -> callback.onError(t));
            }

            @Override
            public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
                if (response == null || !response.isSuccessful()) {
                    onFailure(null, new Speedy.CodeThrowable("-1"));
                    return;
                }

                BaseResponse<T> body = response.body();
                // A non-zero code in the envelope counts as failure even on HTTP success, reported
                // with the same "-1" code throwable.
                if (body == null || body.code != 0) {
                    onFailure(null, new Speedy.CodeThrowable("-1"));
                    return;
                }

                // The time is recorded before the data check, so even a response with null data
                // can set the server clock.
                if (body.time > 0) {
                    setServerTime(body.time);
                }

                if (body.data == null) {
                    onFailure(null, new Speedy.CodeThrowable("-1"));
                    return;
                }
                App.get().appExecutors.execute(() -> callback.onSuccess(body.data));
            }
        });
    }


    static public void cloud(Speedy.ResultCallback<CloudBox> callback) {
        async(apiReq.cloud(genBody(new Empty())), callback);
    }

    static public void deviceAdd(DeviceAddReq req, Speedy.ResultCallback<Object> callback) {
        async(apiReq.deviceAdd(genBody(req)), callback);
    }

    static public <T> RequestBody genBody(T object) {
        Gson gson = new Gson();
        NormalInfo info =  App.get().getNormalInfo();
        // Round-tripping through Gson turns any payload into a mutable JsonObject; an Empty
        // payload becomes {}.
        JsonObject jsonObject = gson.fromJson(gson.toJson(object), JsonObject.class);

        if (info != null) {
            List<String> args = new ArrayList<>();
            args.add("version_code");
            args.add(info._version_code + "");
            args.add("device_id");
            args.add(info._device_id);
            args.add("channel");
            args.add(info._channel);
            args.add("platform");
            args.add(info._platform + "");
            args.add("os_version");
            args.add(info._os_version);
            args.add("device_type");
            args.add(info._device_type);
            int time = getRealTime();
            args.add("time");
            args.add(time + "");
            args.add("data");
            args.add("hehe");

            // The list holds 16 entries at this point, so this check always takes the branch that
            // sets _key.
            if(args.size() < 2) {
                Log.e("xxx","array is NULL");
            } else {
                info._key = "tt";
            }

            info._time = time + "";
            // _info carries NormalInfo under its @SerializedName keys; without a NormalInfo the
            // body holds only the payload's own fields.
            jsonObject.add("_info", gson.toJsonTree(info));
            jsonObject.addProperty("app_name", APP_NAME);
            jsonObject.addProperty("app_id", APP_ID);
        }
        String json = jsonObject.toString();
        return RequestBody.create(MediaType.parse("application/json"), json);
    }

    public static int getRealTime() {
        if(mServerTime == -1)
            return (int)(System.currentTimeMillis()/1000);
        // Server time plus seconds elapsed locally since it was recorded; for example server
        // 5000000 recorded at local 4000000, read at local 4000030, gives 5000030.
        return mServerTime + (int)(System.currentTimeMillis()/1000) - mLocalTimeStart;
    }

    public static void setServerTime(int time) {
        // Only the first server time above 1000000 is kept; later ones are ignored, so elapsed
        // time is measured from a single anchor.
        if(mServerTime > 0) {
            return;
        }
        if(time <= 1000000) {
            return;
        }
        mServerTime = time;
        mLocalTimeStart = (int)(System.currentTimeMillis()/1000);
    }

    static public void redPacketInfo(Speedy.ResultCallback<RedPacketInfoReq> callback) {
        async(apiReq.redPacketInfo(genBody(new Empty())), callback);
    }

    static public void reportAdd(RewardInfo info, Speedy.ResultCallback<Object> callback) {
        async(apiReq.reportAdInfo(genBody(info)), callback);
    }

    static public void reportLevel(LevelInfo info, Speedy.ResultCallback <Object> callback) {
        async(apiReq.reportLevel(genBody(info)), callback);
    }

}
