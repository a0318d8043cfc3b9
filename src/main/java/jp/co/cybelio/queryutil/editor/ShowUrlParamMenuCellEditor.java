/*
 * Table cell editor whose combo box offers menu items for the JDBC URL cell and acts on the choice
 * directly instead of returning a value. The editor registers itself as the combo box's item
 * listener, so a selected menu item reaches itemStateChanged, which either runs a UrlParamWizard
 * and sends the resulting URL and parameters to the dialog, or clears the dialog's URL parameters.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.grid.ContextSensitiveCellEditor;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.WizardDialog;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * プロパティテーブルのURLパラボタン付テキストフィールドのセルを編集するエディタ。<br>
 *
 */
public class ShowUrlParamMenuCellEditor
    extends ContextSensitiveCellEditor
    implements TableCellEditor, ItemListener {

    /** 編集ダイアログ呼び出し用 */
    public static final EditorContext CONTEXT = new EditorContext("ShowUrlEditMenu");

    private ConnectInfoEditorDialog dialog;

    private ShowUrlParamMenuComboBox combobox;

    /**
     * コンストラクタ。
     * 
     * @param dialog ConnectInfoEditorDialog
     */
    public ShowUrlParamMenuCellEditor(ConnectInfoEditorDialog dialog) {

        // The combo box receives true only when the os.name property starts with windows, compared
        // in lower case.
        String osName = System.getProperty("os.name");
        if (osName.toLowerCase().startsWith("windows")) {
            combobox = new ShowUrlParamMenuComboBox(dialog, true);
        } else {
            combobox = new ShowUrlParamMenuComboBox(dialog, false);
        }

        combobox.setBorder(BorderFactory.createEmptyBorder());
        // Without this registration menu selections would never reach itemStateChanged.
        combobox.addItemListener(this);

        this.dialog = dialog;
    }

    /* (非 Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(
        JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column) {

        if (table != null) {
            JideSwingUtilities.installColorsAndFont(
                combobox,
                table.getBackground(),
                table.getForeground(),
                table.getFont());
        }
        combobox.setSelectedItem(value, false);
        combobox.setConverterContext(getConverterContext());

        return combobox;
    }

    /* (非 Javadoc)
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue() {
        // The editor yields no cell value; changes are applied to the dialog inside
        // itemStateChanged.
        return null;
    }

    public void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored, so each choice is handled once.
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        // The popup is closed before the wizard is shown.
        this.combobox.hidePopup();

        // Menu items must be Integer values, or this cast throws.
        int item = ((Integer)e.getItem()).intValue();

        if (item == ShowUrlParamMenuComboBox.MENU_ITEM_CHANGE) {
            // 「JDBCドライバのURLパラメータの設定」を選択した場合
            UrlParamWizard wizard = new UrlParamWizard(dialog.getConnectInfo());
            wizard.show(dialog);
            // 0: ウィザードが完了した場合
            if (wizard.getWizardResult() == WizardDialog.RESULT_AFFIRMED) {
                String url = wizard.getVrqUrl();
                String[][] params = wizard.getParameters();

                if (dialog != null) {
                    dialog.updateURL(url, params);
                }
            }
        } else if (item == ShowUrlParamMenuComboBox.MENU_ITEM_CLEAR) {
            // 「DB接続URL・パラメータのクリア」を選択した場合
            if (dialog != null) {
                dialog.clearDbUrlParameters();
            }
        }
    }
}
