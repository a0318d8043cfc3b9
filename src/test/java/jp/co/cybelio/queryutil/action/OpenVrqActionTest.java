/*
 * Opens a VRQ file through the Open VRQ menu action of a new QueryUtilFrame, changes the
 * definition name in the editor's property table, and checks what is written back. The rename is
 * typed into the cell editor but not committed, so OK and Cancel must each take the pending edit.
 * assertRenamed compares the whole file byte for byte, so only the JDBC line may differ from the
 * original text. The error cases check the message dialogs for a file that cannot be written, a
 * file that is not a VRQ, and a missing file.
 */
package jp.co.cybelio.queryutil.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;

import jp.co.cybelio.queryutil.Gui;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.QueryUtilFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenVrqActionTest {

    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /**
     * The text has CRLF line ends, a leading comment line, a backslash in DBQ, and = signs inside
     * values. The rewrite must keep all of these unchanged.
     */
    private static final String VRQ = "; query\r\n[Application]\r\nVersion=2.1\r\n\r\n[Database]\r\n"
            + "JDBC=OLD\r\nClassName=org.hsqldb.jdbc.JDBCDriver\r\nDatabaseURL=jdbc:hsqldb:mem:{0}\r\n"
            + "Library1=/lib/hsqldb.jar\r\nParameter1=DB=test\r\nParameter2=[user]=sa\r\nFormat=2\r\n"
            + "Connect=ODBC;DSN=x\r\nDBQ=c:\\a.mdb\r\nTimeout=30\r\n\r\n[Query]\r\nSQL1=SELECT * FROM T WHERE A='x=1'\r\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    /** File > Open VRQ in the main window, then the given file in its chooser. */
    private void open(File file) {
        // The frame is built on the event thread, and the first item of the first menu whose
        // action is an OpenVrqAction is returned. Separators come back as null items and are
        // skipped.
        JMenuItem item = Gui.edt(() -> {
            QueryUtilFrame frame = new QueryUtilFrame();
            frame.pack();
            frame.setVisible(true);
            JMenu menu = frame.getJMenuBar().getMenu(0);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i) != null && menu.getItem(i).getAction() instanceof OpenVrqAction) {
                    return menu.getItem(i);
                }
            }
            return null;
        });
        // The click is deferred so that the file chooser it opens can be answered by the next
        // call.
        Gui.later(item::doClick);
        Gui.choose(file);
    }

    /** Opens a VRQ file and types a new name into the name cell of its editor, left uncommitted. */
    private Window openAndRename(String name) throws Exception {
        File file = tmp.newFile("a.vrq");
        Files.write(file.toPath(), VRQ.getBytes(StandardCharsets.UTF_8));
        open(file);
        // The editor window is found by its title, which is the file's absolute path in square
        // brackets.
        Window editor = Gui.window("[" + file.getAbsolutePath() + "]");
        PropertyTable table = Gui.find(editor, PropertyTable.class, t -> true);
        Gui.edt(() -> {
            PropertyTableModel model = (PropertyTableModel) table.getModel();
            for (int row = 0; row < model.getRowCount(); row++) {
                Property p = model.getPropertyAt(row);
                if (p != null && p.getName().equals("InfoName")) {
                    // Column 1 is the value column. Editing is started and the text set, but the
                    // edit is never stopped, so the value stays only in the editor component.
                    table.editCellAt(row, 1);
                    ((JTextField) table.getEditorComponent()).setText(name);
                }
            }
        });
        return editor;
    }

    /** Waits until the file holds the new name, then checks that nothing else changed. */
    private void assertRenamed(String name) throws Exception {
        File file = new File(tmp.getRoot(), "a.vrq");
        // The write happens after the button click returns, so the file is polled until the new
        // name appears. Read errors are rethrown unchecked from inside the lambda.
        Gui.waitFor(() -> {
            try {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("JDBC=" + name);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A byte-exact comparison with the original text, in which only JDBC=OLD is replaced,
        // proves that line ends, comments and the other sections survived.
        assertArrayEquals(VRQ.replace("JDBC=OLD", "JDBC=" + name).getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(file.toPath()));
    }

    @Test
    public void editedNameIsWrittenBackOnOk() throws Exception {
        Window editor = openAndRename("EDITED");
        Gui.click(editor, "OK");
        assertRenamed("EDITED");
    }

    @Test
    public void cancelThenYesSavesTheEdit() throws Exception {
        Window editor = openAndRename("KEPT");
        Gui.click(editor, "CANCEL");
        // Cancel on a changed editor asks whether to save, and Yes writes the pending name.
        assertEquals(config.getString("message.info.hasUpdated") + "\n" + config.getString("message.confirm.saveData"),
                Gui.answer(JOptionPane.YES_OPTION));
        assertRenamed("KEPT");
    }

    @Test
    public void aFailedWriteIsReported() throws Exception {
        Window editor = openAndRename("LOST");
        File file = new File(tmp.getRoot(), "a.vrq");
        assertTrue(file.delete() && file.mkdir());  // the file can no longer be written
        Gui.click(editor, "OK");
        // The write error names the file's absolute path in brackets on a second line.
        assertEquals(config.getString("message.error.converter.failedWriteFile") + "\n[" + file.getAbsolutePath() + "]",
                Gui.answer(JOptionPane.OK_OPTION));
    }

    @Test
    public void notVrqAndMissingFilesGiveErrors() throws Exception {
        File text = tmp.newFile("readme.vrq");
        // The text has no section headers, and its key = value line is not enough for the file to
        // be taken as a VRQ.
        Files.write(text.toPath(), "just\ntext = here\n".getBytes(StandardCharsets.UTF_8));
        open(text);
        assertEquals(config.getString("message.error.converter.notVrq") + "\n[" + text.getAbsolutePath() + "]",
                Gui.answer(JOptionPane.OK_OPTION));
        // The first frame and its dialogs are disposed before a second frame is opened, so the
        // next window lookups and answers cannot reach the old ones.
        tearDown();

        // This file is never created, so opening it must report that the file was not found.
        File missing = new File(tmp.getRoot(), "missing.vrq");
        open(missing);
        assertEquals(config.getString("message.error.converter.fileNotFound") + "\n[" + missing.getAbsolutePath() + "]",
                Gui.answer(JOptionPane.OK_OPTION));
    }
}
