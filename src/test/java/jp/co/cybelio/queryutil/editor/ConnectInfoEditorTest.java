/*
 * Drives the connection editor dialog through its real Swing windows. editA builds a registry
 * holding A and B, shows the main frame, selects the first list row and presses Edit, so each test
 * starts with `editor` open on A. Tests reach the editor's property table in two ways: openCell
 * opens a row's "..." popup, and type commits a value by row index. They answer modal prompts with
 * input or answer, then press OK or CANCEL and check the ConnectInfo objects. tearDown closes the
 * windows and calls ConnectionManager init so no test inherits the loaders of another.
 */
package jp.co.cybelio.queryutil.editor;

import static jp.co.cybelio.queryutil.Gui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jp.co.cybelio.queryutil.ConnectDialog;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.QueryUtilFrame;
import jp.co.cybelio.vrq.connect.ConnectionManager;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The list page's Edit button and the editor's cells, popups and buttons. */
public class ConnectInfoEditorTest {

    /**
     * Button and message texts come from the same configuration the UI reads, so the tests find
     * controls by the labels actually shown.
     */
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /**
     * Absolute form of the driver jar named by the hsqldb.jar system property; the library test
     * expects exactly this string back in A's list.
     */
    private final String jar = new File(System.getProperty("hsqldb.jar")).getAbsolutePath();
    private ConnectInfo a;
    private ConnectInfoEditorDialog editor;

    @Before
    public void editA() {
        ConnectInfoRegistry registry = new ConnectInfoRegistry();
        // The popup tests start from A's two library paths in this order: index 1 is /lib/two.jar
        // and the list has two entries.
        a = info("A", "jdbc:hsqldb:file:/data/db", "/lib/one.jar", "/lib/two.jar");
        registry.add(a);
        // B gives the duplicate-name check in missingJarIsRefusedAndTakenOrEmptyNamesAreAskedAgain
        // a name that is already taken.
        registry.add(info("B", "jdbc:hsqldb:mem:b"));
        Window frame = edt(() -> {
            QueryUtilFrame f = new QueryUtilFrame(registry);
            f.pack();
            f.setVisible(true);
            return f;
        });
        // Row 0 of the frame's list shows A, which cancelWithChangesAsksAndYesStoresAsOkDoes also
        // relies on when it reads row 0 back.
        HierarchicalTable list = find(frame, HierarchicalTable.class, t -> true);
        edt(() -> list.setRowSelectionInterval(0, 0));
        click(frame, config.getString("common.button.edit"));
        // Edit opens the editor as its own window, found by its type rather than its title.
        editor = (ConnectInfoEditorDialog) window(w -> w instanceof ConnectInfoEditorDialog);
    }

    @After
    public void tearDown() {
        disposeAll();
        // Drops the driver loaders registered for A and B (jdbc:hsqldb:file: has one per JVM).
        ConnectionManager.getInstance().init();
    }

    private static ConnectInfo info(String name, String url, String... libs) {
        ConnectInfo i = new ConnectInfo();
        i.setName(name);
        i.setClassName("org.hsqldb.jdbc.JDBCDriver");
        i.setDatabaseUrl(url);
        i.setLibraryPaths(libs);
        return i;
    }

    /** Starts editing the row shown as displayKey, clicks its "..." button and returns the popup. */
    private Window openCell(String displayKey) {
        PropertyTable table = find(editor, PropertyTable.class, t -> true);
        String display = config.getString(displayKey);
        Component cell = edt(() -> {
            PropertyTableModel m = (PropertyTableModel) table.getModel();
            // Every row is scanned without stopping, so if two rows had the same display name the
            // later one would be left editing; rows with no Property are skipped, and column 1
            // holds the values.
            for (int r = 0; r < m.getRowCount(); r++) {
                Property p = m.getPropertyAt(r);
                if (p != null && display.equals(p.getDisplayName())) {
                    table.editCellAt(r, 1);
                }
            }
            // The component returned is the cell editor of the matched row, the panel whose "..."
            // button opens that row's popup.
            return table.getEditorComponent();
        });
        click((Container) cell, "...");
        // The popup is told apart from other windows by having the editor as its owner.
        return window(w -> w.getOwner() == editor);
    }

    private void typeName(String name) {
        // Row 1 of the editor's table is the name row.
        type(editor, 1, name);
    }

