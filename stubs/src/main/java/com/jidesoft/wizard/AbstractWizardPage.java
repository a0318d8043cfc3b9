/*
 * Stand-in for the commercial JIDE class com.jidesoft.wizard.AbstractWizardPage,
 * written from this project's callers (only the members they call or override).
 */
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * A page of a {@link WizardDialog}. The content is built once, when the page is first shown
 * (jide-oss calls {@link #lazyInitialize()} from the first page event or paint), so subclass
 * fields set after the constructor are available to it.
 */
public abstract class AbstractWizardPage extends AbstractDialogPage {

    /** Vertical panel filled by initContentPane() and the add* helpers. */
    private JPanel contentPane;

    public AbstractWizardPage(String title, String description) {
        super(title, description);
    }

    /**
     * Called by the wizard after PAGE_OPENED each time the page becomes current. The wizard has
     * already applied the defaults for the page's position, so the base does nothing.
     */
    public void setupWizardButtons() {
    }

    /**
     * Creates the page content (null gives an empty page). The default builds a vertical panel
     * and fills it through {@link #initContentPane()}.
     */
    public JComponent createWizardContent() {
        contentPane = new JPanel(new GridBagLayout());
        contentPane.setOpaque(false);
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        initContentPane();
        // A nearly weightless filler keeps the content at the top without taking height from
        // scroll panes or spaces added by the page.
        addRow(Box.createGlue(), GridBagConstraints.BOTH, 0.001);
        return contentPane;
    }

    /** Fills the default content panel; subclasses call super first and then append. */
    protected void initContentPane() {
    }

    public void lazyInitialize() {
        setLayout(new BorderLayout());
        JComponent content = createWizardContent();
        if (content != null) {
            add(content, BorderLayout.CENTER);
        }
    }

    /** Appends a wrapped text paragraph. */
    public void addText(String text) {
        addComponent(new MultilineLabel(text));
    }

    /** Appends a component at full width. */
    public void addComponent(JComponent c) {
        addComponent(c, true);
    }

    /** Appends a component, stretched horizontally when expand is true. */
    public void addComponent(JComponent c, boolean expand) {
        if (c instanceof JScrollPane) {
            addRow(c, GridBagConstraints.BOTH, 1);
        } else {
            addRow(c, expand ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE, 0);
        }
    }

    /** Appends a filler that takes the leftover height. */
    public void addSpace() {
        addRow(Box.createGlue(), GridBagConstraints.BOTH, 1);
    }

    /** Appends an information message. */
    public void addInfo(String text) {
        addMessage(text, "OptionPane.informationIcon");
    }

    /** Appends a warning message. */
    public void addWarning(String text) {
        addMessage(text, "OptionPane.warningIcon");
    }

    private void addMessage(String text, String iconKey) {
        JPanel panel = new JPanel(new BorderLayout(8, 0));
        panel.setOpaque(false);
        panel.add(new JLabel(UIManager.getIcon(iconKey)), BorderLayout.WEST);
        panel.add(new MultilineLabel(text), BorderLayout.CENTER);
        addComponent(panel);
    }

    private void addRow(Component c, int fill, double weighty) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.weightx = 1;
        gbc.weighty = weighty;
        gbc.fill = fill;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 0, 8, 0);
        contentPane.add(c, gbc);
    }
}
