/*
 * Checks the batch conversion of VRQ files to a chosen definition, once through BatchConverter
 * directly and once through the wizard opened from the main window's Operation menu. Setup writes
 * a driver file with two definitions, OTHER then HSQL, and a folder holding two VRQ files and one
 * plain text file. checkConverted expects each VRQ file rewritten with HSQL's values and its
 * previous text kept beside it as .1~. It also expects the text file left as it was, without a
 * backup. The wizard tests also check that NEXT waits for a file, a definition and at least one
 * checked file.
 */
package jp.co.cybelio.queryutil.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.wizard.WizardDialog;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import jp.co.cybelio.queryutil.Gui;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.QueryUtilFrame;
import jp.co.cybelio.vrq.om.ConnectInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BatchConvertTest {

    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
    private static final String OLD = "[Application]\nVersion=1.0\n[Database]\nJDBC=OLD\nClassName=old.Driver\n"
            + "DatabaseURL=jdbc:old\nLibrary1=/old.jar\nParameter1=X=1\nFormat=2\nConnect=x\nDBQ=y\n[Query]\nSQL=SELECT 1\n";
    /**
     * Compared with OLD, the database section takes the class, URL, selected library and both
     * parameters from HSQL, while Connect and DBQ become empty. Version, Format and the query are
     * kept.
     */
    private static final String NEW = "[Application]\nVersion=1.0\n[Database]\nJDBC=HSQL\n"
            + "ClassName=org.hsqldb.jdbc.JDBCDriver\nDatabaseURL=jdbc:hsqldb:mem:{0}\nLibrary1=/drivers/hsqldb.jar\n"
            + "Parameter1=DB=test\nParameter2=[user]=SA\nFormat=2\nConnect=\nDBQ=\n[Query]\nSQL=SELECT 1\n";
    /**
     * Has no sections at all, so the converter must treat it as not a query.
     */
    private static final String TEXT = "not a query\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File xml;
    private File dir;

    @Before
    public void files() throws IOException {
        // OTHER is written first, so HSQL is the second entry in both the registry iteration and
        // the wizard's list.
        xml = write(tmp.getRoot(), "sql_driver.xml", "<sqlDriver version=\"1.0\">"
                + "<driver name=\"OTHER\" className=\"x.Driver\" databaseURL=\"jdbc:x\"/>"
                + "<driver name=\"HSQL\" className=\"org.hsqldb.jdbc.JDBCDriver\" databaseURL=\"jdbc:hsqldb:mem:{0}\">"
                + "<library path=\"/drivers/hsqldb.jar\" selected=\"TRUE\"/><parameter value=\"DB=test\"/>"
                + "<parameter value=\"[user]=SA\"/></driver></sqlDriver>");
        dir = tmp.newFolder("queries");
        write(dir, "a.vrq", OLD);
        write(dir, "b.vrq", OLD);
        write(dir, "bad.vrq", TEXT);
    }

    @After
    public void clean() {
        Gui.disposeAll();
    }

    private static File write(File folder, String name, String text) throws IOException {
        File f = new File(folder, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Both VRQ files carry the definition and keep their original as .1~; bad.vrq is untouched. */
    private void checkConverted() throws IOException {
        for (String name : new String[] {"a.vrq", "b.vrq"}) {
            assertEquals(NEW, read(name));
            // The backup is the file's name followed by .1~ and holds the text from before the
            // conversion.
            assertEquals(OLD, read(name + ".1~"));
        }
        assertEquals(TEXT, read("bad.vrq"));
        // A file that fails conversion must not leave a backup behind.
        assertFalse(new File(dir, "bad.vrq.1~").exists());
    }

    @Test
    public void converterRewritesTheVrqFilesAndLogsTheOthers() throws IOException {
        BatchConverter converter = new BatchConverter();
        converter.setDriverXml(xml);
        Iterator<?> it = converter.getConnectInfoRegistry().iterator();
        // The first entry, OTHER, is skipped, and the second, HSQL, becomes the target. This
        // relies on the registry keeping the file's order.
        it.next();
        converter.setTargetConnectInfo((ConnectInfo) it.next());
        converter.setTargetFiles(new File[] {new File(dir, "a.vrq"), new File(dir, "b.vrq"), new File(dir, "bad.vrq")});
        converter.run();

        checkConverted();
        // Only bad.vrq counts as an error. Its log line is the absolute path, a colon and the
        // not-VRQ message, and the whole log is the assertion message so that a failure shows it.
        assertEquals(1, converter.getErrorCount());
        assertTrue(converter.getLog(), converter.getLog().contains(new File(dir, "bad.vrq").getAbsolutePath()
                + ": " + config.getString("message.error.converter.notVrq")));
    }

    /** Operation > Batch in the main window, then the page's start button. */
    private Window startWizard() {
        JFrame frame = Gui.edt(() -> {
            QueryUtilFrame f = new QueryUtilFrame();
            f.pack();
            f.setVisible(true);
            return f;
        });
        // The menu is opened by clicking its title before the batch item is clicked, as a user
        // would.
        Gui.click(frame, config.getString("connectUtil.menu.operation.title"));
        Gui.click(frame, config.getString("connectUtil.menu.operation.item.batch"));
        Gui.click(frame, config.getString("mainPanel.batch.start"));
        return Gui.window(w -> w instanceof WizardDialog);
    }

    private void choose(Window wizard, File file) {
        // The same select button opens a chooser on page 1 for the driver file and on page 3 for
        // the folder.
        Gui.click(wizard, config.getString("common.button.select"));
        Gui.choose(file);
    }

    /** Page 2: picks the HSQL definition. */
    private void pickDefinition(Window wizard) {
        // The list is recognised by holding both definitions, and index 1 is HSQL.
        JList<?> drivers = Gui.find(wizard, JList.class, l -> l.getModel().getSize() == 2);
        Gui.edt(() -> drivers.setSelectedIndex(1));
        Gui.click(wizard, "NEXT");
    }

    /** Page 3: the chosen folder's .vrq files come checked. */
    private CheckBoxList folder(Window wizard) {
        choose(wizard, dir);
        // The list is recognised by its three entries. All files come checked, and they are
        // compared as sets so that their order does not matter.
        CheckBoxList files = Gui.find(wizard, CheckBoxList.class, l -> l.getModel().getSize() == 3);
        assertEquals(new TreeSet<>(Arrays.asList("a.vrq", "b.vrq", "bad.vrq")),
                Gui.edt(() -> new TreeSet<>(Arrays.asList(files.getCheckBoxListSelectedValues()))));
        return files;
    }

    @Test
    public void batchWizardConvertsTheCheckedFiles() throws IOException {
        Window wizard = startWizard();
        choose(wizard, xml);
        Gui.click(wizard, "NEXT");
        pickDefinition(wizard);
        folder(wizard);
        Gui.click(wizard, "NEXT");
        Gui.click(wizard, config.getString("converter.wizard.page04.run"));

        // page 5: the warning, and the log names the file that is not a query
        String warning = config.getString("converter.wizard.page05.warning");
        // The page-5 warning must appear because one of the checked files failed.
        Gui.find(wizard, JTextArea.class, t -> warning.equals(t.getText()));
        Gui.click(wizard, config.getString("common.button.detail"));
        Window log = Gui.window(config.getString("converter.wizard.page05.log"));
        String bad = new File(dir, "bad.vrq").getAbsolutePath();
        Gui.find(log, JTextArea.class, t -> t.getText().contains(bad));
        // The log window is disposed before FINISH is clicked in the wizard.
        Gui.edt(log::dispose);
        Gui.click(wizard, "FINISH");
        // After FINISH the wizard is disposed, not just hidden.
        Gui.waitFor(() -> !wizard.isDisplayable());
        checkConverted();
    }

    /** NEXT waits for a file, a definition and a checked file; page 5 counts the successes. */
    @Test
    public void wizardPagesNeedAChoice() throws IOException {
        Window wizard = startWizard();
        AbstractButton next = Gui.button(wizard, "NEXT");
        choose(wizard, new File(tmp.getRoot(), "missing.xml"));
        // A missing driver file gives a not-found error, and NEXT stays disabled.
        assertTrue(Gui.answer(JOptionPane.OK_OPTION).startsWith(config.getString("message.error.converter.fileNotFound")));
        Gui.waitFor(() -> !next.isEnabled());
        choose(wizard, xml);
        Gui.click(wizard, "NEXT");
        Gui.find(wizard, JList.class, l -> l.getModel().getSize() == 2);
        // The definition list is showing but nothing is selected yet, so NEXT is still disabled.
        assertFalse(Gui.edt(next::isEnabled));
        pickDefinition(wizard);

        CheckBoxList files = folder(wizard);
        // Clear all unchecks every file, which disables NEXT. Then only a.vrq is checked again by
        // its index.
        Gui.click(wizard, config.getString("converter.wizard.page03.clearAll"));
        Gui.waitFor(() -> !next.isEnabled());
        Gui.edt(() -> {
            for (int i = 0; i < files.getModel().getSize(); i++) {
                if (files.getModel().getElementAt(i).equals("a.vrq")) {
                    files.addCheckBoxListSelectedIndex(i);
                }
            }
        });
        Gui.click(wizard, "NEXT");
        Gui.click(wizard, config.getString("converter.wizard.page04.run"));
        // The success text is formatted with a count of 1, because only a.vrq was converted.
        // bad.vrq was unchecked, so no failure occurs and no warning is shown.
        String success = MessageFormat.format(config.getString("converter.wizard.page05.success"), 1);
        Gui.find(wizard, JTextArea.class, t -> success.equals(t.getText()));
        assertEquals(NEW, read("a.vrq"));
        // The unchecked b.vrq keeps its old text.
        assertEquals(OLD, read("b.vrq"));
    }
}
