/*
 * Walks the add wizard page by page from the add page of a frame built around an in-memory
 * registry, and checks when NEXT becomes enabled. The registry already holds H2_MEM, so a taken
 * name can be tried. The name, URL, class and library pages are each tested with rejected and
 * accepted input. Cancelling on the last page must close the wizard, enable the start button
 * again, leave one definition in the registry, and leave the main panel not marked as updated.
 */
package jp.co.cybelio.queryutil.addinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import jp.co.cybelio.queryutil.Gui;
import jp.co.cybelio.queryutil.MainPanel;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.QueryUtilFrame;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The add wizard's rules, run from the add page of the window. */
public class AddNewWizardTest {

    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        Gui.disposeAll();
    }

    @Test
    public void nextNeedsValidInputOnEachPageAndCancelAddsNothing() throws IOException {
        // A registry built in code, not a file, so the test controls exactly which names are
        // taken.
        ConnectInfoRegistry registry = new ConnectInfoRegistry();
        ConnectInfo h2 = new ConnectInfo();
        h2.setName("H2_MEM");
        h2.setClassName("org.h2.Driver");
        h2.setDatabaseUrl("jdbc:h2:mem:t");
        registry.add(h2);
        File jar = tmp.newFile("d.jar");
        QueryUtilFrame frame = Gui.edt(() -> {
            QueryUtilFrame f = new QueryUtilFrame(registry);
            f.pack();
            f.setVisible(true);
            // The add page is selected directly on the event thread instead of through the menu.
            f.getMainPanel().setPage(MainPanel.TITLE_ADD);
            return f;
        });
        AbstractButton start = Gui.button(frame, config.getString("mainPanel.add.start"));
        Gui.click(frame, config.getString("mainPanel.add.start"));
        Window w = Gui.window(config.getString("addWizard.title"));
        AbstractButton next = Gui.button(w, "NEXT");
        // While the wizard is open, the start button is disabled.
        Gui.waitFor(() -> !start.isEnabled());

        assertNext(w, next, null, false);       // empty name
        assertNext(w, next, "H2_MEM", false);   // name in use
        // Lower case odbc must be refused just as upper case is.
        assertNext(w, next, "odbc1", false);    // ODBC prefix, any case
        assertNext(w, next, "NEW", true);
        Gui.click(w, config.getString("addWizard.page01.notUseTemplate"));
        Gui.edt(() -> next.doClick());

        // On the URL page, jdbc:x enables NEXT.
        assertNext(w, next, "jdbc:x", true);
        JTextField url = Gui.find(w, JTextField.class, f -> true);
        Gui.edt(() -> {
            // The o is inserted through the document at offset 0, which is how a typed character
            // arrives, so the field reads ojdbc:x. The next check passes null, so this text is
            // tested as it stands.
            url.getDocument().insertString(0, "o", null);  // typed in front: "ojdbc:x"
            return null;
        });
        assertNext(w, next, null, false);
        // A bare jdbc: prefix with nothing after it is refused.
        assertNext(w, next, "jdbc:", false);
        assertNext(w, next, "jdbc:h2:mem:new", true);
        Gui.edt(() -> next.doClick());

        assertNext(w, next, null, false);       // empty class
        assertNext(w, next, "org.h2.Driver", true);
        Gui.edt(() -> next.doClick());

        // The library page starts with NEXT disabled, because no jar has been added yet.
        assertFalse(Gui.edt(next::isEnabled));  // no jar listed
        Gui.click(w, config.getString("common.button.add"));
        Gui.choose(jar);
        Gui.waitFor(next::isEnabled);

        Gui.click(w, "CANCEL");
        Gui.waitFor(() -> !w.isShowing() && start.isEnabled());
        assertEquals(1, registry.size());
        // Cancelling must not mark the main panel as changed, so closing the window would not ask
        // to save.
        assertFalse(Gui.edt(frame.getMainPanel()::isUpdate));
    }

    /** Types text (null: leaves the field) into the page's field and checks NEXT. */
    private static void assertNext(Window w, AbstractButton next, String text, boolean enabled) {
        JTextField field = Gui.find(w, JTextField.class, f -> true);
        // The text is set and NEXT is read in one event-thread task, so the result reflects the
        // field's listeners. The text also serves as the assertion message, which names the
        // failing case.
        assertEquals(text, enabled, Gui.edt(() -> {
            if (text != null) {
                field.setText(text);
            }
            return next.isEnabled();
        }));
    }
}
