/*
 * Shows a driver inspection result as a modal dialog: a two-column grid of read-only fields, one
 * row per ROWS entry, each filled from the given Properties by key, and a single Close button that
 * also answers Enter and Escape. The constructors only store the sheet and set the title. The
 * content and button panels are built by the StandardDialog create methods, which read the stored
 * sheet.
 */
package jp.co.cybelio.queryutil;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.NullPanel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * ConnectDialogが返すドライバ検査結果を表示するダイアログです。
 * パスワードは表示しません。
 */
public class InspectionDialog extends StandardDialog {

    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /**
     * Preferred width of every value field, in columns; the value column still stretches with the
     * dialog because of its weightx.
     */
    private static final int TEXT_COLUMNS = 30;

    /**
     * Rows shown, as pairs of sheet key and label key. The sheet's "user" and "password" are not
     * listed, so they are never shown.
     */
    private static final String[][] ROWS = {
        {ConnectDialog.DB_NAME, "inspectionDialog.label.dbName"},
        {ConnectDialog.DB_VERSION, "inspectionDialog.label.dbVersion"},
        {ConnectDialog.DRIVER_NAME, "inspectionDialog.label.driverName"},
        {ConnectDialog.DRIVER_VER, "inspectionDialog.label.driverVersion"},
        {ConnectDialog.DB_URL, "connectDialog.label.url"},
    };

    /**
     * Set by the constructors; createContentPanel reads it, so it must not be null by the time the
     * content is built.
     */
    private Properties inspectionSheet;

    /**
     * 指定した親フレームを作成者とするモーダルダイアログを構築する
     *
     * @param owner 親フレーム
     * @param inspectionSheet ドライバ検査結果
     */
    public InspectionDialog(Frame owner, Properties inspectionSheet) throws HeadlessException {
        // The second argument makes the dialog modal, so showing it blocks input to its owner
        // until it closes.
        super(owner, true);
        localInit(inspectionSheet);
    }

    /**
     * 指定した親ダイアログを作成者とするモーダルダイアログを構築する
     *
     * @param owner 親ダイアログ
     * @param inspectionSheet ドライバ検査結果
     */
    public InspectionDialog(Dialog owner, Properties inspectionSheet) throws HeadlessException {
        super(owner, true);
        localInit(inspectionSheet);
    }

    /**
     * Shared by both constructors, so a Frame owner and a Dialog owner get the same setup.
     */
    private void localInit(Properties sheet) {
        inspectionSheet = sheet;
        setTitle(config.getString("inspectionDialog.title"));
    }

    public JComponent createBannerPanel() {
        // no banner
        return new NullPanel();
    }

    public JComponent createContentPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));

        // Grid row i is built from ROWS[i], with the label in column 0 and the value in column 1,
        // so adding or reordering ROWS entries changes the dialog rows the same way.
        for (int i = 0; i < ROWS.length; i++) {
            GridBagConstraints cl = new GridBagConstraints();
            cl.gridx = 0;
            cl.gridy = i;
            cl.insets = new Insets(0, 0, 5, 5);
            cl.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(config.getString(ROWS[i][1])), cl);

            GridBagConstraints cv = new GridBagConstraints();
            cv.gridx = 1;
            cv.gridy = i;
            // Only the value column takes extra width, so labels stay at their preferred size and
            // fields widen when the dialog is resized.
            cv.weightx = 1.0;
            cv.insets = new Insets(0, 0, 5, 0);
            cv.anchor = GridBagConstraints.WEST;
            cv.fill = GridBagConstraints.HORIZONTAL;
            // A key missing from the sheet (inspect stopped part way) is shown as an empty field.
            // Read-only but focusable, so the text can still be selected and copied.
            JTextField field = new JTextField(inspectionSheet.getProperty(ROWS[i][0], ""), TEXT_COLUMNS);
            field.setEditable(false);
            // Moves the caret to the start, so a value wider than the field, such as a long URL,
            // shows its beginning.
            field.setCaretPosition(0);
            panel.add(field, cv);
        }
        return panel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.RIGHT);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

        JButton closeButton = new JButton();
        closeButton.setName("CLOSE");
        buttonPanel.addButton(closeButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        closeButton.setAction(new AbstractAction(config.getString("common.button.close")) {
            public void actionPerformed(ActionEvent e) {
                // Close counts as affirmative, so the dialog result is RESULT_AFFIRMED whether it
                // is closed by the button, by Enter or by Escape.
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });
        // The char 'C' has the same key code as KeyEvent.VK_C.
        closeButton.setMnemonic('C');
        Utilities.adjustMnemonicPosition(closeButton);
        closeButton.setIcon(config.getImageIcon(ImageFileLoader.COMMON_CLOSE));

        // Close is both the default and the cancel action, so Enter and Escape close the dialog.
        setDefaultCancelAction(closeButton.getAction());
        setDefaultAction(closeButton.getAction());
        getRootPane().setDefaultButton(closeButton);

        return buttonPanel;
    }
}
