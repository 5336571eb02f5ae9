package lib.game.base.common.net.interceptor;

import java.io.IOException;

import lib.game.base.common.util.LogUtil;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the game library's common interceptor: logs each request and the code it got.
 */
public class CommonInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        LogUtil.d(request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
