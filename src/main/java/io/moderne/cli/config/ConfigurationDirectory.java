package io.moderne.cli.config;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Locates the {@code ~/.moderne} configuration directory under the {@code user.home} system property.
 */
public class ConfigurationDirectory {
    private ConfigurationDirectory() {
    }

    /**
     * The path {@code ~/.moderne/<segments…>}.
     */
    public static Path dotModerne(String... segments) {
        Path path = Paths.get(System.getProperty("user.home"), ".moderne");
        for (String segment : segments) {
            path = path.resolve(segment);
        }
        return path;
    }
}
