/*
 * Checks DatabaseSectionParameter parsing and how ConnectInfo uses parameters. A text is split at
 * its first '='. A bracketed key gives type 1, a driver property, and a plain key gives type 0, a
 * URL parameter; anything else keeps its text with another type. The template and clone tests show
 * parameters reaching the URL and the driver Properties.
 */
package jp.co.cybelio.vrq.om;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

import jp.co.cybelio.queryutil.DefaultTemplate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseSectionParameterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void defaultTemplatesLoadBackWithUrlParametersAndDriverProperties() throws Exception {
        File dir = tmp.getRoot();
        // DefaultTemplate.create writes sql_default_driver.xml into the folder; the SQLSERVER2000
        // entry is picked out of it.
        DefaultTemplate.create(dir);
        ConnectInfoRegistry reg = new ConnectInfoRegistry(true);
        reg.load(new File(dir, "sql_default_driver.xml"));
        ConnectInfo sql2000 = null;
        for (Iterator it = reg.iterator(); it.hasNext(); ) {
            ConnectInfo ci = (ConnectInfo) it.next();
            if (ci.getName().equals("SQLSERVER2000")) {
                sql2000 = ci;
            }
        }
        // The entry's URL comes out with its parameters filled in, and getProperties holds exactly
        // one driver property.
        assertEquals("jdbc:microsoft:sqlserver://localhost:1433;X=Y", sql2000.getUrl());
        Properties expected = new Properties();
        expected.put("DatabaseName", "pubs");
        assertEquals(expected, sql2000.getProperties());
    }

    @Test
    public void parseSplitsAtFirstEqualsAndToStringGivesTheTextBack() {
        check("HOST=localhost", 0, "HOST", "localhost");
        check("URL=a=b", 0, "URL", "a=b");
        check("[user]=scott", 1, "user", "scott");
        check("[password]=", 1, "password", "");
        // These texts have no usable key: no '=', an empty key, empty brackets or unbalanced
        // brackets; each keeps its text and gets neither type.
        for (String text : new String[] {"noEquals", "=v", "[]=v", "[a=1", "a]=1", ""}) {
            DatabaseSectionParameter p = DatabaseSectionParameter.parse(text);
            assertTrue(text, p.getType() != 0 && p.getType() != 1);
            assertEquals(text, p.toString());
        }
        // null gives a negative type.
        assertTrue(DatabaseSectionParameter.parse(null).getType() < 0);
    }

    @Test
    public void clonedConnectInfoHasItsOwnParametersAndTitles() throws Exception {
        ConnectInfo a = new ConnectInfo();
        a.setDatabaseUrl("jdbc:x:{0}");
        a.setUrlParameter("DB", "one");
        a.setL10nTitle("en", "One");
        // The clone gets its own parameters and titles, so changing B leaves A's URL and title as
        // they were.
        ConnectInfo b = (ConnectInfo) a.clone();
        b.setUrlParameter("DB", "two");
        b.setL10nTitle("en", "Two");
        assertEquals("jdbc:x:one", a.getUrl());
        assertEquals("jdbc:x:two", b.getUrl());
        assertEquals("One", a.getL10nTitle("en"));
        // A ConnectInfo is not equal to its URL string.
        assertFalse(a.equals("jdbc:x:one"));
    }

    /**
     * Each valid text must parse to the given type, key and value, and print back exactly as
     * written.
     */
    private static void check(String text, int type, String key, String value) {
        DatabaseSectionParameter p = DatabaseSectionParameter.parse(text);
        assertEquals(type, p.getType());
        assertEquals(key, p.getKey());
        assertEquals(value, p.getValue());
        assertEquals(text, p.toString());
    }
}
