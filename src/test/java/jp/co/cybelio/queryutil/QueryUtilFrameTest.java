/*
 * Drives the standalone QueryUtilFrame through its menus, pages, popups and file jobs, and checks
 * both the list on screen and the driver file on disk. Before each test, a two-definition XML file
 * is written into a fresh temporary folder and the app is started through main. Setup then finds
 * the frame and its HierarchicalTable, opens the file with File > Open, and waits until the rows
 * read H2, HSQL. The helpers share the frame, table and xml fields, so setup must run first. names
 * reads what the table shows, and saved reads what a new registry loads back from the file.
 */
package jp.co.cybelio.queryutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jidesoft.grid.HierarchicalTable;

/** The standalone window: its menus, pages and file jobs. */
public class QueryUtilFrameTest {

    /**
     * The tests look up menu texts and dialog messages through this singleton's keys, so they
     * follow whatever text the configuration supplies.
     */
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
    /**
     * The order of the driver elements in the file written in setup, which the list and a reloaded
     * file are both expected to keep.
     */
    private static final List<String> BOTH = Arrays.asList("H2", "HSQL");
    private static final List<String> HSQL = Arrays.asList("HSQL");

    /**
     * Each test gets its own folder and its own copy of the XML file, so a test that turns the
     * file into a directory leaves the others unaffected.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private QueryUtilFrame frame;
    private JTable table;
    private File xml;

    /** Start, then File > Open lists both definitions of the file. */
    @Before
    public void startAndOpen() throws IOException {
        // H2 gets two libraries and one parameter, and HSQL only a parameter. The popup test looks
        // for the second library path and for the text parts of these parameters.
        xml = write("sql_driver.xml", "<sqlDriver version=\"1.0\">"
                + "<driver name=\"H2\" className=\"org.h2.Driver\" databaseURL=\"jdbc:h2:mem:{0}\">"
                + "<library path=\"/lib/h2.jar\"/><library path=\"/lib/h2x.jar\"/><parameter value=\"DB=test\"/></driver>"
                + "<driver name=\"HSQL\" className=\"org.hsqldb.jdbc.JDBCDriver\" databaseURL=\"jdbc:hsqldb:mem:x\">"
                + "<parameter value=\"[user]=sa\"/></driver></sqlDriver>");
        // The app is started through main rather than by building a frame, and the frame is then
        // located among the open windows.
        QueryUtilFrame.main(new String[0]);
        frame = (QueryUtilFrame) Gui.window(w -> w instanceof QueryUtilFrame);
        table = Gui.find(frame, HierarchicalTable.class, t -> true);
        // The exit status is cleared on the event thread so that a 0 left by an earlier test
        // cannot satisfy this test's waits for an exit.
        Gui.edt(() -> Gui.exitStatus = null);
        menu("file.item.open");
        Gui.choose(xml);
        // The menu click and the chooser run asynchronously, so setup polls until both rows are
        // listed.
        Gui.waitFor(() -> names().equals(BOTH));
    }

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void expandedRowPopupsShowPathsParametersAndProperties() {
        String exists = config.getString("connectUtil.infolist.label.exists");
        // Clicking the class name in H2's expanded panel must open a window that shows h2x.jar,
        // the second library, so every library is listed and not only the first.
        Gui.click(expand("H2"), "org.h2.Driver");
        Gui.window(w -> shows(w, "/lib/h2x.jar"));
        // The exists label opens the parameter view. For H2 it must contain a label or cell
        // reading exactly test, which in the file appears only inside DB=test.
        Gui.click(expand("H2"), exists);
        Gui.window(w -> shows(w, "test"));
        Gui.click(expand("HSQL"), exists);
        // The HSQL parameter popup must also render, so it is painted off screen after the check
        // for user.
        paint(Gui.window(w -> shows(w, "user")));
    }

