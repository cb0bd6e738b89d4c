package io.moderne.cli.recipe;

import io.moderne.cli.http.HttpEnvironmentConfig;

import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.openrewrite.golang.marketplace.GolangRecipeBundleResolver;
import org.openrewrite.golang.rpc.GoRewriteRpc;
import org.openrewrite.marketplace.RecipeMarketplace;

/**
 * Creates the Go recipe-bundle resolver with a {@link LazyRecipeBundleResolver}
 * so the Go sidecar process only starts when a Go bundle is requested at
 * runtime.
 *
 * <p>Mirrors {@link NpmRecipeBundleResolverFactory}: the Go binary path is
 * threaded through via {@code goBinaryPath}, and the external-tool HTTP client
 * variables plus any extra environment are passed to the RPC through the
 * {@code environment} map.
 */
public class GoRecipeBundleResolverFactory {

    private final Path recipeInstallDir;
    private final Supplier<@Nullable Path> goBinaryPath;
    private final Map<String, String> extraEnvironment;

    public GoRecipeBundleResolverFactory(Path recipeInstallDir, Supplier<@Nullable Path> goBinaryPath) {
        this(recipeInstallDir, goBinaryPath, Map.of());
    }

    public GoRecipeBundleResolverFactory(Path recipeInstallDir, Supplier<@Nullable Path> goBinaryPath,
                                         Map<String, String> extraEnvironment) {
        this.recipeInstallDir = recipeInstallDir;
        this.goBinaryPath = goBinaryPath;
        this.extraEnvironment = extraEnvironment;
    }

    public LazyRecipeBundleResolver<GolangRecipeBundleResolver> create(Path log, RecipeMarketplace marketplace, Duration timeout) {
        Map<String, String> environment = new HashMap<>(HttpEnvironmentConfig.externalToolHttpClientConfigVars());
        environment.putAll(extraEnvironment);

        GoRewriteRpc.setFactory(GoRewriteRpc.builder()
                .log(log)
                .marketplace(marketplace)
                .recipeInstallDir(recipeInstallDir)
                .goBinaryPath(goBinaryPath)
                .environment(environment)
                .timeout(timeout));
        return new LazyRecipeBundleResolver<>("go", () -> new GolangRecipeBundleResolver(GoRewriteRpc.getOrStart()));
    }
}
