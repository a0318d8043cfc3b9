/*
 * Lays out a page with a description label and a start button. Each press builds a new
 * batch-convert wizard and shows it, and a window listener on the wizard disables the button when
 * its window opens and enables it again when it closes. MainPanel adds this page only in
 * standalone mode.
 */
package jp.co.cybelio.queryutil;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import jp.co.cybelio.queryutil.converter.BatchConvertWizard;

/**
 * 一括変換ウィザードを開始するページです。
 */
public class BatchConvertPage extends AbstractDialogPage {

    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    private JButton startButton;

    public BatchConvertPage(String title, Icon icon) {
        super(title, icon);
    }

    public void lazyInitialize() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new MultilineLabel(config.getString("mainPanel.batch.description")), BorderLayout.NORTH);

        startButton = new JButton(new AbstractAction(config.getString("mainPanel.batch.start")) {
            public void actionPerformed(ActionEvent e) {
                // A fresh wizard is built on every press, so no wizard state carries over from one
                // run to the next.
                BatchConvertWizard wizard = new BatchConvertWizard();
                // As on the add page, the start button is disabled while the wizard is open.
                wizard.registerWindowListener(new WindowAdapter() {
                    public void windowOpened(WindowEvent we) {
                        startButton.setEnabled(false);
                    }

                    // windowClosed fires only once the wizard's window is disposed, so a window
                    // that is merely hidden would leave the button disabled.
                    public void windowClosed(WindowEvent we) {
                        startButton.setEnabled(true);
                    }
                });
                wizard.show();
            }
        });
        startButton.setMnemonic(KeyEvent.VK_S);
        Utilities.adjustMnemonicPosition(startButton);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.add(startButton);
        add(buttonPanel);
    }
}
