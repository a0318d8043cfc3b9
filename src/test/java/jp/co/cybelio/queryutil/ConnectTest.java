/*
 * Drives the program's real windows through Gui to connect to HSQLDB databases and checks what the
 * program reports. Each test writes a definition file or a VRQ file in a temporary folder, then
 * either opens it through the File menu or shows a dialog the way a host program would. It logs in
 * as SA through the connect dialog and reads the texts of the inspection or error dialog that
 * answers. Windows are disposed after each test, so one test never sees another's windows.
 */
package jp.co.cybelio.queryutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;

import jp.co.cybelio.queryutil.editor.ConnectInfoEditorDialog;
import jp.co.cybelio.vrq.connect.ConnectionManager;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Connect tests with the HSQLDB jar named in the definitions' library paths. */
public class ConnectTest {

    private static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";
    /**
     * Read from the hsqldb.jar system property, which must name the driver jar when the tests run;
     * every definition here loads the driver from it.
     */
    private static final String JAR = System.getProperty("hsqldb.jar");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /** The manager's loaders live as long as the JVM; each test starts as a fresh program would. */
    @Before
    public void freshManager() {
        ConnectionManager.getInstance().init();
    }

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    /** Writes a sql_driver.xml; each definition is {class name, jar, URL} and is named D0, D1, ... */
    private File registryFile(String[]... defs) throws IOException {
        StringBuilder sb = new StringBuilder("<sqlDriver version=\"1.0\">");
        for (int i = 0; i < defs.length; i++) {
            sb.append("<driver name=\"D").append(i).append("\" className=\"").append(defs[i][0])
                    .append("\" databaseURL=\"").append(defs[i][2]).append("\"><library path=\"")
                    .append(defs[i][1]).append("\" selected=\"TRUE\"/></driver>");
        }
        // TemporaryFolder.newFile fails when the file already exists, so a test can call
        // registryFile only once.
        File f = tmp.newFile("sql_driver.xml");
        Files.writeString(f.toPath(), sb.append("</sqlDriver>").toString());
        return f;
    }

    /** Starts the program's frame and picks file through the File menu item menuKey. */
    private JFrame startAndOpen(String menuKey, File file) {
        // The frame is shown by a later call on the event thread; the test thread then polls until
        // it is showing.
        Gui.later(() -> {
            QueryUtilFrame f = new QueryUtilFrame();
            f.pack();
            f.setVisible(true);
        });
        JFrame frame = (JFrame) Gui.window(w -> w instanceof QueryUtilFrame);
        // The first menu of the bar is taken as the File menu, and its item is found by its label
        // from the resource bundle.
        JMenu menu = frame.getJMenuBar().getMenu(0);
        Gui.edt(() -> menu.doClick());
        // Gui.click presses later, so the modal file chooser the item opens does not block the
        // test; choose then waits for that chooser.
        Gui.click(menu.getPopupMenu(), config.getString(menuKey));
        Gui.choose(file);
        return frame;
    }

    /** Logs in as SA in the showing connect dialog. */
    private static void login() {
        Window d = Gui.window(w -> w instanceof ConnectDialog);
        // The user field is the first editable plain text field; the password field is excluded
        // and stays empty.
        JTextField user = Gui.find(d, JTextField.class,
                f -> f.isEditable() && !(f instanceof JPasswordField));
        Gui.edt(() -> user.setText("SA"));
        Gui.click(d, "OK");
    }

    /** Selects (so expands) the list page row, presses its Connect and logs in. */
    private void connectRow(JFrame frame, int row) {
        // Waiting for a table with more than row rows also waits until the list page has loaded
        // the definitions.
        HierarchicalTable t = Gui.find(frame, HierarchicalTable.class, x -> x.getRowCount() > row);
        Gui.edt(() -> t.setRowSelectionInterval(row, row));
        Gui.click(frame, config.getString("common.button.connect"));
        login();
    }

