package io.moderne.cli.recipe;

import io.moderne.cli.http.HttpEnvironmentConfig;

import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.openrewrite.csharp.marketplace.NuGetRecipeBundleResolver;
import org.openrewrite.csharp.rpc.CSharpRewriteRpc;
import org.openrewrite.marketplace.RecipeMarketplace;

/**
 * Creates the C# recipe-bundle resolver with a {@link LazyRecipeBundleResolver} so the
 * C# sidecar (spawned via the {@code dotnet} driver) only starts when a C# bundle is
 * requested at runtime.
 *
 * <p>Same wiring contract as {@link NpmRecipeBundleResolverFactory} / {@link GoRecipeBundleResolverFactory}:
 * the external-tool HTTP client {@code environment}, the {@code dotnetExecutable} path, and the
 * recipe install directory. When {@code recipeInstallDir} is null the RPC keeps its default
 * recipe install directory.
 */
public class NuGetRecipeBundleResolverFactory {
    private final Supplier<@Nullable Path> dotnetExecutable;
    private final @Nullable Path recipeInstallDir;

    public NuGetRecipeBundleResolverFactory(Supplier<@Nullable Path> dotnetExecutable) {
        this(dotnetExecutable, null);
    }

    public NuGetRecipeBundleResolverFactory(Supplier<@Nullable Path> dotnetExecutable,
                                            @Nullable Path recipeInstallDir) {
        this.dotnetExecutable = dotnetExecutable;
        this.recipeInstallDir = recipeInstallDir;
    }

    public LazyRecipeBundleResolver<NuGetRecipeBundleResolver> create(Path log, RecipeMarketplace marketplace, Duration timeout) {
        CSharpRewriteRpc.Builder builder = CSharpRewriteRpc.builder()
                .dotnetPath(dotnetExecutable)
                .log(log)
                .environment(HttpEnvironmentConfig.externalToolHttpClientConfigVars())
                .marketplace(marketplace)
                .timeout(timeout);
        if (recipeInstallDir != null) {
            builder.recipeInstallDir(recipeInstallDir);
        }
        CSharpRewriteRpc.setFactory(builder);
        return new LazyRecipeBundleResolver<>("nuget",
                () -> new NuGetRecipeBundleResolver(CSharpRewriteRpc.getOrStart()));
    }
}
