/*
 * Shows QueryUtilDialog the way a host program would, over a registry loaded from a one-definition
 * file for an in-memory HSQLDB database, and checks what the dialog hands back. A successful
 * connect must fill every result getter, and Escape must clear them all even when they were set
 * before.
 */
package jp.co.cybelio.queryutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;
import jp.co.cybelio.vrq.om.DatabaseSection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A host program lets the user pick and log in to a connection through QueryUtilDialog. */
public class QueryUtilDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    private final ConnectInfoRegistry registry = new ConnectInfoRegistry();

    private QueryUtilDialog dialog;

    /** The host loads its sql_driver.xml and shows the dialog modal. */
    @Before
    public void open() throws Exception {
        // The single definition is named HSQL_HOST, and the connect dialog is later found by that
        // name in its title.
        File xml = tmp.newFile("sql_driver.xml");
        Files.writeString(xml.toPath(), "<sqlDriver version=\"1.0\"><driver name=\"HSQL_HOST\""
                + " className=\"org.hsqldb.jdbc.JDBCDriver\" databaseURL=\"jdbc:hsqldb:mem:host\"><library path=\""
                + System.getProperty("hsqldb.jar") + "\" selected=\"TRUE\"/></driver></sqlDriver>");
        registry.load(xml);
        // Built on the event thread, then shown by a later call, because setVisible on a modal
        // dialog blocks until the dialog closes.
        dialog = Gui.edt(() -> new QueryUtilDialog(registry));
        Gui.later(() -> {
            dialog.pack();
            dialog.setVisible(true);
        });
        Gui.waitFor(dialog::isShowing);
    }

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void connectHandsTheDefinitionBack() {
        JTable table = Gui.find(dialog, JTable.class, t -> "ConnectInfoList".equals(t.getName()));
        Gui.edt(() -> table.setRowSelectionInterval(0, 0));
        Gui.click(dialog, config.getString("common.button.connect"));
        Container connect = Gui.window("HSQL_HOST");
        // The first editable text field found in the connect dialog is taken as the user field;
        // the password stays empty.
        JTextField user = Gui.find(connect, JTextField.class, JTextField::isEditable);
        Gui.edt(() -> user.setText("SA"));
        Gui.click(connect, "OK");
        // Waits for disposal, not just hiding, before reading the results.
        Gui.waitFor(() -> !dialog.isDisplayable());

        assertEquals(0, dialog.getDialogResult());
        assertEquals("HSQL_HOST", dialog.getConnectedInfoName());
        assertEquals("SA", dialog.getConnectedInfo().getUserName());
        assertEquals("jdbc:hsqldb:mem:host", dialog.getConnectedDatabaseSection().getDatabaseUrl());
        assertEquals("HSQL Database Engine Driver", dialog.getConnectedDriverName());
        // The driver version is checked against the jar name: a jar named name-V.jar must report
        // version V.
        assertTrue(System.getProperty("hsqldb.jar").endsWith("-" + dialog.getConnectedDriverVersion() + ".jar"));
    }

    @Test
    public void escapeCancelsAndClearsThePick() {
        Gui.edt(() -> {
            // Every result is set first, so the test shows that Escape clears them rather than
            // that they were never set.
            dialog.setConnectedInfo((ConnectInfo) registry.iterator().next());
            dialog.setConnectedDatabaseSection(new DatabaseSection());
            dialog.setConnectedInfoName("picked");
            dialog.setConnectedDriverName("picked");
            dialog.setConnectedDriverVersion("picked");
            dialog.setDialogResult(QueryUtilDialog.RESULT_AFFIRMED);
            // Sends Escape through the root pane's key bindings, as a real key press would.
            SwingUtilities.processKeyBindings(new KeyEvent(dialog.getRootPane(), KeyEvent.KEY_PRESSED, 0, 0,
                    KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        });
        Gui.waitFor(() -> !dialog.isDisplayable());

        assertEquals(-1, dialog.getDialogResult());
        assertNull(dialog.getConnectedInfo());
        assertNull(dialog.getConnectedDatabaseSection());
        // The joined text is empty only if each of the three is an empty string; a null would show
        // as "null".
        assertEquals("", dialog.getConnectedInfoName() + dialog.getConnectedDriverName()
                + dialog.getConnectedDriverVersion());
    }
}
