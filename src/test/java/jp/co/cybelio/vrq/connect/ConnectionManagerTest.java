/*
 * Tests ConnectionManager, a shared singleton that registers JDBC driver loaders per connection
 * definition and hands out drivers and connections. Definitions loading from the same jar share
 * one driver class. hsqldb file URLs use a loader type of their own whose parent is a
 * JdbcDriverClassLoader. Each test resets the manager first through init because its state
 * outlives every test.
 */
package jp.co.cybelio.vrq.connect;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jp.co.cybelio.vrq.om.ConnectInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * HSQLDB is not on the test class path; it is loaded from its jar (system property hsqldb.jar)
 * as a definition's library path.
 */
public class ConnectionManagerTest {

    private static final String JAR    = System.getProperty("hsqldb.jar");
    private static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * getInstance returns the same manager to every test, which is why setUp resets it.
     */
    private final ConnectionManager manager = ConnectionManager.getInstance();

    @Before
    public void setUp() {
        // Fails early with the property value when the jar is not there, so a wrong build setting
        // isn't reported as a driver error.
        assertTrue("hsqldb.jar: " + JAR, JAR != null && new File(JAR).isFile());
        manager.init();
    }

    private static ConnectInfo info(String name, String className, String url, String lib) {
        ConnectInfo info = new ConnectInfo();
        info.setName(name);
        info.setClassName(className);
        info.setDatabaseUrl(url);
        info.setLibraryPaths(new String[] {lib});
        return info;
    }

    /** Runs sql on the connection and closes it; returns the first column of a query. */
    private static int run(Connection conn, String sql) throws SQLException {
        // Both the connection passed in and the statement are closed on return. execute returns
        // false for a statement with no result set, giving -1; otherwise the first column of the
        // first row is returned.
        try (Connection c = conn; Statement st = c.createStatement()) {
            if ( !st.execute(sql)) {
                return -1;
            }
            try (ResultSet rs = st.getResultSet()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    @Test
    public void basicLoaderConnectsAndIsSharedByEqualDefinitions() throws Exception {
        ConnectInfo a = info("A", DRIVER, "jdbc:hsqldb:mem:{0}", JAR);
        // {0} in the URL is filled from DB, so the connection goes to jdbc:hsqldb:mem:cmA.
        a.setUrlParameter("DB", "cmA");
        // register answers true when it sets up a loader; the same definition a second time gives
        // false.
        assertTrue(manager.register(a));
        assertFalse(manager.register(a));
        Driver driver = manager.getDriver(a);
        assertTrue(driver.getClass().getClassLoader() instanceof JdbcDriverClassLoader);
        assertEquals(2, run(manager.getConnection(a, driver, "SA", ""), "VALUES (1 + 1)"));

        ConnectInfo b = info("B", DRIVER, "jdbc:hsqldb:mem:cmB", JAR);
        assertTrue(manager.register(b));
        // B names the same jar, so its driver is the same class, from the loader made when A was
        // registered.
        assertSame(driver.getClass(), manager.getDriver(b).getClass());

        assertTrue(manager.rebuild(a));
        assertEquals(2, run(manager.getConnection(a, manager.getDriver(a), "SA", ""), "VALUES (1 + 1)"));
        // Removing A leaves B's driver in place, and getConnectionTemporarily still connects for A
        // without registering it again.
        assertTrue(manager.remove(a));
        assertNull(manager.getDriver(a));
        assertSame(driver.getClass(), manager.getDriver(b).getClass());
        assertEquals(2, run(manager.getConnectionTemporarily(a, "SA", ""), "VALUES (1 + 1)"));
    }

    @Test
    public void loadersWithPathsInAnotherOrderAreEqualAndHashAlike() {
        ConnectInfo a = info("A", DRIVER, "jdbc:hsqldb:mem:a", JAR);
        ConnectInfo b = info("B", DRIVER, "jdbc:hsqldb:mem:b", JAR);
        a.setLibraryPaths(new String[] {JAR, "x.jar"});
        b.setLibraryPaths(new String[] {"x.jar", JAR});
        // Loaders compare equal when their paths match regardless of order, and they hash alike as
        // equals requires.
        JdbcDriverLoader la = new JdbcDriverLoader(a);
        JdbcDriverLoader lb = new JdbcDriverLoader(b);
        assertEquals(la, lb);
        assertEquals(la.hashCode(), lb.hashCode());
    }

    @Test
    public void hsqldbFileUsesTheSharedNativeLibraryLoader() throws Exception {
        // Backslashes become slashes so the URL has one form on every platform.
        String dir = tmp.getRoot().getAbsolutePath().replace('\\', '/');
        ConnectInfo f = info("F", DRIVER, "jdbc:hsqldb:file:" + dir + "/db/test", JAR);
        assertEquals(JdbcDriverLoader.TYPE_NL_HSQLDB_FILE, JdbcDriverLoader.getDriverType(f));
        assertTrue(manager.register(f));
        Driver driver = manager.getDriver(f);
        // Here the driver's loader is a child of a JdbcDriverClassLoader, unlike the basic case
        // where the JdbcDriverClassLoader loads the driver itself.
        assertTrue(driver.getClass().getClassLoader().getParent() instanceof JdbcDriverClassLoader);
        run(manager.getConnection(f, driver, "SA", ""), "CREATE TABLE T (ID INT)");
        run(manager.getConnection(f, driver, "SA", ""), "INSERT INTO T VALUES (7)");

        // Another definition of the same type only adds its paths to the existing loader.
        ConnectInfo g = info("G", DRIVER, "jdbc:hsqldb:file:" + dir + "/db/test", JAR);
        // G is of the same type, so register only adds its paths to the existing loader and
        // returns false; G then reads the row inserted through F.
        assertFalse(manager.register(g));
        assertSame(driver.getClass(), manager.getDriver(g).getClass());
        assertEquals(7, run(manager.getConnectionTemporarily(g, "SA", ""), "SELECT ID FROM T"));
        // SHUTDOWN closes the file database that F opened in the temporary folder.
        run(manager.getConnection(f, driver, "SA", ""), "SHUTDOWN");
    }

    @Test
    public void wrongClassOrMissingJarGivesNoDriver() throws Exception {
        ConnectInfo wrong = info("W", "org.hsqldb.Nope", "jdbc:hsqldb:mem:w", JAR);
        // The jar exists, so registration works; the wrong class name only shows up in getDriver,
        // as a DriverLoadException caused by ClassNotFoundException.
        assertTrue(manager.register(wrong));
        try {
            manager.getDriver(wrong);
            fail();
        } catch (DriverLoadException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }

        ConnectInfo missing = info("M", DRIVER, "jdbc:hsqldb:mem:m", new File(tmp.getRoot(), "none.jar").getPath());
        // A jar that is not there makes register return false, and both getDriver and
        // getConnectionTemporarily give null rather than throwing.
        assertFalse(manager.register(missing));
        assertNull(manager.getDriver(missing));
        assertNull(manager.getConnectionTemporarily(missing, "SA", ""));
    }
}
