/*
 * Table cell editor that hands the table one shared ShowEditDialogComboBox, filling it with the
 * cell value and reading its selected item back as the result. The ConnectInfoEditorDialog is
 * passed to the combo box so the edit panels it creates can reach the connection data;
 * itemStateChanged does nothing.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.grid.ContextSensitiveCellEditor;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * プロパティテーブルの編集ダイアログ呼び出し用セルを編集するエディタ。
 */
public class ShowEditDialogCellEditor
    extends ContextSensitiveCellEditor
    implements TableCellEditor, ItemListener {

    /** 編集ダイアログ呼び出し用 */
    public static final EditorContext CONTEXT = new EditorContext("ShowEditDialog");

    ConnectInfoEditorDialog dialog;

    private ShowEditDialogComboBox combobox = new ShowEditDialogComboBox();

    public ShowEditDialogCellEditor(ConnectInfoEditorDialog dialog) {

        combobox.setBorder(BorderFactory.createEmptyBorder());
        combobox.setConnectInfoEditorDialog(dialog);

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
            // The combo box takes on the table's colours and font so the editing cell matches the
            // other cells.
            JideSwingUtilities.installColorsAndFont(combobox, table.getBackground(), table.getForeground(), table.getFont());
        }
        // With fireEvent false no item event is sent; an AbstractEditPanelResult value is applied
        // to the dialog instead of being stored.
        combobox.setSelectedItem(value, false);
        combobox.setConverterContext(getConverterContext());

        return combobox;
    }

    /* (非 Javadoc)
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue() {
        // Whatever the combo box holds at the end of editing becomes the cell value.
        return combobox.getSelectedItem();
    }

    public void itemStateChanged(ItemEvent e) {
        // 何もしない
    }
}
