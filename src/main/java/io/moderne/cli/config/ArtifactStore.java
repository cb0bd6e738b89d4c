package io.moderne.cli.config;

import java.net.URI;
import java.util.List;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * The artifact repositories the caller has configured, in their configured order. Each
 * ecosystem's environment takes the repositories of its own kind from {@link #getRepositories()}.
 */
@Value
public class ArtifactStore {
    List<Repository> repositories;

    /** A repository of any kind. */
    public interface Repository {
        URI getUrl();
    }

    @Value
    public static class Npm implements Repository {
        URI url;

        /** An npm scope such as {@code @acme}, or null for a default registry. */
        @Nullable
        String scope;

        /** An HTTP {@code Authorization} value, such as {@code Bearer <token>}. */
        @Nullable
        String authorization;

        boolean skipSsl;
    }

    @Value
    public static class Pip implements Repository {
        URI url;

        /** An HTTP {@code Authorization} value, such as {@code Basic <base64(user:pass)>}. */
        @Nullable
        String authorization;

        boolean skipSsl;
    }

    @Value
    public static class Go implements Repository {
        URI url;

        /** An HTTP {@code Authorization} value, such as {@code Basic <base64(user:pass)>}. */
        @Nullable
        String authorization;

        boolean skipSsl;
    }

    @Value
    public static class NuGet implements Repository {
        URI url;

        /** The package source key, or null to key the source by the URL host. */
        @Nullable
        String name;

        @Nullable
        String username;

        @Nullable
        String password;
    }
}
