package io.moderne.cli.http;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * Hands this JVM's HTTP client settings to the external tools it starts (npm, pip, Go, dotnet).
 */
public class HttpEnvironmentConfig {
    private HttpEnvironmentConfig() {
    }

    /**
     * Turns the standard networking system properties ({@code http.proxyHost}/{@code http.proxyPort},
     * {@code https.proxyHost}/{@code https.proxyPort}, {@code http.nonProxyHosts}) into the
     * {@code HTTP_PROXY}, {@code HTTPS_PROXY} and {@code NO_PROXY} variables that external tools read.
     * A property that is not set gives no variable.
     */
    public static Map<String, String> externalToolHttpClientConfigVars() {
        Map<String, String> env = new LinkedHashMap<>();
        String httpProxy = proxyUrl("http");
        if (httpProxy != null) {
            env.put("HTTP_PROXY", httpProxy);
        }
        String httpsProxy = proxyUrl("https");
        if (httpsProxy != null) {
            env.put("HTTPS_PROXY", httpsProxy);
        }
        String nonProxyHosts = System.getProperty("http.nonProxyHosts");
        if (nonProxyHosts != null && !nonProxyHosts.isEmpty()) {
            env.put("NO_PROXY", String.join(",", nonProxyHosts.split("\\|")));
        }
        return env;
    }

    /**
     * The proxy URL for {@code <protocol>.proxyHost} and {@code <protocol>.proxyPort}. The JVM reaches
     * either proxy over plain HTTP, so the URL is {@code http://} for both.
     */
    @Nullable
    private static String proxyUrl(String protocol) {
        String host = System.getProperty(protocol + ".proxyHost");
        if (host == null || host.isEmpty()) {
            return null;
        }
        String port = System.getProperty(protocol + ".proxyPort");
        return "http://" + host + (port == null || port.isEmpty() ? "" : ":" + port);
    }
}
