package io.moderne.cli.http;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HttpEnvironmentConfigTest {

    @AfterEach
    void clearProxyProperties() {
        for (String property : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost",
                "https.proxyPort", "http.nonProxyHosts"}) {
            System.clearProperty(property);
        }
    }

    @Test
    void noProxyPropertiesGiveNoVariables() {
        clearProxyProperties();
        assertEquals(Map.of(), HttpEnvironmentConfig.externalToolHttpClientConfigVars());
    }

    @Test
    void proxyPropertiesBecomeProxyVariables() {
        System.setProperty("http.proxyHost", "proxy.example");
        System.setProperty("http.proxyPort", "3128");
        System.setProperty("https.proxyHost", "secure-proxy.example");
        System.setProperty("http.nonProxyHosts", "localhost|*.internal.example");

        assertEquals(Map.of(
                "HTTP_PROXY", "http://proxy.example:3128",
                "HTTPS_PROXY", "http://secure-proxy.example",
                "NO_PROXY", "localhost,*.internal.example"
        ), HttpEnvironmentConfig.externalToolHttpClientConfigVars());
    }
}