    @Test
    public void removeOnAnExpandedRowThenSaveWritesTheFile() {
        Gui.click(expand("H2"), "Remove");
        // The wait also requires that no showing label under the frame reads H2, which proves the
        // removed row's expanded panel went away with it.
        Gui.waitFor(() -> names().equals(HSQL) && !shows(frame, "H2"));  // its expanded panel went too
        menu("file.item.save");
        // Saving runs after the menu click returns, so the file is polled. saved returns null
        // while the file cannot be read, so the wait simply continues.
        Gui.waitFor(() -> HSQL.equals(saved(xml)));
    }

    @Test
    public void afterAChangeNewAndEndAskWhetherToSave() {
        // The save prompt is the updated notice and the save question, joined by a newline.
        String prompt = config.getString("message.info.hasUpdated") + "\n"
                + config.getString("message.confirm.saveInfoFile");
        Gui.click(expand("H2"), "Remove");
        menu("file.item.new");
        // Cancel abandons New, so the list still holds only HSQL.
        assertEquals(prompt, Gui.answer(JOptionPane.CANCEL_OPTION));
        assertEquals(HSQL, Gui.edt(this::names));
        menu("file.item.new");
        // No discards the change: the list empties, and the file keeps both definitions.
        assertEquals(prompt, Gui.answer(JOptionPane.NO_OPTION));
        Gui.waitFor(() -> names().isEmpty());
        assertEquals(BOTH, saved(xml));

        menu("file.item.open");  // nothing changed since New: no prompt
        Gui.choose(xml);
        Gui.click(expand("H2"), "Remove");
        // Yes saves the removal and then ends the app with exit status 0, so the file afterwards
        // holds only HSQL.
        menu("file.item.end");
        assertEquals(prompt, Gui.answer(JOptionPane.YES_OPTION));
        Gui.waitFor(() -> Integer.valueOf(0).equals(Gui.exitStatus));
        assertEquals(HSQL, saved(xml));
    }

    @Test
    public void aFailedSaveAsksWhetherToGoOn() {
        String failed = config.getString("message.error.saveInfoFileFailed") + "\n"
                + config.getString("message.confirm.continue");
        Gui.click(expand("H2"), "Remove");
        assertTrue(xml.delete() && xml.mkdir());  // the file can no longer be written
        menu("file.item.new");
        // The first Yes answers the save prompt. The save then fails, so the next dialog is the
        // failure question, and No cancels New.
        Gui.answer(JOptionPane.YES_OPTION);
        assertEquals(failed, Gui.answer(JOptionPane.NO_OPTION));
        // End behaves the same way: after a failed save, No keeps the app running, and the list
        // still holds HSQL.
        menu("file.item.end");
        Gui.answer(JOptionPane.YES_OPTION);
        assertEquals(failed, Gui.answer(JOptionPane.NO_OPTION));
        assertEquals(HSQL, Gui.edt(this::names));
        menu("file.item.new");
        // Answering Yes to both questions lets New go on despite the failure, so the list empties.
        // No exit happens because End was never chosen.
        Gui.answer(JOptionPane.YES_OPTION);
        Gui.answer(JOptionPane.YES_OPTION);
        Gui.waitFor(() -> names().isEmpty());
        assertEquals(null, Gui.exitStatus);
    }

    @Test
    public void closingTheWindowAsksLikeEnd() {
        Gui.click(expand("H2"), "Remove");
        // The closing event is sent with Gui.later so that the dialog it opens cannot block the
        // test thread. Cancel keeps the window, and No closes it without saving.
        Gui.later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        Gui.answer(JOptionPane.CANCEL_OPTION);
        Gui.later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        Gui.answer(JOptionPane.NO_OPTION);
        Gui.waitFor(() -> Integer.valueOf(0).equals(Gui.exitStatus));
        assertEquals(BOTH, saved(xml));
    }

