package io.moderne.cli.recipe;

import io.moderne.cli.config.ArtifactStore;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

/**
 * Converts an ordered list of {@link ArtifactStore.Go} entries into a Go environment-variable
 * map.
 *
 * <p>The list order is preserved verbatim into a comma-joined {@code GOPROXY} list.
 *
 * <ul>
 *   <li><b>Authorization</b> – the store's {@link ArtifactStore.Go#getAuthorization()} is embedded
 *       into each {@code GOPROXY} entry as URL userinfo, and {@code GOSUMDB=off} disables
 *       module-hash verification against the checksum database.</li>
 *   <li><b>skipSsl</b> – hosts of repositories with {@code skipSsl} set are listed under
 *       {@code GOINSECURE}.</li>
 * </ul>
 */
public class GoEnvironment {
    private GoEnvironment() {
    }

    public static Map<String, String> toEnvironment(List<ArtifactStore.Go> repos) {
        Map<String, String> env = new LinkedHashMap<>();
        if (repos.isEmpty()) {
            return env;
        }

        List<String> proxyUrls = repos.stream()
                .map(GoEnvironment::embedAuthorization)
                .collect(Collectors.toList());
        env.put("GOPROXY", String.join(",", proxyUrls));

        // Suppress module-hash verification (GOSUMDB=off) so modules served by a
        // private Go repository can be fetched without consulting a checksum database.
        env.put("GOSUMDB", "off");

        // Express skipSsl as GOINSECURE for the configured hosts.
        List<String> insecureHosts = new ArrayList<>();
        for (ArtifactStore.Go repo : repos) {
            if (repo.isSkipSsl() && repo.getUrl().getHost() != null) {
                insecureHosts.add(repo.getUrl().getHost());
            }
        }
        if (!insecureHosts.isEmpty()) {
            env.put("GOINSECURE", String.join(",", insecureHosts));
        }
        return env;
    }

    /**
     * Embeds the store's authorization into the repo URL's userinfo so Go presents it
     * when downloading modules through the proxy.
     * Any pre-existing userinfo takes precedence and is left untouched.
     */
    private static String embedAuthorization(ArtifactStore.Go repo) {
        URI url = repo.getUrl();
        String authorization = repo.getAuthorization();
        if (authorization == null || authorization.isEmpty() || url.getUserInfo() != null) {
            return url.toString();
        }
        String userInfo = toUrlUserInfo(authorization);
        if (userInfo == null) {
            // Token-style credential with no userinfo encoding — leave the URL as-is.
            return url.toString();
        }
        try {
            return new URI(url.getScheme(), userInfo, url.getHost(), url.getPort(),
                    url.getPath(), url.getQuery(), url.getFragment()).toString();
        } catch (URISyntaxException e) {
            return url.toString();
        }
    }

    /**
     * Decodes a Basic {@code Authorization} value into a {@code user:password} userinfo string, or
     * returns null for token-style ({@code Bearer}) or otherwise non-userinfo-representable values.
     */
    @Nullable
    static String toUrlUserInfo(String authorization) {
        if (authorization.regionMatches(true, 0, "Basic ", 0, "Basic ".length())) {
            String b64 = authorization.substring("Basic ".length()).trim();
            try {
                byte[] decoded = Base64.getDecoder().decode(b64);
                String userPass = new String(decoded, StandardCharsets.UTF_8);
                return userPass.contains(":") ? userPass : null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        if (authorization.regionMatches(true, 0, "Bearer ", 0, "Bearer ".length())) {
            // A bare token has no representation in a Go module proxy URL userinfo.
            return null;
        }
        // A value with another scheme word is not userinfo; any other value is used as-is.
        return authorization.contains(" ") ? null : authorization;
    }

    public static List<ArtifactStore.Go> goRepositories(@Nullable ArtifactStore store) {
        if (store == null) {
            return List.of();
        }
        return store.getRepositories().stream()
                .filter(ArtifactStore.Go.class::isInstance)
                .map(ArtifactStore.Go.class::cast)
                .collect(Collectors.toList());
    }
}
