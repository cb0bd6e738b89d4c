package io.moderne.cli.recipe;

import io.moderne.cli.config.ArtifactStore;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

/**
 * Converts a filtered list of {@link ArtifactStore.Npm} repositories into an environment-variable
 * map. The first unscoped entry sets the default registry and scoped entries get a
 * scope-specific override.
 *
 * <p>Also exposes {@link #npmRepositories(ArtifactStore)} which is used to filter the store to
 * only its {@code npm} repositories, in the shape consumed by {@link #toEnvironment}.
 */
public class NpmEnvironment {
    private NpmEnvironment() {
    }

    public static Map<String, String> toEnvironment(List<ArtifactStore.Npm> repos) {
        Map<String, String> env = new LinkedHashMap<>();
        if (repos.isEmpty()) {
            return env;
        }

        boolean defaultRegistrySet = false;
        boolean anySkipSsl = false;

        for (ArtifactStore.Npm repo : repos) {
            String url = repo.getUrl().toString();
            if (repo.getScope() != null) {
                env.put("npm_config_" + repo.getScope() + ":registry", url);
            } else if (!defaultRegistrySet) {
                env.put("npm_config_registry", url);
                defaultRegistrySet = true;
            }
            String authToken = stripBearerPrefix(repo.getAuthorization());
            if (authToken != null) {
                env.put("npm_config_" + authTokenKey(repo.getUrl()), authToken);
            }
            if (repo.isSkipSsl()) {
                anySkipSsl = true;
            }
        }

        if (anySkipSsl) {
            env.put("npm_config_strict-ssl", "false");
        }

        return env;
    }

    /**
     * Converts a repository URL into the npm config key for an auth token.
     * Example: {@code https://registry.example/npm/} becomes {@code //registry.example/npm/:_authToken}.
     */
    static String authTokenKey(URI url) {
        StringBuilder sb = new StringBuilder("//");
        sb.append(url.getHost());
        if (url.getPort() != -1) {
            sb.append(":").append(url.getPort());
        }
        String path = url.getPath();
        if (path == null || path.isEmpty()) {
            sb.append("/");
        } else {
            sb.append(path);
            if (!path.endsWith("/")) {
                sb.append("/");
            }
        }
        sb.append(":_authToken");
        return sb.toString();
    }

    /**
     * Strips a case-insensitive {@code Bearer } prefix from an authorization value; if the value
     * does not start with {@code Bearer }, the raw value is returned unchanged so callers can pass
     * pre-formatted values.
     */
    @Nullable
    static String stripBearerPrefix(@Nullable String authorization) {
        if (authorization == null || authorization.isEmpty()) {
            return null;
        }
        if (authorization.regionMatches(true, 0, "Bearer ", 0, "Bearer ".length())) {
            return authorization.substring("Bearer ".length()).trim();
        }
        return authorization;
    }

    /**
     * Filters {@code store} to its {@code npm} repositories, preserving their relative order.
     * Returns an empty list when {@code store} is {@code null} so callers can pass the result
     * straight into {@link #toEnvironment(List)}.
     */
    public static List<ArtifactStore.Npm> npmRepositories(@Nullable ArtifactStore store) {
        if (store == null) {
            return List.of();
        }
        return store.getRepositories().stream()
                .filter(ArtifactStore.Npm.class::isInstance)
                .map(ArtifactStore.Npm.class::cast)
                .collect(Collectors.toList());
    }
}