    @Test
    public void saveAsAppendsXmlAndAsksBeforeOverwriting() {
        // Save As is given a name without an extension. The overwrite question must contain the
        // full path of sql_driver.xml, which shows that .xml was appended and the existing file
        // was found.
        Gui.click(expand("H2"), "Remove");
        menu("file.item.saveAs");
        Gui.choose(new File(tmp.getRoot(), "sql_driver"));
        assertTrue(Gui.answer(JOptionPane.NO_OPTION).contains(xml.getAbsolutePath()));
        // No leaves the existing file as it was. The second round answers Yes and overwrites it.
        assertEquals(BOTH, saved(xml));
        menu("file.item.saveAs");
        Gui.choose(new File(tmp.getRoot(), "sql_driver"));
        Gui.answer(JOptionPane.YES_OPTION);
        Gui.waitFor(() -> HSQL.equals(saved(xml)));
    }

    @Test
    public void openingAFileThatIsNoSqlDriverFileKeepsTheList() throws IOException {
        menu("file.item.open");
        // The root element is not sqlDriver, so opening must fail with an error dialog. The shown
        // list and the registry path stay on the first file.
        Gui.choose(write("bad.xml", "<drivers version=\"1.0\"/>"));
        Gui.window(config.getString("common.dialog.title.error"));
        Gui.answer(JOptionPane.OK_OPTION);
        assertEquals(BOTH, Gui.edt(this::names));
        assertEquals(xml, frame.getMainPanel().getConnectInfoRegistry().getPath());
    }

    @Test
    public void operationMenuAndPageListSwitchPages() {
        // Each menu item is checked by the control its page shows: a start button for the add and
        // batch pages, and the table for the list page.
        menu("operation.item.add");
        Gui.button(frame, config.getString("mainPanel.add.start"));
        menu("operation.item.batch");
        Gui.button(frame, config.getString("mainPanel.batch.start"));
        menu("operation.item.list");
        Gui.find(frame, HierarchicalTable.class, t -> true);
        // The batch page's title, clicked in the page list, must switch pages just as the menu
        // does.
        Gui.click(frame, MainPanel.TITLE_BATCH);  // the page list
        Gui.button(frame, config.getString("mainPanel.batch.start"));
    }

    @Test
    public void addWizardAddsTheNewDefinitionSelectedInTheList() throws IOException {
        // An empty file is enough as the jar chosen on the library page.
        File jar = tmp.newFile("h2.jar");
        menu("operation.item.add");
        Gui.click(frame, config.getString("mainPanel.add.start"));
        Window w = Gui.window(config.getString("addWizard.title"));
        type(w, "OLD");
        Gui.click(w, config.getString("addWizard.page01.notUseTemplate"));
        next(w);
        AbstractButton back = Gui.button(w, "BACK");
        // Going back to the first page keeps the template choice. The name typed afterwards is the
        // one the new definition gets.
        Gui.edt(() -> back.doClick());
        type(w, "NEW");  // renamed on the way back, same choice of template
        next(w);
        type(w, "jdbc:h2:mem:t");
        next(w);
        type(w, "org.h2.Driver");
        next(w);
        Gui.click(w, config.getString("common.button.add"));
        Gui.choose(jar);
        next(w);
        paint(w);
        Gui.click(w, "FINISH");
        // After FINISH, the list page must be showing with the new definition's row selected.
        Gui.waitFor(() -> table.isShowing() && table.getSelectedRow() >= 0
                && names().get(table.getSelectedRow()).equals("NEW"));
    }

    @Test
    public void helpVersionShowsTheVersion() {
        menu("help.item.info");
        // The version dialog text is the configured label followed by the version and build shown
        // here.
        assertEquals(config.getString("message.info.version") + ": 1.2 (Build: 345)",
                Gui.answer(JOptionPane.OK_OPTION));
    }