    /** Types text into the value cell of row and presses Enter. */
    private static void type(Window dialog, int row, String text) {
        PropertyTable table = find(dialog, PropertyTable.class, t -> true);
        edt(() -> {
            table.editCellAt(row, 1);
            JTextField f = (JTextField) table.getEditorComponent();
            f.setText(text);
            // postActionEvent fires the field's action as Enter would, which commits the edit to
            // the table.
            f.postActionEvent();
        });
    }

    /** Answers the next input dialog with text; returns its message. */
    private static String input(String text) {
        // A dialog is taken as a prompt when its first content component is a JOptionPane.
        Window w = window(x -> x instanceof JDialog && ((JDialog) x).getContentPane().getComponent(0) instanceof JOptionPane);
        JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
        edt(() -> {
            // The input value is set before the value, so the text is in place when OK is given to
            // the pane.
            pane.setInputValue(text);
            pane.setValue(JOptionPane.OK_OPTION);
        });
        // The message is read from the pane just answered, so callers assert on the prompt that
        // received the text, not on the next one.
        return String.valueOf(pane.getMessage());
    }

    @Test
    public void libraryPathPopupEditsTheJarList() {
        Window popup = openCell("connectUtil.editor.disp.libs");
        JList<?> paths = find(popup, JList.class, l -> true);
        assertEquals("/lib/two.jar", edt(() -> paths.getModel().getElementAt(1)));
        // Trace of the list: [one, two]; Up on index 1 gives [two, one] with index 0 selected;
        // Remove drops two.jar, leaving [one]; Add appends the jar, giving [one, jar]; Down on
        // index 0 gives [jar, one], the order asserted after OK.
        edt(() -> paths.setSelectedIndex(1));
        click(popup, config.getString("common.button.up"));
        waitFor(() -> paths.getSelectedIndex() == 0);
        click(popup, config.getString("common.button.remove"));
        click(popup, config.getString("common.button.add"));
        choose(new File(jar));
        waitFor(() -> paths.getModel().getSize() == 2);
        edt(() -> paths.setSelectedIndex(0));
        click(popup, config.getString("common.button.down"));
        click(popup, config.getString("common.button.ok"));
        waitFor(() -> !popup.isShowing());
        click(editor, "OK");
        waitFor(() -> !editor.isShowing());
        assertArrayEquals(new String[] {jar, "/lib/one.jar"}, a.getLibraryPaths());
    }

    @Test
    public void driverPropertyPopupStoresNameValuePairs() {
        Window popup = openCell("connectUtil.editor.disp.props");
        JTextField name = find(popup, JTextField.class, f -> true);
        JTextField value = find(popup, JTextField.class, f -> f != name);
        JTable props = find(popup, JTable.class, t -> true);
        // The second "x" entry replaces the first instead of adding a row, so the table ends with
        // two rows, user=sa and x=2.
        for (String[] nv : new String[][] {{"user", "sa"}, {"x", "1"}, {"x", "2"}}) {
            edt(() -> {
                name.setText(nv[0]);
                value.setText(nv[1]);
            });
            click(popup, config.getString("common.button.update"));
        }
        waitFor(() -> props.getRowCount() == 2 && "2".equals(props.getValueAt(1, 1)));
        // Remove takes out the x row, as the stored result shows, while Clear only empties the two
        // fields; the remaining row is stored in bracketed form as a driver property.
        click(popup, config.getString("common.button.remove"));
        waitFor(() -> props.getRowCount() == 1);
        click(popup, config.getString("common.button.clear"));
        waitFor(() -> name.getText().isEmpty() && value.getText().isEmpty());
        click(popup, config.getString("common.button.ok"));
        waitFor(() -> !popup.isShowing());
        click(editor, "OK");
        waitFor(() -> !editor.isShowing());
        assertArrayEquals(new String[] {"[user]=sa"}, a.getDriverProperties());
    }

