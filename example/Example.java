import io.moderne.cli.config.ArtifactStore;
import io.moderne.cli.config.ConfigurationDirectory;
import io.moderne.cli.recipe.GoEnvironment;
import io.moderne.cli.recipe.GoRecipeBundleResolverFactory;
import io.moderne.cli.recipe.LazyRecipeBundleResolver;
import io.moderne.cli.recipe.NpmEnvironment;
import io.moderne.cli.recipe.NpmRecipeBundleResolverFactory;
import io.moderne.cli.recipe.NuGetConfigWriter;
import io.moderne.cli.recipe.NuGetRecipeBundleResolverFactory;
import io.moderne.cli.recipe.PipEnvironment;
import io.moderne.cli.recipe.PipRecipeBundleResolverFactory;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.openrewrite.marketplace.RecipeBundle;
import org.openrewrite.marketplace.RecipeMarketplace;

/**
 * Runs every job of the library as a caller joins them: the store's environments, the nuget.config,
 * and the four lazy recipe-bundle resolvers.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String basic = "Basic " + Base64.getEncoder().encodeToString("alice:s3cret".getBytes(StandardCharsets.UTF_8));
        ArtifactStore store = new ArtifactStore(List.of(
                new ArtifactStore.Npm(URI.create("https://registry.example/npm/"), null, null, false),
                new ArtifactStore.Npm(URI.create("https://npm.acme.example/"), "@acme", null, false),
                new ArtifactStore.Npm(URI.create("https://private.example:8443/npm"), "@private", "Bearer npm-token", false),
                new ArtifactStore.Npm(URI.create("https://self-signed.example/npm/"), "@internal", null, true),
                new ArtifactStore.Pip(URI.create("https://pypi.example/simple"), basic, false),
                new ArtifactStore.Pip(URI.create("https://mirror.example/simple"), null, true),
                new ArtifactStore.Go(URI.create("https://goproxy.example"), basic, false),
                new ArtifactStore.NuGet(URI.create("https://nuget.example/v3/index.json"), "main", null, null),
                new ArtifactStore.NuGet(URI.create("http://feed.example/nuget"), "team feed", "bob", "p&ss")));

        Map<String, String> npmEnv = NpmEnvironment.toEnvironment(NpmEnvironment.npmRepositories(store));
        Map<String, String> pipEnv = PipEnvironment.toEnvironment(PipEnvironment.pipRepositories(store));
        Map<String, String> goEnv = GoEnvironment.toEnvironment(GoEnvironment.goRepositories(store));
        System.out.println("npm: " + npmEnv);
        System.out.println("pip: " + pipEnv);
        System.out.println("go:  " + goEnv);

        Path nugetDir = NuGetConfigWriter.write(NuGetConfigWriter.nugetRepositories(store));
        Path nugetConfig = nugetDir.resolve(NuGetConfigWriter.CONFIG_FILE_NAME);
        System.out.println("\n" + nugetConfig + ":\n" + Files.readString(nugetConfig));

        Path log = Files.createTempFile("recipe-rpc", ".log");
        RecipeMarketplace marketplace = new RecipeMarketplace();
        Duration timeout = Duration.ofMinutes(1);
        List<LazyRecipeBundleResolver<?>> resolvers = List.of(
                new NpmRecipeBundleResolverFactory(() -> Paths.get("npx"), npmEnv).create(log, marketplace, timeout),
                new PipRecipeBundleResolverFactory(() -> Paths.get("python3"), pipEnv).create(log, marketplace, timeout),
                new GoRecipeBundleResolverFactory(ConfigurationDirectory.dotModerne("recipes", "go"),
                        () -> Paths.get("go"), goEnv).create(log, marketplace, timeout),
                new NuGetRecipeBundleResolverFactory(() -> Paths.get("dotnet"), nugetDir).create(log, marketplace, timeout));
        for (LazyRecipeBundleResolver<?> resolver : resolvers) {
            RecipeBundle bundle = new RecipeBundle(resolver.getEcosystem(), "acme-recipes", "1.0.0");
            System.out.println(resolver.getEcosystem() + " read " + resolver.resolve(bundle).getBundle());
            resolver.close();
        }
        System.out.println("\n" + log + ":\n" + Files.readString(log));
    }
}
