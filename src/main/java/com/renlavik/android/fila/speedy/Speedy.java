package com.renlavik.android.fila.speedy;

import android.content.Context;

import lib.game.base.common.net.SpeedyConfig;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The HTTP client of the app: Retrofit over OkHttp, with the base URL and the interceptors of the
 * SpeedyConfig given to init, reading JSON with Gson.
 */
public class Speedy {

    private static final Speedy INSTANCE = new Speedy();

    private Retrofit retrofit;

    public static Speedy getInstance() {
        return INSTANCE;
    }

    public void init(Context context, SpeedyConfig config) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (config.interceptors != null) {
            for (Interceptor interceptor : config.interceptors) {
                client.addInterceptor(interceptor);
            }
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(config.baseUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public interface ResultCallback<T> {
        void onSuccess(T t);

        void onError(Throwable t);
    }

    /**
     * A failure reported by its code, such as "-1" for any answer that can't be used.
     */
    public static class CodeThrowable extends Throwable {
        public final String code;

        public CodeThrowable(String code) {
            super("code " + code);
            this.code = code;
        }
    }
}
