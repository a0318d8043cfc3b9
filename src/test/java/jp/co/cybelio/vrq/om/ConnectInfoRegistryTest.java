/*
 * Loads and saves ConnectInfoRegistry through sql_driver XML files. The sample holds one valid
 * driver element, one without databaseURL, and parameter values that test splitting. only returns
 * the single entry left after a load. Failed loads and saves are checked to leave the registry's
 * entries and path as they were.
 */
package jp.co.cybelio.vrq.om;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectInfoRegistryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File xml(String name, String body) throws IOException {
        File f = new File(tmp.getRoot(), name);
        // Every file gets a UTF-8 XML declaration, so bodies hold only elements.
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body)
                    .getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private File sample() throws IOException {
        // NO_URL lacks databaseURL and is dropped on load, so only MEM stays; of MEM's parameters,
        // "junk" has no '=' and is dropped, while "OPT=a=b" splits at its first '='.
        return xml("sql_driver.xml", "<sqlDriver version=\"1.0\">\n"
            + "  <driver name=\"MEM\" className=\"org.hsqldb.jdbc.JDBCDriver\" databaseURL=\"jdbc:hsqldb:mem:{0};x={1}\">\n"
            + "    <library path=\"/no/such/hsqldb.jar\" selected=\"TRUE\"/>\n"
            + "    <parameter value=\"DB=reg\"/>\n"
            + "    <parameter value=\"[user]=sa\"/>\n"
            + "    <parameter value=\"OPT=a=b\"/>\n"
            + "    <parameter value=\"junk\"/>\n"
            + "  </driver>\n"
            + "  <driver name=\"NO_URL\" className=\"x.Driver\"/>\n"
            + "</sqlDriver>\n");
    }

    private static ConnectInfo only(ConnectInfoRegistry reg) {
        assertEquals(1, reg.size());
        return (ConnectInfo) reg.iterator().next();
    }

    @Test
    public void loadSaveLoadKeepsParametersAndProperties() throws Exception {
        ConnectInfoRegistry reg = new ConnectInfoRegistry();
        reg.load(sample());
        // A title under a null language is saved and read back under the empty string.
        only(reg).setL10nTitle("ja", "日本語");
        only(reg).setL10nTitle(null, "Plain");
        File saved = new File(tmp.getRoot(), "saved.xml");
        reg.save(saved);
        ConnectInfoRegistry again = new ConnectInfoRegistry();
        again.load(saved);

        ConnectInfo info = only(again);
        // Plain parameters fill the URL placeholders in order, DB for {0} and OPT for {1}, giving
        // jdbc:hsqldb:mem:reg;x=a=b; the bracketed one becomes the driver property user.
        assertArrayEquals(new String[] {"DB=reg", "OPT=a=b"}, info.getUrlParameters());
        assertArrayEquals(new String[] {"[user]=sa"}, info.getDriverProperties());
        assertEquals("jdbc:hsqldb:mem:reg;x=a=b", info.getUrl());
        assertEquals("sa", info.getProperties().getProperty("user"));
        assertArrayEquals(new String[] {"/no/such/hsqldb.jar"}, info.getLibraryPaths());
        // selected="TRUE" on the library element comes back as isEmbedLibraryPath.
        assertTrue(info.isEmbedLibraryPath());
        assertEquals("日本語", info.getL10nTitle("ja"));
        assertEquals("Plain", info.getL10nTitle(""));
    }

    @Test
    public void failedSaveThrowsAndKeepsThePath() throws Exception {
        ConnectInfoRegistry reg = new ConnectInfoRegistry(true);
        File loaded = sample();
        reg.load(loaded);
        try {
            // The folder does not exist, so writing fails with IOException, and getPath still
            // gives the file loaded earlier.
            reg.save(new File(tmp.getRoot(), "no/such/dir.xml"));
            fail();
        } catch (IOException expected) {
        }
        assertEquals(loaded, reg.getPath());
    }

    @Test
    public void rejectedFilesKeepThePreviousEntries() throws Exception {
        ConnectInfoRegistry reg = new ConnectInfoRegistry(true);
        reg.load(sample());
        // A wrong root element, an unknown version and unclosed XML each fail with a message
        // ending in the text paired with it; after each, the registry still holds MEM.
        String[][] cases = {
            {"<other version=\"1.0\"/>", "Not sql_driver file."},
            {"<sqlDriver version=\"2.0\"/>", "unknown version."},
            {"<sqlDriver>", "Not sql_driver file."},
        };
        for (int i = 0; i < cases.length; i++) {
            try {
                reg.load(xml("bad" + i + ".xml", cases[i][0]));
                fail(cases[i][0]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().endsWith(cases[i][1]));
            }
            assertEquals("MEM", only(reg).getName());
        }
        try {
            reg.load(new File(tmp.getRoot(), "missing.xml"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