    /** The texts shown in w's text components, one per line. */
    private static String texts(Container root) {
        StringBuilder sb = new StringBuilder();
        for (Component c : root.getComponents()) {
            // Text components are not searched further, while other containers are searched
            // recursively, so texts come out in component order.
            sb.append(c instanceof JTextComponent ? ((JTextComponent) c).getText() + "\n"
                    : c instanceof Container ? texts((Container) c) : "");
        }
        return sb.toString();
    }

    /** Closes the inspection or error dialog that answers a login; returns the texts it showed. */
    private static String closeAnswer() {
        // A successful login is answered by an inspection dialog closed with CLOSE, a failure by
        // an error dialog closed with OK.
        Window w = Gui.window(x -> x instanceof InspectionDialog || x instanceof ExceptionDialog);
        String shown = Gui.edt(() -> texts(w));
        Gui.click(w, w instanceof ExceptionDialog ? "OK" : "CLOSE");
        // Waiting until the dialog hides keeps the next window lookup from finding it again.
        Gui.waitFor(() -> !w.isShowing());
        return shown;
    }

    @Test
    public void listPageConnectShowsWhatTheDatabaseReports() throws IOException {
        String fileUrl = "jdbc:hsqldb:file:" + tmp.newFolder("db").getPath() + "/test";
        JFrame frame = startAndOpen("connectUtil.menu.file.item.open",
                registryFile(new String[] {DRIVER, JAR, "jdbc:hsqldb:mem:list"},
                        new String[] {DRIVER, JAR, fileUrl}));
        for (String url : new String[] {"jdbc:hsqldb:mem:list", fileUrl}) {
            // Row 0 holds the in-memory definition and row 1 the file one, in the order they were
            // written to the registry file.
            connectRow(frame, url.equals(fileUrl) ? 1 : 0);
            String shown = closeAnswer();
            assertTrue(shown, shown.contains("HSQL Database Engine") && shown.contains(url));
        }
    }

    @Test
    public void listPageConnectErrorsShowTheReason() throws IOException {
        // The first definition names a class that does not exist, and the second points at a jar
        // that does not exist; the test expects the class-not-found message and the getConnection
        // message for them.
        JFrame frame = startAndOpen("connectUtil.menu.file.item.open",
                registryFile(new String[] {"org.hsqldb.Nope", JAR, "jdbc:hsqldb:mem:err"},
                        new String[] {DRIVER, tmp.getRoot() + "/none.jar", "jdbc:hsqldb:mem:err"}));
        connectRow(frame, 0);
        String shown = closeAnswer();
        assertTrue(shown, shown.contains(config.getString("message.error.driver.classNotFound")));
        // The connect dialog stays open after a failure.
        Gui.click(Gui.window(w -> w instanceof ConnectDialog), "CANCEL");
        connectRow(frame, 1);
        shown = closeAnswer();
        assertTrue(shown, shown.contains(config.getString("message.error.getConnection")));
    }

    @Test
    public void aDatabaseErrorWithoutMessageIsShown() {
        JFrame host = Gui.edt(() -> new JFrame());
        Gui.later(() -> {
            // A SQLException with no message and error code 0; the dialog must still show the
            // error code.
            ExceptionDialog d = new ExceptionDialog(host, new SQLException());
            d.pack();
            d.setVisible(true);
        });
        String shown = closeAnswer();
        assertTrue(shown, shown.contains("[Error Code: 0]"));
    }

