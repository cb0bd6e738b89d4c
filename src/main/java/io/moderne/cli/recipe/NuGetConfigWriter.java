package io.moderne.cli.recipe;

import io.moderne.cli.config.ArtifactStore;
import io.moderne.cli.config.ConfigurationDirectory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

/**
 * Writes a {@code nuget.config} file from the {@code NuGet} artifact repositories, for the .NET
 * recipe install to consume.
 *
 * <p>The format is the standard {@code nuget.config} shape:
 *
 * <pre>{@code
 * <?xml version="1.0" encoding="utf-8"?>
 * <configuration>
 *   <packageSources>
 *     <add key="artifactory" value="https://.../api/nuget/nuget" />
 *   </packageSources>
 *   <packageSourceCredentials>
 *     <artifactory>
 *       <add key="Username" value="user" />
 *       <add key="ClearTextPassword" value="secret" />
 *     </artifactory>
 *   </packageSourceCredentials>
 * </configuration>
 * }</pre>
 *
 * @see NuGetRecipeBundleResolverFactory
 */
public class NuGetConfigWriter {

    /**
     * Where the generated {@code nuget.config} is written ({@code ~/.moderne/recipes/nuget/}).
     */
    public static final Path RECIPE_NUGET_CONFIG_DIR = ConfigurationDirectory.dotModerne("recipes", "nuget");

    /** The conventional NuGet config filename in {@link #RECIPE_NUGET_CONFIG_DIR}. */
    public static final String CONFIG_FILE_NAME = "nuget.config";

    private NuGetConfigWriter() {
    }

    /**
     * Writes the {@code nuget.config} for {@code repos} into {@link #RECIPE_NUGET_CONFIG_DIR}, replacing
     * any prior contents, and returns that directory.
     *
     * <p>The file is created with owner-only permissions (0600) where the filesystem supports POSIX
     * perms — feed passwords are inlined in plaintext. We create the file empty with the right
     * perms FIRST, then write the content, so the credentials never exist on disk with
     * process-default perms.
     */
    public static Path write(List<ArtifactStore.NuGet> repos) throws IOException {
        Files.createDirectories(RECIPE_NUGET_CONFIG_DIR);
        Path configFile = RECIPE_NUGET_CONFIG_DIR.resolve(CONFIG_FILE_NAME);
        Files.deleteIfExists(configFile);

        // Create empty with owner-only perms FIRST so the content is never written to disk
        // under a looser default mode.
        try {
            Files.createFile(configFile,
                    PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
        } catch (UnsupportedOperationException e) {
            // Non-POSIX filesystem: no perm to set. Accept the default rather than fail outright.
            Files.createFile(configFile);
        }
        Files.writeString(configFile, render(repos));
        return RECIPE_NUGET_CONFIG_DIR;
    }

    /**
     * Removes the generated {@code nuget.config} file. The directory itself is left in place.
     */
    public static void deleteConfig() throws IOException {
        Files.deleteIfExists(RECIPE_NUGET_CONFIG_DIR.resolve(CONFIG_FILE_NAME));
    }

    /**
     * Renders the {@code nuget.config} XML for {@code repos}. Package sources are emitted in the given
     * order; credentials, when present, are grouped under a {@code packageSourceCredentials}
     * element keyed by the source key. {@code allowInsecureConnections} is set on plain-HTTP sources so
     * they are not rejected.
     */
    static String render(List<ArtifactStore.NuGet> repos) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<configuration>\n");
        sb.append("  <packageSources>\n");
        for (ArtifactStore.NuGet repo : repos) {
            sb.append("    <add key=\"").append(xmlAttr(feedKey(repo)))
                    .append("\" value=\"").append(xmlAttr(repo.getUrl().toString())).append("\"");
            if ("http".equalsIgnoreCase(repo.getUrl().getScheme())) {
                sb.append(" allowInsecureConnections=\"true\"");
            }
            sb.append(" />\n");
        }
        sb.append("  </packageSources>\n");

        List<ArtifactStore.NuGet> withCreds = repos.stream()
                .filter(r -> r.getUsername() != null || r.getPassword() != null)
                .collect(Collectors.toList());
        if (!withCreds.isEmpty()) {
            sb.append("  <packageSourceCredentials>\n");
            for (ArtifactStore.NuGet repo : withCreds) {
                String key = feedKey(repo);
                String element = xmlElementName(key);
                sb.append("    <").append(element).append(">\n");
                if (repo.getUsername() != null) {
                    sb.append("      <add key=\"Username\" value=\"")
                            .append(xmlAttr(repo.getUsername())).append("\" />\n");
                }
                if (repo.getPassword() != null) {
                    sb.append("      <add key=\"ClearTextPassword\" value=\"")
                            .append(xmlAttr(repo.getPassword())).append("\" />\n");
                }
                sb.append("    </").append(element).append(">\n");
            }
            sb.append("  </packageSourceCredentials>\n");
        }
        sb.append("</configuration>\n");
        return sb.toString();
    }

    /**
     * The {@code <add key="…">} value: the repository {@code name} when set, otherwise the URL host,
     * or {@code feed} when the URL has no host.
     */
    static String feedKey(ArtifactStore.NuGet repo) {
        String name = repo.getName();
        if (name != null && !name.isEmpty()) {
            return name;
        }
        String host = repo.getUrl().getHost();
        return host == null ? "feed" : host;
    }

    /** Escape the five XML attribute-value metacharacters. */
    static String xmlAttr(@Nullable String value) {
        if (value == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&' -> out.append("&amp;");
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '"' -> out.append("&quot;");
                case '\'' -> out.append("&apos;");
                default -> out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * {@code packageSourceCredentials} entries are keyed by the source key, used as an XML element
     * name there. Sanitise to a valid element name: letters, digits, {@code -}, {@code _}, {@code .},
     * with a leading character constrained to a letter or {@code _}.
     */
    static String xmlElementName(String key) {
        StringBuilder out = new StringBuilder(key.length());
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            boolean valid = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '_' ||
                            (i > 0 && ((c >= '0' && c <= '9') || c == '-' || c == '.'));
            out.append(valid ? c : '_');
        }
        return out.length() == 0 ? "_" : out.toString();
    }

    /** Filters {@code store} to its {@code NuGet} repositories, preserving their order. */
    public static List<ArtifactStore.NuGet> nugetRepositories(@Nullable ArtifactStore store) {
        if (store == null) {
            return List.of();
        }
        return store.getRepositories().stream()
                .filter(ArtifactStore.NuGet.class::isInstance)
                .map(ArtifactStore.NuGet.class::cast)
                .collect(Collectors.toList());
    }
}
