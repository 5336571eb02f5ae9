package lib.game.base.common.net;

import java.util.List;

import okhttp3.Interceptor;

/**
 * Stand-in for the game library's HTTP settings: the server's base URL and the interceptors.
 */
public class SpeedyConfig {
    public String baseUrl;
    public List<Interceptor> interceptors;
}
