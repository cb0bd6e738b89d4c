package io.moderne.cli.recipe;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openrewrite.csharp.marketplace.NuGetRecipeBundleResolver;
import org.openrewrite.golang.marketplace.GolangRecipeBundleResolver;
import org.openrewrite.javascript.marketplace.NpmRecipeBundleResolver;
import org.openrewrite.marketplace.RecipeBundle;
import org.openrewrite.marketplace.RecipeMarketplace;
import org.openrewrite.python.marketplace.PipRecipeBundleResolver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RecipeBundleResolverFactoryTest {
    static final Map<String, String> EXTRA = Map.of("npm_config_registry", "https://registry.example/");
    static final RecipeMarketplace MARKETPLACE = new RecipeMarketplace();
    static final Duration TIMEOUT = Duration.ofSeconds(30);

    @TempDir
    Path tmp;

    Path log() {
        return tmp.resolve("rpc.log");
    }

    /** Checks a freshly created resolver through two resolves and a close; gives back the one start line. */
    String resolveTwiceAndClose(LazyRecipeBundleResolver<?> resolver, String ecosystem,
                                Class<?> delegateType, Path installDir) throws Exception {
        assertEquals(ecosystem, resolver.getEcosystem());
        assertNull(resolver.getDelegate());
        assertFalse(Files.exists(log()));

        RecipeBundle bundle = new RecipeBundle(ecosystem, "acme-recipes", "1.0.0");
        assertEquals(bundle, resolver.resolve(bundle).getBundle());
        Object delegate = resolver.getDelegate();
        assertInstanceOf(delegateType, delegate);
        resolver.resolve(new RecipeBundle(ecosystem, "more-recipes", null));
        assertSame(delegate, resolver.getDelegate());
        resolver.close();

        List<String> lines = Files.readAllLines(log());
        assertEquals(4, lines.size(), lines::toString);
        assertTrue(lines.get(0).startsWith("start " + ecosystem + " "), lines::toString);
        assertTrue(lines.get(0).contains("recipeInstallDir=" + installDir), lines::toString);
        assertEquals("stop " + ecosystem, lines.get(3));
        return lines.get(0);
    }

    @Test
    void npmResolverStartsOnFirstResolve() throws Exception {
        System.setProperty("https.proxyHost", "proxy.example");
        try {
            LazyRecipeBundleResolver<NpmRecipeBundleResolver> resolver =
                    new NpmRecipeBundleResolverFactory(() -> Paths.get("/usr/bin/npx"), EXTRA)
                            .create(log(), MARKETPLACE, TIMEOUT);
            String start = resolveTwiceAndClose(resolver, "npm", NpmRecipeBundleResolver.class,
                    Paths.get(System.getProperty("user.home"), ".moderne", "recipes", "npm"));
            assertTrue(start.contains("executable=/usr/bin/npx"), start);
            assertTrue(start.endsWith("environment=[HTTPS_PROXY, npm_config_registry]"), start);
        } finally {
            System.clearProperty("https.proxyHost");
        }
    }

    @Test
    void pipResolverStartsOnFirstResolve() throws Exception {
        LazyRecipeBundleResolver<PipRecipeBundleResolver> resolver =
                new PipRecipeBundleResolverFactory(() -> null, Map.of("PIP_INDEX_URL", "https://pypi.example/simple"))
                        .create(log(), MARKETPLACE, TIMEOUT);
        Path dotModerne = Paths.get(System.getProperty("user.home"), ".moderne");
        String start = resolveTwiceAndClose(resolver, "pip", PipRecipeBundleResolver.class,
                dotModerne.resolve("recipes/pip"));
        assertTrue(start.contains(" executable=none "), start);
        assertTrue(start.endsWith("environment=[PIP_INDEX_URL] pipPackagesPath=" + dotModerne.resolve("python/openrewrite")), start);
    }

    @Test
    void goResolverStartsOnFirstResolve() throws Exception {
        Path installDir = tmp.resolve("go-recipes");
        LazyRecipeBundleResolver<GolangRecipeBundleResolver> resolver =
                new GoRecipeBundleResolverFactory(installDir, () -> Paths.get("/usr/local/go/bin/go"),
                        Map.of("GOPROXY", "https://go.example"))
                        .create(log(), MARKETPLACE, TIMEOUT);
        String start = resolveTwiceAndClose(resolver, "go", GolangRecipeBundleResolver.class, installDir);
        assertTrue(start.endsWith("executable=/usr/local/go/bin/go recipeInstallDir=" + installDir +
                                  " environment=[GOPROXY]"), start);
    }

    @Test
    void nugetResolverStartsOnFirstResolveInTheConfigFolder() throws Exception {
        Path configDir = NuGetConfigWriter.write(List.of());
        LazyRecipeBundleResolver<NuGetRecipeBundleResolver> resolver =
                new NuGetRecipeBundleResolverFactory(() -> Paths.get("/usr/bin/dotnet"), configDir)
                        .create(log(), MARKETPLACE, TIMEOUT);
        String start = resolveTwiceAndClose(resolver, "nuget", NuGetRecipeBundleResolver.class, configDir);
        assertTrue(start.endsWith("environment=[]"), start);
    }

    @Test
    void closingAResolverThatNeverResolvedStartsNothing() throws Exception {
        new NuGetRecipeBundleResolverFactory(() -> Paths.get("/usr/bin/dotnet"))
                .create(log(), MARKETPLACE, TIMEOUT).close();
        new GoRecipeBundleResolverFactory(tmp, () -> null).create(log(), MARKETPLACE, TIMEOUT).close();
        assertFalse(Files.exists(log()));
    }
}
