package io.moderne.cli.recipe;

import io.moderne.cli.config.ArtifactStore;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NuGetConfigWriterTest {

    @Test
    void writesNuGetConfigForTheStoresNuGetRepositories() throws Exception {
        ArtifactStore store = new ArtifactStore(List.of(
                new ArtifactStore.NuGet(URI.create("https://nuget.example/v3/index.json"), "main", null, null),
                new ArtifactStore.Pip(URI.create("https://pypi.example/simple"), null, false),
                new ArtifactStore.NuGet(URI.create("http://feed.example/nuget"), null, "bob", "p&ss")));

        Path dir = NuGetConfigWriter.write(NuGetConfigWriter.nugetRepositories(store));

        assertEquals(Paths.get(System.getProperty("user.home"), ".moderne", "recipes", "nuget"), dir);
        Path config = dir.resolve("nuget.config");
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                     "<configuration>\n" +
                     "  <packageSources>\n" +
                     "    <add key=\"main\" value=\"https://nuget.example/v3/index.json\" />\n" +
                     "    <add key=\"feed.example\" value=\"http://feed.example/nuget\" allowInsecureConnections=\"true\" />\n" +
                     "  </packageSources>\n" +
                     "  <packageSourceCredentials>\n" +
                     "    <feed.example>\n" +
                     "      <add key=\"Username\" value=\"bob\" />\n" +
                     "      <add key=\"ClearTextPassword\" value=\"p&amp;ss\" />\n" +
                     "    </feed.example>\n" +
                     "  </packageSourceCredentials>\n" +
                     "</configuration>\n", Files.readString(config));
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(config)));

        NuGetConfigWriter.deleteConfig();
        assertFalse(Files.exists(config));
        assertTrue(Files.isDirectory(dir));
    }

    @Test
    void rewritingReplacesTheFileAndKeepsItOwnerOnly() throws Exception {
        Path config = NuGetConfigWriter.write(List.of(
                new ArtifactStore.NuGet(URI.create("https://old.example"), null, null, null))).resolve("nuget.config");
        Files.setPosixFilePermissions(config, PosixFilePermissions.fromString("rw-r--r--"));

        NuGetConfigWriter.write(List.of());

        assertFalse(Files.readString(config).contains("old.example"));
        assertFalse(Files.readString(config).contains("packageSourceCredentials"));
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(config)));
    }

    @Test
    void keysAndValuesAreEscapedAndCredentialElementsSanitised() {
        String xml = NuGetConfigWriter.render(List.of(
                new ArtifactStore.NuGet(URI.create("https://a.example"), "1 <Team> & \"Co's\"", null, "pw"),
                new ArtifactStore.NuGet(URI.create("file:/feeds/local"), null, "me", null)));

        assertTrue(xml.contains("<add key=\"1 &lt;Team&gt; &amp; &quot;Co&apos;s&quot;\" value=\"https://a.example\" />"));
        assertTrue(xml.contains("    <___Team_____Co_s_>\n      <add key=\"ClearTextPassword\" value=\"pw\" />\n    </___Team_____Co_s_>\n"));
        assertTrue(xml.contains("<add key=\"feed\" value=\"file:/feeds/local\" />"));
        assertTrue(xml.contains("    <feed>\n      <add key=\"Username\" value=\"me\" />\n    </feed>\n"));
        assertEquals("_", NuGetConfigWriter.xmlElementName(""));
        assertEquals("_1.a-b", NuGetConfigWriter.xmlElementName("_1.a-b"));
    }
}
