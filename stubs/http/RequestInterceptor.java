package http;

import okhttp3.Interceptor;

/**
 * Stand-in for the HTTP library's request interceptor: an OkHttp interceptor.
 */
public interface RequestInterceptor extends Interceptor {
}