    @Test
    public void closeButtonSavesUserPropertiesAndExits() throws IOException {
        // The properties file is deleted first, so finding it afterwards proves the close button
        // wrote it. The current directory saved there is the temporary folder, where setup's
        // chooser picked the XML file.
        File props = new File(config.getConnectInfoTemplateDirectory(), "queryutil.properties");
        props.delete();
        Gui.click(frame, config.getString("common.button.close"));
        Gui.waitFor(() -> Integer.valueOf(0).equals(Gui.exitStatus));
        assertTrue(new String(Files.readAllBytes(props.toPath())).contains("currentDirectory=" + tmp.getRoot()));
    }

    /**
     * Types into whichever text field Gui.find returns for an always-true filter, so it suits only
     * pages that have a single text field.
     */
    private static void type(Window w, String text) {
        JTextField f = Gui.find(w, JTextField.class, x -> true);
        Gui.edt(() -> f.setText(text));
    }

    /** Presses NEXT once it is enabled; the next page is open when this returns. */
    private static void next(Window w) {
        AbstractButton b = Gui.button(w, "NEXT");
        Gui.waitFor(b::isEnabled);
        Gui.edt(() -> b.doClick());
    }

    /** Paints the window as the screen does: fails if a component cannot be painted. */
    private static void paint(Window w) {
        // Paints onto an image the size of the window, on the event thread. Any exception a
        // component throws while painting makes the test fail.
        Gui.edt(() -> w.paint(new BufferedImage(w.getWidth(), w.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics()));
    }

    private File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /** Runs the menu item with the key's text, as a click on it does. */
    private void menu(String key) {
        // The item's text is looked up under connectUtil.menu. plus the key. Each menu is
        // searched, and each item with that exact text is clicked through Gui.later; if none
        // matches, nothing is clicked.
        String text = config.getString("connectUtil.menu." + key);
        for (MenuElement m : frame.getJMenuBar().getSubElements()) {
            // The cast assumes that every element of the menu bar is a JMenu.
            for (Component c : ((JMenu) m).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    Gui.later(((JMenuItem) c)::doClick);
                }
            }
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            // Column 0 holds the ConnectInfo object itself, so the names come back in row order.
            names.add(((ConnectInfo) table.getValueAt(i, 0)).getName());
        }
        return names;
    }

    /** Selects the definition's row and returns its expanded panel. */
    private Container expand(String name) {
        // If no row has the name, indexOf returns -1, and JTable rejects the interval with an
        // IllegalArgumentException.
        Gui.edt(() -> table.setRowSelectionInterval(names().indexOf(name), names().indexOf(name)));
        // The expanded panel is located by the name of the definition it holds, not by position.
        return Gui.find(frame, ConnectInfoListPage.ConnectInfoPanel.class, p -> p.info.getName().equals(name));
    }

    /** Whether a showing label or table cell under c has the text. */
    private static boolean shows(Container c, String text) {
        for (Component x : c.getComponents()) {
            // The search is depth-first and skips any component that is not showing. Labels must
            // match the text exactly, and tables match when any cell equals it. Labels and tables
            // are also containers, so their children are searched too.
            if (x.isShowing() && (x instanceof JLabel && text.equals(((JLabel) x).getText())
                    || x instanceof JTable && cells((JTable) x).contains(text)
                    || x instanceof Container && shows((Container) x, text))) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> cells(JTable t) {
        List<Object> cells = new ArrayList<Object>();
        // The flat index walks the table row by row. For example, with 3 columns, i = 7 gives row
        // 7 / 3 = 2 and column 7 % 3 = 1.
        for (int i = 0; i < t.getRowCount() * t.getColumnCount(); i++) {
            cells.add(t.getValueAt(i / t.getColumnCount(), i % t.getColumnCount()));
        }
        return cells;
    }

    private static List<String> saved(File f) {
        // A new registry reads the file independently of the app. An IOException gives null, which
        // equals no expected list.
        ConnectInfoRegistry r = new ConnectInfoRegistry(true);
        try {
            r.load(f);
        } catch (IOException e) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        // The names come back in the order the registry's iterator gives.
        r.iterator().forEachRemaining(i -> names.add(((ConnectInfo) i).getName()));
        return names;
    }
}
