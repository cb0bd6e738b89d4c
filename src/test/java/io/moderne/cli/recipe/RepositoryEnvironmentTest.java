package io.moderne.cli.recipe;

import io.moderne.cli.config.ArtifactStore;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RepositoryEnvironmentTest {
    static final String BASIC = "Basic " + Base64.getEncoder()
            .encodeToString("alice:s3cret".getBytes(StandardCharsets.UTF_8));

    final ArtifactStore store = new ArtifactStore(List.of(
            new ArtifactStore.Npm(URI.create("https://registry.example/npm/"), null, null, false),
            new ArtifactStore.Pip(URI.create("https://pypi.example/simple"), BASIC, false),
            new ArtifactStore.Npm(URI.create("https://acme.example:8443/npm"), "@acme", "Bearer tok", false),
            new ArtifactStore.Go(URI.create("https://go.example/proxy"), BASIC, true),
            new ArtifactStore.Npm(URI.create("https://other.example"), null, "raw-token", true),
            new ArtifactStore.Pip(URI.create("http://mirror.example/simple"), null, true),
            new ArtifactStore.Go(URI.create("https://proxy.golang.example"), null, false),
            new ArtifactStore.NuGet(URI.create("https://nuget.example/v3/index.json"), null, null, null)));

    @Test
    void npmEnvironment() {
        assertEquals(Map.of(
                "npm_config_registry", "https://registry.example/npm/",
                "npm_config_@acme:registry", "https://acme.example:8443/npm",
                "npm_config_//acme.example:8443/npm/:_authToken", "tok",
                "npm_config_//other.example/:_authToken", "raw-token",
                "npm_config_strict-ssl", "false"
        ), NpmEnvironment.toEnvironment(NpmEnvironment.npmRepositories(store)));
    }

    @Test
    void pipEnvironment() {
        assertEquals(Map.of(
                "PIP_INDEX_URL", "https://alice:s3cret@pypi.example/simple",
                "PIP_EXTRA_INDEX_URL", "http://mirror.example/simple",
                "PIP_TRUSTED_HOST", "mirror.example"
        ), PipEnvironment.toEnvironment(PipEnvironment.pipRepositories(store)));
    }

    @Test
    void goEnvironment() {
        assertEquals(Map.of(
                "GOPROXY", "https://alice:s3cret@go.example/proxy,https://proxy.golang.example",
                "GOSUMDB", "off",
                "GOINSECURE", "go.example"
        ), GoEnvironment.toEnvironment(GoEnvironment.goRepositories(store)));
    }

    @Test
    void noStoreOrNoRepositoriesGivesNothing() {
        assertTrue(NpmEnvironment.npmRepositories(null).isEmpty());
        assertTrue(PipEnvironment.pipRepositories(null).isEmpty());
        assertTrue(GoEnvironment.goRepositories(null).isEmpty());
        assertTrue(NuGetConfigWriter.nugetRepositories(null).isEmpty());
        ArtifactStore nugetOnly = new ArtifactStore(List.of(store.getRepositories().get(7)));
        assertTrue(NpmEnvironment.toEnvironment(NpmEnvironment.npmRepositories(nugetOnly)).isEmpty());
        assertTrue(PipEnvironment.toEnvironment(PipEnvironment.pipRepositories(nugetOnly)).isEmpty());
        assertTrue(GoEnvironment.toEnvironment(GoEnvironment.goRepositories(nugetOnly)).isEmpty());
    }

    @Test
    void authorizationIsEmbeddedAsUserInfoOnlyWhenItCanBe() {
        for (String[] authorizationAndUrl : new String[][]{
                {BASIC, "https://alice:s3cret@repo.example/simple"},
                {"basic " + BASIC.substring(6), "https://alice:s3cret@repo.example/simple"},
                {"Bearer tok", "https://repo.example/simple"},
                {"Basic " + Base64.getEncoder().encodeToString("nocolon".getBytes(StandardCharsets.UTF_8)),
                        "https://repo.example/simple"},
                {"Basic not*base64", "https://repo.example/simple"},
                {"bob:pw", "https://bob:pw@repo.example/simple"},
                {"Token abc", "https://repo.example/simple"},
                {"", "https://repo.example/simple"}}) {
            URI url = URI.create("https://repo.example/simple");
            assertEquals(authorizationAndUrl[1], PipEnvironment.toEnvironment(List.of(
                    new ArtifactStore.Pip(url, authorizationAndUrl[0], false))).get("PIP_INDEX_URL"));
            assertEquals(authorizationAndUrl[1], GoEnvironment.toEnvironment(List.of(
                    new ArtifactStore.Go(url, authorizationAndUrl[0], false))).get("GOPROXY"));
        }

        URI withUserInfo = URI.create("https://carol:pw@repo.example/simple");
        assertEquals(withUserInfo.toString(), PipEnvironment.toEnvironment(List.of(
                new ArtifactStore.Pip(withUserInfo, BASIC, false))).get("PIP_INDEX_URL"));
        assertEquals(withUserInfo.toString(), GoEnvironment.toEnvironment(List.of(
                new ArtifactStore.Go(withUserInfo, BASIC, false))).get("GOPROXY"));
    }
}