    @Test
    public void urlWizardTurnsSelectedTextIntoAParameterAndClearFoldsItBack() {
        // Checks are made on the editor's working ConnectInfo, which the wizard changes while the
        // editor stays open.
        ConnectInfo edited = editor.getConnectInfo();
        click(openCell("connectUtil.editor.disp.url"), config.getString("connectUtil.editor.callEditorDialog.editUrlParams"));
        Window wizard = window(config.getString("urlParameterWizard.title"));
        click(wizard, "NEXT");
        JTextArea url = find(wizard, JTextArea.class, t -> t.getText().startsWith("jdbc:"));
        // Selects from "/data" to the end, that is "/data/db" in jdbc:hsqldb:file:/data/db;
        // Replace turns the selection into a parameter named from the prompt, here DB, giving
        // jdbc:hsqldb:file:{0} with DB=/data/db.
        edt(() -> url.select(url.getText().indexOf("/data"), url.getText().length()));
        click(wizard, config.getString("common.button.replace"));
        input("DB");
        click(wizard, "FINISH");
        waitFor(() -> !wizard.isShowing());
        assertEquals("jdbc:hsqldb:file:{0}", edited.getDatabaseUrl());
        assertArrayEquals(new String[] {"DB=/data/db"}, edited.getUrlParameters());

        // The clear action writes each parameter value back into the URL and removes the
        // parameters, restoring the plain URL.
        click(openCell("connectUtil.editor.disp.url"),
                config.getString("connectUtil.editor.callEditorDialog.clearUrlParams"));
        waitFor(() -> edited.getUrlParameterCount() == 0);
        assertEquals("jdbc:hsqldb:file:/data/db", edited.getDatabaseUrl());
    }

    @Test
    public void cancelWithChangesAsksAndYesStoresAsOkDoes() {
        typeName("A2");
        // CANCEL after a change asks whether to save; YES stores the edit into A as OK would, and
        // the frame's list then shows the new name.
        click(editor, "CANCEL");
        assertTrue(answer(JOptionPane.YES_OPTION).contains(config.getString("message.confirm.saveData")));
        waitFor(() -> !editor.isShowing());
        assertEquals("A2", a.getName());
        HierarchicalTable list = find(window(w -> w instanceof QueryUtilFrame), HierarchicalTable.class, t -> true);
        assertEquals("A2", edt(() -> ((ConnectInfo) list.getValueAt(0, 0)).getName()));
    }

    @Test
    public void connectTestEditorCancelThenYesHandsBackTheEditedCopy() {
        ConnectInfo b = info("B", "jdbc:hsqldb:mem:b");
        // A ConnectDialog in MODE_GET_CONNECTINFO serves as the owner of the editor opened here
        // for B.
        ConnectDialog conn = edt(() -> {
            ConnectDialog d = new ConnectDialog(editor, b);
            d.setMode(ConnectDialog.MODE_GET_CONNECTINFO);
            d.pack();
            return d;
        });
        // showInfoEditor runs through later so the test thread can go on and find the new editor
        // while it is open.
        later(() -> ConnectInfoEditorDialog.showInfoEditor(conn, b));
        ConnectInfoEditorDialog test = (ConnectInfoEditorDialog) window(w -> w instanceof ConnectInfoEditorDialog && w != editor);
        // Row 3 of this editor's table holds the driver class name.
        type(test, 3, "x.Driver");
        click(test, "CANCEL");
        answer(JOptionPane.YES_OPTION);
        waitFor(() -> !test.isShowing());
        // After YES on cancel, the edited copy with the new class name is available from
        // getResultConnectInfo.
        assertEquals("x.Driver", test.getResultConnectInfo().getClassName());
    }

    @Test
    public void missingJarIsRefusedAndTakenOrEmptyNamesAreAskedAgain() {
        Window popup = openCell("connectUtil.editor.disp.libs");
        click(popup, config.getString("common.button.add"));
        // A path that does not exist is refused with a file-not-found message, and the list keeps
        // its two entries.
        choose(new File("/no/such.jar"));
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith(config.getString("message.error.converter.fileNotFound")));
        JList<?> paths = find(popup, JList.class, l -> true);
        assertEquals(2, (int) edt(() -> paths.getModel().getSize()));
        click(popup, config.getString("common.button.cancel"));
        waitFor(() -> !popup.isShowing());

        // Renaming A to the taken name B makes OK prompt for another name. The first prompt
        // reports the clash, and an empty answer brings the not-specified prompt twice. The prompt
        // answered with C is the last, after which the editor closes with A renamed to C.
        typeName("B");
        click(editor, "OK");
        String empty = config.getString("message.error.editor.infoNameNotSpecified");
        assertEquals(MessageFormat.format(config.getString("message.error.editor.infoNameAlreadExists"), "B"), input(""));
        assertEquals(empty, input(""));
        assertEquals(empty, input("C"));
        waitFor(() -> !editor.isShowing());
        assertEquals("C", a.getName());
    }
}
