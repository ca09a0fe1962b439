/*
 * Tests run Start.main against a made-up dump folder and check the folders it builds. makeDump
 * writes a sitemap and numbered screenshots, and runStart captures what main prints. Each test
 * gets a fresh folder named with nanoTime, and the @After hook deletes it along with its two
 * derived site folders.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

public class StartTest {

    private static final String ROOT = "/Users/sampleuser/galen/dumps/";

    private final String dumpFolder = "test" + System.nanoTime();
    private final Path dumpDir = Paths.get(ROOT + dumpFolder);

    @After
    public void deleteDumpFolders() throws IOException {
        for (String name : new String[] { dumpFolder, "example_" + dumpFolder, "sample_" + dumpFolder }) {
            Path dir = Paths.get(ROOT + name);
            if (Files.exists(dir)) {
                try (Stream<Path> paths = Files.walk(dir)) {
                    // Reverse order puts children before their parents, so files are deleted
                    // before the directories that hold them, since File.delete fails on a
                    // non-empty directory.
                    paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
    }

    private void makeDump(String sitemap, String... screenshots) throws IOException {
        Files.createDirectories(dumpDir);
        if (sitemap != null) {
            Files.writeString(dumpDir.resolve("sitemap.txt"), sitemap);
        }
        for (String shot : screenshots) {
            // Each file holds its own number, so a later check can tell which screenshot ended up
            // in which folder.
            Files.writeString(dumpDir.resolve("shot-" + shot + ".png"), shot);
        }
    }

    private String runStart(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush pushes printed text into the buffer, and the finally block puts System.out
        // back even when main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            Start.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void organisesScreenshotsIntoOneFolderPerUrl() throws IOException {
        // There are five URLs but four shots. The shots pair with URLs in sitemap order by numeric
        // value (1, 2, 3, 10), so shop gets an empty desktop folder, and shot 10 is padded to
        // 000010.png.
        makeDump("https://www.example.com/\nhttp://www.example.com/about\nhttps://www.example.com/blog\n"
                + "https://www.example.com/contact\nhttps://www.example.com/shop\n", "10", "3", "2", "1");

        String output = runStart(dumpFolder);

        assertTrue(output, output.contains("Screenshots SUCCESSFULLY mooved!"));
        assertFalse(Files.exists(dumpDir));
        File site = new File(ROOT + "example_" + dumpFolder);
        // Each expected folder name joins host and path with a backslash, and scheme prefixes,
        // http included, are dropped.
        String[] urls = { "www.example.com", "www.example.com\\about", "www.example.com\\blog",
                "www.example.com\\contact" };
        String[] pngs = { "000001.png", "000002.png", "000003.png", "000010.png" };
        String[] shots = { "1", "2", "3", "10" };
        for (int i = 0; i < urls.length; i++) {
            File urlDir = new File(site, urls[i]);
            assertArrayEquals(new String[] { "desktop", "mobile", "tablet" },
                    Stream.of(urlDir.list()).sorted().toArray());
            assertArrayEquals(new String[] { pngs[i] }, new File(urlDir, "desktop").list());
            assertEquals(shots[i], Files.readString(urlDir.toPath().resolve("desktop/" + pngs[i])));
        }
        assertArrayEquals(new String[0], new File(site, "www.example.com\\shop/desktop").list());
    }

    @Test
    public void namesSiteAfterFirstDotPartWithoutWww() throws IOException {
        // The host sample.org should give the site prefix sample.
        makeDump("https://sample.org/\n", "1");

        runStart(dumpFolder);

        assertTrue(new File(ROOT + "sample_" + dumpFolder, "sample.org/desktop").isDirectory());
    }

    @Test
    public void reportsMissingArgumentAndMissingSitemap() throws IOException {
        assertTrue(runStart().contains("No arguments found"));

        // Without a sitemap, the failure message is expected and the dump folder must stay in
        // place.
        makeDump(null, "1");
        assertTrue(runStart(dumpFolder).contains("Screenshots NOT mooved!"));
        assertTrue(Files.isDirectory(dumpDir));
    }
}
