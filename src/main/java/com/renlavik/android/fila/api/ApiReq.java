/*
 * Retrofit endpoint declarations: each method POSTs a prebuilt JSON body to a relative PHP path
 * and expects a BaseResponse envelope around the typed data that Api.async unwraps.
 */
package com.renlavik.android.fila.api;

import net.base.core.api.http.model.BaseResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiReq {

    String CLOUD = "cloud_meng.php";

    @POST(CLOUD)
    Call<BaseResponse<CloudBox>> cloud(@Body RequestBody body);

    String DEVICE_ADD = "device_add.php";

    @POST(DEVICE_ADD)
    Call<BaseResponse<Object>> deviceAdd(@Body RequestBody body);

    String REDPACKET_INFO = "redpacket.php";

    @POST(REDPACKET_INFO)
    Call<BaseResponse<RedPacketInfoReq>> redPacketInfo(@Body RequestBody body);

    String ADD_REDPACKET = "add_redpacket.php";

    /**
     * addPacket shares the RedPacketInfoReq response type with redPacketInfo.
     */
    @POST(ADD_REDPACKET)
    Call<BaseResponse<RedPacketInfoReq>> addPacket(@Body RequestBody body);

    String ADD_INFO = "reward_add.php";

    @POST(ADD_INFO)
    Call<BaseResponse<Object>> reportAdInfo(@Body RequestBody body);

    String REPORT_LEVEL = "level_add.php";

    @POST(REPORT_LEVEL)
    Call<BaseResponse<Object>> reportLevel(@Body RequestBody body);

}
