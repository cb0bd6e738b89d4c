/*
 * Builds the npm recipe-bundle resolver for the CLI. `create` merges the external-tool HTTP
 * variables with any extra environment, registers a configured builder through
 * `JavaScriptRewriteRpc.setFactory`, and returns a lazy wrapper whose supplier calls `getOrStart`
 * only on the first resolve.
 */
package io.moderne.cli.recipe;

import io.moderne.cli.config.ConfigurationDirectory;
import io.moderne.cli.http.HttpEnvironmentConfig;

import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.openrewrite.javascript.marketplace.NpmRecipeBundleResolver;
import org.openrewrite.javascript.rpc.JavaScriptRewriteRpc;
import org.openrewrite.marketplace.RecipeMarketplace;

/**
 * Creates the npm recipe-bundle resolver with a {@link LazyRecipeBundleResolver} so the
 * npm sidecar process only starts when an npm bundle is requested at runtime.
 */
public class NpmRecipeBundleResolverFactory {
    /**
     * Fixed under the .moderne directory and shared by every instance; handed to the builder as
     * the recipe install directory.
     */
    public static final Path RECIPE_NPM_INSTALL_DIR = ConfigurationDirectory.dotModerne(
            "recipes", "npm");

    /**
     * The supplier is passed to the builder as-is and never invoked here.
     */
    private final Supplier<@Nullable Path> npxExecutable;
    private final Map<String, String> extraEnvironment;

    public NpmRecipeBundleResolverFactory(Supplier<@Nullable Path> npxExecutable) {
        this(npxExecutable, Map.of());
    }

    public NpmRecipeBundleResolverFactory(Supplier<@Nullable Path> npxExecutable, Map<String, String> extraEnvironment) {
        this.npxExecutable = npxExecutable;
        this.extraEnvironment = extraEnvironment;
    }

    public LazyRecipeBundleResolver<NpmRecipeBundleResolver> create(Path log, RecipeMarketplace marketplace, Duration timeout) {
        Map<String, String> environment = new HashMap<>(HttpEnvironmentConfig.externalToolHttpClientConfigVars());
        // Extra entries are applied after the HTTP variables, so on a duplicate key the extra
        // value wins.
        environment.putAll(extraEnvironment);
        JavaScriptRewriteRpc.setFactory(JavaScriptRewriteRpc.builder()
                .recipeInstallDir(RECIPE_NPM_INSTALL_DIR)
                .log(log)
                .environment(environment)
                .marketplace(marketplace)
                .npxPath(npxExecutable)
                .timeout(timeout));
        // If no bundle is ever resolved, the supplier never runs, and closing the wrapper does
        // nothing.
        return new LazyRecipeBundleResolver<>("npm", () -> new NpmRecipeBundleResolver(JavaScriptRewriteRpc.getOrStart()));
    }
}
