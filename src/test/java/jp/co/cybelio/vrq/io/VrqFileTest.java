/*
 * Round-trips .vrq files, INI-style text with [Application], [Database] and [Query] sections,
 * through VrqIniFileReader and VrqDefaultIniFileWriter. The tests build files from line arrays and
 * compare the saved bytes, so they check what a save changes and what it leaves exactly as it was.
 * ConnectInfoUtilities turns the Database section into a ConnectInfo and writes one back into it.
 */
package jp.co.cybelio.vrq.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.om.VrqObject;
import jp.co.cybelio.vrq.util.ConnectInfoUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VrqFileTest {

    /**
     * The leading comment line and the blank line must survive a save unchanged.
     */
    private static final String[] HEAD = {"; query definition", "[Application]", "Version=2.1", "", "[Database]"};
    /**
     * Parameter2 is bracketed, so it is a driver property and is read back as the user name;
     * Connect and DBQ hold text with '=' and a backslash.
     */
    private static final String[] OLD_DB = {
        "JDBC=OLD", "ClassName=old.Driver", "DatabaseURL=jdbc:old:{0}", "Library1=/old/old.jar",
        "Parameter1=DB=olddb", "Parameter2=[user]=scott", "Format=2", "Connect=ODBC;DSN=x", "DBQ=c:\\a.mdb"};
    /**
     * Timeout is not among the keys the section writes, yet it stays in place; the SQL value
     * contains '=', and the last line has a non-ASCII key and value that must survive as UTF-8.
     */
    private static final String[] TAIL = {"Timeout=30", "", "[Query]", "SQL1=SELECT * FROM T WHERE A='x=1'", "列=日本語"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each line ends in CRLF and the text is encoded as UTF-8, the bytes the writer is expected to
     * reproduce.
     */
    private static byte[] crlf(String[]... parts) {
        StringBuilder sb = new StringBuilder();
        for (String[] part : parts) {
            for (String line : part) {
                sb.append(line).append("\r\n");
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private File write(String name, byte[] content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content);
        return f;
    }

    @Test
    public void databaseSectionIsReplacedAndEverythingElseKept() throws Exception {
        File file = write("a.vrq", crlf(HEAD, OLD_DB, TAIL));
        VrqObject vrq = new VrqIniFileReader().load(file);
        assertEquals("2.1", vrq.getApplicationSection().getVersion());
        assertEquals(file.getAbsolutePath(), vrq.getPath());
        DatabaseSection ds = vrq.getDatabaseSection();
        ConnectInfo old = ConnectInfoUtilities.createConnectInfo(ds);
        assertEquals("OLD", old.getName());
        // The {0} in DatabaseURL is filled from Parameter1, DB=olddb.
        assertEquals("jdbc:old:olddb", old.getUrl());
        assertEquals("scott", old.getUserName());
        assertEquals(2, old.getFormat());
        assertArrayEquals(new String[] {"/old/old.jar"}, old.getLibraryPaths());

        // Saving unchanged data reproduces the file byte for byte.
        new VrqDefaultIniFileWriter().save(vrq);
        assertArrayEquals(crlf(HEAD, OLD_DB, TAIL), Files.readAllBytes(file.toPath()));

        ConnectInfo other = new ConnectInfo();
        other.setName("NEW");
        other.setClassName("org.hsqldb.jdbc.JDBCDriver");
        other.setDatabaseUrl("jdbc:hsqldb:mem:{0}");
        other.setLibraryPaths(new String[] {"/lib/hsqldb.jar"});
        other.setUrlParameter("DB", "test");
        other.setDriverProperty("user", "sa");
        other.setFormat(0);
        // The new definition's values replace the old ones in their existing lines; Connect and
        // DBQ, which the new ConnectInfo does not set, keep their old values.
        ConnectInfoUtilities.updateDatabaseSection(ds, other);
        new VrqDefaultIniFileWriter().save(vrq);
        String[] newDb = {"JDBC=NEW", "ClassName=org.hsqldb.jdbc.JDBCDriver", "DatabaseURL=jdbc:hsqldb:mem:{0}",
            "Parameter1=DB=test", "Parameter2=[user]=sa", "Format=0", "Connect=ODBC;DSN=x", "DBQ=c:\\a.mdb"};
        assertArrayEquals(crlf(HEAD, newDb, TAIL), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void fileWithoutDatabaseSectionGetsOneAppended() throws Exception {
        // LF line ends; readAllLines drops terminators, so the comparison holds whatever ending
        // the writer uses.
        File file = write("b.vrq", "[Application]\nVersion=1\n[Query]\nSQL1=SELECT 1\n".getBytes(StandardCharsets.UTF_8));
        VrqObject vrq = new VrqIniFileReader().load(file);
        vrq.getDatabaseSection().setJdbc("X");
        vrq.getDatabaseSection().setLibraryPaths(new String[] {"/a.jar", "/b.jar"});
        new VrqDefaultIniFileWriter().save(vrq);
        // A file without a Database section gets one appended at the end with every key written:
        // empty when unset, and -1 for Format.
        List<String> expected = new ArrayList<>(Arrays.asList("[Application]", "Version=1", "[Query]", "SQL1=SELECT 1",
            "[Database]", "JDBC=X", "ClassName=", "DatabaseURL=", "Library1=/a.jar", "Library2=/b.jar",
            "Format=-1", "Connect=", "DBQ="));
        assertEquals(expected, Files.readAllLines(file.toPath()));
        assertArrayEquals(new String[] {"/a.jar", "/b.jar"},
                          new VrqIniFileReader().load(file).getDatabaseSection().getLibraryPaths());
    }

    @Test
    public void notVrqAndBrokenFiles() throws Exception {
        File text = write("readme.vrq", "just\ntext = here\n".getBytes(StandardCharsets.UTF_8));
        // Text without sections still loads, with an empty version.
        assertEquals("", new VrqIniFileReader().load(text).getApplicationSection().getVersion());

        // The Windows-31J bytes of the Japanese text are not valid UTF-8, and the reader rejects
        // the file.
        File sjis = write("sjis.vrq", "[Application]\nVersion=1\n[Q]\nA=日本語\n".getBytes("Windows-31J"));
        try {
            new VrqIniFileReader().load(sjis);
            fail();
        } catch (VrqObjectException expected) {
        }
        try {
            new VrqIniFileReader().load(new File(tmp.getRoot(), "missing.vrq"));
            fail();
        } catch (FileNotFoundException expected) {
        }
        try {
            // Saving a VrqObject that was never loaded from a file throws.
            new VrqDefaultIniFileWriter().save(new VrqObject());
            fail();
        } catch (VrqObjectException expected) {
        }
    }
}
