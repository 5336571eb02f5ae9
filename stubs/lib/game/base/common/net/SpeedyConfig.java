package lib.game.base.common.net;

import http.RequestInterceptor;

import java.util.List;

/**
 * Stand-in for the game library's HTTP settings: the server's base URL and the interceptors.
 */
public class SpeedyConfig {
    public String baseUrl;
    public List<RequestInterceptor> interceptors;
}
