package io.moderne.cli.recipe;

import io.moderne.cli.config.ConfigurationDirectory;
import io.moderne.cli.http.HttpEnvironmentConfig;

import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.openrewrite.marketplace.RecipeMarketplace;
import org.openrewrite.python.marketplace.PipRecipeBundleResolver;
import org.openrewrite.python.rpc.PythonRewriteRpc;

/**
 * Creates the pip recipe-bundle resolver with a {@link LazyRecipeBundleResolver} so the
 * python sidecar process only starts when a pip bundle is requested at runtime. Mirrors
 * {@link GoRecipeBundleResolverFactory}/{@link NpmRecipeBundleResolverFactory}.
 *
 * <p>The {@code pipPackagesPath} is {@link #OPENREWRITE_PIP_INSTALL_DIR} —
 * {@code ~/.moderne/python/openrewrite} — and recipe bundles are installed into
 * {@link #RECIPE_PIP_INSTALL_DIR}. The {@code environment} carries the external-tool HTTP
 * client variables plus any extra environment.
 */
public class PipRecipeBundleResolverFactory {
    public static final Path RECIPE_PIP_INSTALL_DIR = ConfigurationDirectory.dotModerne(
            "recipes", "pip");

    /**
     * The managed location passed to the RPC as its pip packages path
     * ({@code ~/.moderne/python/openrewrite}).
     */
    public static final Path OPENREWRITE_PIP_INSTALL_DIR = ConfigurationDirectory.dotModerne(
            "python", "openrewrite");

    private final Supplier<@Nullable Path> pythonExecutable;
    private final Map<String, String> extraEnvironment;

    public PipRecipeBundleResolverFactory(Supplier<@Nullable Path> pythonExecutable) {
        this(pythonExecutable, Map.of());
    }

    public PipRecipeBundleResolverFactory(Supplier<@Nullable Path> pythonExecutable, Map<String, String> extraEnvironment) {
        this.pythonExecutable = pythonExecutable;
        this.extraEnvironment = extraEnvironment;
    }

    public LazyRecipeBundleResolver<PipRecipeBundleResolver> create(Path log, RecipeMarketplace marketplace, Duration timeout) {
        Map<String, String> environment = new HashMap<>(HttpEnvironmentConfig.externalToolHttpClientConfigVars());
        environment.putAll(extraEnvironment);
        PythonRewriteRpc.setFactory(PythonRewriteRpc.builder()
                .pythonPath(pythonExecutable)
                .pipPackagesPath(OPENREWRITE_PIP_INSTALL_DIR)
                .recipeInstallDir(RECIPE_PIP_INSTALL_DIR)
                .log(log)
                .environment(environment)
                .marketplace(marketplace)
                .timeout(timeout));
        return new LazyRecipeBundleResolver<>("pip",
                () -> new PipRecipeBundleResolver(PythonRewriteRpc.getOrStart()));
    }
}
