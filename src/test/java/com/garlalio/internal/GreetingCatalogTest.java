package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.garlalio.catalog.GreetingCatalogServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The greeting MP3 catalog that the picker downloads: what it keeps, what it refuses, where it comes from. */
@RunWith(RobolectricTestRunner.class)
public class GreetingCatalogTest {
    private static final String SHA = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    private static String item(String id, String language, String occasion) {
        return "{\"id\":\"" + id + "\",\"title\":\"Chime " + id + "\",\"url\":\"https://assets-host.example/greetings/"
                + id + ".mp3\",\"sha256\":\"" + SHA + "\",\"bytes\":2048,\"duration\":3000,\"occasion\":\""
                + occasion + "\",\"language\":\"" + language + "\"}";
    }

    @Test
    public void catalogKeepsLanguageAndOccasionAndRejectsBadFiles() throws Exception {
        String json = "{\"version\":2,\"items\":[" + item("a1", "vi", "arrival") + "," + item("a2", "en", "arrival")
                + "," + item("d1", "vi", "departure") + "]}";
        ArrayList<GreetingEntry> entries = GreetingMp3Store.parseCatalog(json, "vi", Occasion.ARRIVAL);
        assertEquals(1, entries.size());
        assertEquals("a1", entries.get(0).id);
        assertThrows(IllegalStateException.class, () -> GreetingMp3Store.parseCatalog(
                "{\"version\":2,\"items\":[" + item("a1", "vi", "arrival") + "," + item("a1", "en", "arrival") + "]}",
                "vi", Occasion.ARRIVAL));
        assertThrows(IllegalStateException.class, () -> GreetingMp3Store.parseCatalog(
                "{\"version\":2,\"items\":[" + item("a1", "vi", "arrival").replace("assets-host", "elsewhere") + "]}",
                "vi", Occasion.ARRIVAL));
        assertThrows(IllegalStateException.class, () -> GreetingMp3Store.parseCatalog(
                "{\"version\":1,\"items\":[]}", "vi", Occasion.ARRIVAL));
    }

    @Test
    public void catalogComesFromTheServerTheSettingNames() throws Exception {
        File dir = Files.createTempDirectory("greetings").toFile();
        try (GreetingCatalogServer server = new GreetingCatalogServer(dir)) {
            System.setProperty("greeting.catalog.server", server.baseUrl());
            String json = "{\"version\":2,\"items\":[" + item("a1", "vi", "arrival").replace("https://assets-host.example", server.baseUrl()) + "]}";
            Files.write(new File(dir, "catalog-v2.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
            byte[] body = GreetingMp3Store.downloadMp3(GreetingMp3Store.catalogUrl(), 131072L, true);
            assertEquals("a1", GreetingMp3Store.parseCatalog(new String(body, StandardCharsets.UTF_8), "vi", Occasion.ARRIVAL).get(0).id);
            // Only the configured server is trusted, for the catalog and for the MP3s it lists.
            assertThrows(IllegalStateException.class, () -> GreetingMp3Store.downloadMp3(
                    "https://assets-host.example/greetings/catalog-v2.json", 131072L, true));
            assertThrows(IllegalStateException.class, () -> GreetingMp3Store.parseCatalog(
                    "{\"version\":2,\"items\":[" + item("a1", "vi", "arrival") + "]}", "vi", Occasion.ARRIVAL));
        } finally {
            System.clearProperty("greeting.catalog.server");
        }
    }
}
