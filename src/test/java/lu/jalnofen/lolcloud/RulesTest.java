/*
 * Checks the pure helpers the rest of the app builds on: date parsing for WebDAV resources and the
 * Util functions for names, paths, extensions, file types and sizes, all without a server.
 */
package lu.jalnofen.lolcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.text.ParseException;

import lu.jalnofen.webdav.ISO8601DateParser;
import lu.jalnofen.webdav.JalnofenWebdavRessource;
import lu.jalnofen.webdav.RFC822DateParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that browsing, details and transfers rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void webdavDatesAreReadAndUnreadableOnesBecomeTheEpoch() throws Exception {
        // The ISO 8601 creation date and the RFC 822 modified date describe the same instant, so
        // both parse to the same milliseconds.
        JalnofenWebdavRessource file = new JalnofenWebdavRessource(JalnofenWebdavRessource.RESSOURCE_TYPE_FILE, "h", "/d/a.txt", 3,
                "2026-12-17T17:51:24Z", "Thu, 17 Dec 2026 17:51:24 GMT");
        assertEquals(1797529884000L, file.getCreationDate().getTime());
        assertEquals(1797529884000L, file.getLastModified().getTime());
        // An offset one hour ahead of UTC gives the same instant, and the result has no trace of
        // the .250 fraction.
        assertEquals(1797529884000L, ISO8601DateParser.parse("2026-12-17T18:51:24.250+01:00").getTime());

        // An empty creation date and an unreadable modified date both become time 0, and the
        // constructor does not fail.
        JalnofenWebdavRessource folder = new JalnofenWebdavRessource(JalnofenWebdavRessource.RESSOURCE_TYPE_FOLDER, "h", "/d/", 0, "", "yesterday");
        assertEquals(0, folder.getCreationDate().getTime());
        assertEquals(0, folder.getLastModified().getTime());
        // The two parsers fail in different ways: the RFC 822 parser returns null, while the ISO
        // 8601 parser throws ParseException.
        assertNull(RFC822DateParser.parse("2026-12-17"));
        assertThrows(ParseException.class, () -> ISO8601DateParser.parse("Thu, 17 Dec 2026 17:51:24 GMT"));
    }

    @Test
    public void namesPathsExtensionsTypesAndSizes() {
        // A trailing slash is ignored when taking the name. The path drops the last segment with
        // no trailing slash, which leaves "" for a top-level item, while getFilePath keeps the
        // slash.
        assertEquals("b", Util.ressourceNameFromUrl("/a/b/"));
        assertEquals("b.txt", Util.ressourceNameFromUrl("/a/b.txt"));
        assertEquals("/x", Util.ressourcePathFromUrl("/x/y/"));
        assertEquals("", Util.ressourcePathFromUrl("/y.txt"));
        assertEquals("/a/", Util.getFilePath("/a/b.txt"));
        // Only the part after the last dot counts, and a missing or null name gives "".
        assertEquals("gz", Util.getFileExtension("a.tar.gz"));
        assertEquals("", Util.getFileExtension("README"));
        assertEquals("", Util.getFileExtension(null));
        assertEquals("/d/a.tar", Util.fileRemoveExtension("/d/a.tar.gz"));
        assertEquals("Text", Util.getApropriateFileType("txt"));
        // Upper-case "JPG" is not recognised.
        assertEquals("Unidentified", Util.getApropriateFileType("JPG"));
        // Zero prints as a bare "0" with no unit, and 1048576, which is 1024 × 1024, prints as "1
        // MB".
        assertEquals("0", Util.readableFileSize(0));
        assertEquals("512 B", Util.readableFileSize(512));
        assertEquals("1 MB", Util.readableFileSize(1048576));
    }
}