    @Test
    public void vrqEditorConnectTestUsesTheUnsavedWorkingCopy() throws IOException {
        File vrq = tmp.newFile("a.vrq");
        // A minimal VRQ file whose Database section names the driver, the URL and the jar as its
        // library.
        Files.writeString(vrq.toPath(), "[Application]\nVersion=1.0\n[Database]\nJDBC=V\nClassName=" + DRIVER
                + "\nDatabaseURL=jdbc:hsqldb:mem:vrq\nLibrary1=" + JAR + "\nFormat=-1\nConnect=\nDBQ=\n");
        startAndOpen("connectUtil.menu.file.item.openVrq", vrq);
        // The editor window is found by its title containing the file's absolute path.
        Window editor = Gui.window(vrq.getAbsolutePath());
        edit(editor, "URL.DbUrl", "jdbc:hsqldb:mem:edited");
        // The edit is not saved, so finding the edited URL in the answer proves the connect test
        // used the working copy rather than the file.
        Gui.click(editor, "RUN");
        login();
        String shown = closeAnswer();
        assertTrue(shown, shown.contains("jdbc:hsqldb:mem:edited"));
    }

    /** Types value into the editor's property row fullName and presses Enter. */
    private static void edit(Window editor, String fullName, String value) {
        PropertyTable t = Gui.find(editor, PropertyTable.class, x -> true);
        Gui.edt(() -> {
            PropertyTableModel m = (PropertyTableModel) t.getModel();
            for (int r = 0; r < m.getRowCount(); r++) {
                if (m.getPropertyAt(r) != null && m.getPropertyAt(r).getFullName().equals(fullName)) {
                    // Column 1 is the value column; the cast expects a plain text editor there.
                    t.editCellAt(r, 1);
                    JTextField f = (JTextField) t.getEditorComponent();
                    f.setText(value);
                    // Fires the editor's action as Enter would, which commits the typed value.
                    f.postActionEvent();
                }
            }
        });
    }

    /** Shows a host program's connect dialog for info in mode and returns it. */
    private static ConnectDialog open(JFrame host, ConnectInfo info, int mode) {
        Gui.later(() -> {
            ConnectDialog d = new ConnectDialog(host, info);
            d.setMode(mode);
            // The definition is editable only when the dialog is asked for a connection definition
            // rather than a connection.
            d.setConnectInfoEditable(mode == ConnectDialog.MODE_GET_CONNECTINFO);
            d.pack();
            d.setVisible(true);
        });
        return (ConnectDialog) Gui.window(w -> w instanceof ConnectDialog);
    }

    @Test
    public void hostGetsAConnectionOrAnEditedDefinition() throws Exception {
        ConnectInfoRegistry registry = new ConnectInfoRegistry();
        registry.load(registryFile(new String[] {DRIVER, JAR, "jdbc:hsqldb:mem:host"},
                new String[] {"org.hsqldb.Nope", JAR, "jdbc:hsqldb:mem:host"}));
        // The definitions are taken in file order: first the working one, then the one with the
        // wrong class name.
        Iterator<?> it = registry.iterator();
        JFrame host = Gui.edt(() -> new JFrame());
        ConnectDialog d = open(host, (ConnectInfo) it.next(), ConnectDialog.MODE_GET_CONNECTION);
        login();
        Gui.waitFor(() -> !d.isShowing());
        // In connection mode the dialog closes itself after login and hands over an open
        // connection, which try-with-resources closes.
        try (Connection c = d.getConnection()) {
            assertFalse(c.isClosed());
            assertEquals("jdbc:hsqldb:mem:host", c.getMetaData().getURL());
        }

        ConnectDialog e = open(host, (ConnectInfo) it.next(), ConnectDialog.MODE_GET_CONNECTINFO);
        login();
        // This login fails on the wrong class name, and its error dialog is closed before editing.
        closeAnswer();
        Gui.click(e, "EDIT");
        Window editor = Gui.window(w -> w instanceof ConnectInfoEditorDialog);
        edit(editor, "ClassName", DRIVER);
        Gui.click(editor, "OK");
        Gui.waitFor(() -> !editor.isShowing());
        // After fixing the class name, OK must make the dialog give back the edited definition
        // with the user name typed at login.
        Gui.click(e, "OK");
        Gui.waitFor(() -> !e.isShowing());
        assertEquals(DRIVER, e.getConnectedInfo().getClassName());
        assertEquals("SA", e.getConnectedInfo().getUserName());
    }
}
