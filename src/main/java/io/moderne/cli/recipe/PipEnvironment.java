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
 * Converts a filtered list of {@link ArtifactStore.Pip} repositories into a pip
 * environment-variable map.
 * The first entry becomes {@code PIP_INDEX_URL}; remaining entries are joined into
 * {@code PIP_EXTRA_INDEX_URL} in their given order. Entries with {@code skipSsl=true}
 * contribute their host to {@code PIP_TRUSTED_HOST}.
 *
 * <ul>
 *   <li>{@code url} — registry URL for this pip index.</li>
 *   <li>{@code authorization} — a {@code Basic <base64(user:pass)>} value is embedded in the URL
 *       userinfo; {@code Bearer} and other scheme values are not embedded; a value with no scheme
 *       word is embedded as-is.</li>
 *   <li>{@code skipSsl} — maps to {@code PIP_TRUSTED_HOST}.</li>
 * </ul>
 */
public class PipEnvironment {
    private PipEnvironment() {
    }

    public static Map<String, String> toEnvironment(List<ArtifactStore.Pip> repos) {
        Map<String, String> env = new LinkedHashMap<>();
        if (repos.isEmpty()) {
            return env;
        }

        List<String> embeddedUrls = repos.stream()
                .map(PipEnvironment::embedAuthorization)
                .collect(Collectors.toList());

        env.put("PIP_INDEX_URL", embeddedUrls.get(0));
        if (embeddedUrls.size() > 1) {
            env.put("PIP_EXTRA_INDEX_URL", String.join(" ", embeddedUrls.subList(1, embeddedUrls.size())));
        }

        List<String> trustedHosts = new ArrayList<>();
        for (ArtifactStore.Pip repo : repos) {
            if (repo.isSkipSsl() && repo.getUrl().getHost() != null) {
                trustedHosts.add(repo.getUrl().getHost());
            }
        }
        if (!trustedHosts.isEmpty()) {
            env.put("PIP_TRUSTED_HOST", String.join(" ", trustedHosts));
        }
        return env;
    }

    /**
     * If the repo has an {@code authorization} value and the URL doesn't already carry userinfo,
     * splice the authorization into the URL so pip's in-URL HTTP Basic support picks it up.
     */
    private static String embedAuthorization(ArtifactStore.Pip repo) {
        URI url = repo.getUrl();
        String authorization = repo.getAuthorization();
        if (authorization == null || authorization.isEmpty() || url.getUserInfo() != null) {
            return url.toString();
        }
        String userInfo = toUrlUserInfo(authorization);
        if (userInfo == null) {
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
     * Decodes a Basic {@code Authorization} into a {@code user:password} userinfo string, or
     * returns null for token-style ({@code Bearer}) credentials that can't be expressed in a
     * URL userinfo. Uses a case-insensitive prefix check.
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
            return null;
        }
        // Neither Basic nor Bearer -- another scheme word is not userinfo, else pass through verbatim
        return authorization.contains(" ") ? null : authorization;
    }

    public static List<ArtifactStore.Pip> pipRepositories(@Nullable ArtifactStore store) {
        if (store == null) {
            return List.of();
        }
        return store.getRepositories().stream()
                .filter(ArtifactStore.Pip.class::isInstance)
                .map(ArtifactStore.Pip.class::cast)
                .collect(Collectors.toList());
    }
}
