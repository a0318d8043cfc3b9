package jp.co.cybelio.queryutil.editor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;

/**
 * プロパティテーブルの編集ダイアログ呼び出し用セルを表示するレンダラ。<br>
 * ライブラリパス、ドライバのプロパティ、URLの各行で共用する。
 */
public class ShowEditDialogCellRenderer extends DefaultTableCellRenderer {

    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /**
     * コンストラクタ。
     */
    public ShowEditDialogCellRenderer() {
        // Right-aligned, like the description label of the cell editors.
        setHorizontalAlignment(SwingConstants.TRAILING);
    }

    /* (非 Javadoc)
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column) {

        // The value only tells the editor which dialog to open, so the editors' description text
        // is shown instead of the number. 0 and 1 are the library path and driver property rows.
        // Anything else is the URL row, which holds 2, or null or a menu code after an edit.
        String key = "connectUtil.editor.callEditorDialog.cellEditor.text2";
        if (value instanceof Integer) {
            int type = ((Integer) value).intValue();
            if (type == ConnectInfoEditorDialog.SHOW_EDIT_DIALOG_LIBRARY_PATH
                    || type == ConnectInfoEditorDialog.SHOW_EDIT_DIALOG_DRIVER_PROPERTY) {
                key = "connectUtil.editor.callEditorDialog.cellEditor.text1";
            }
        }
        return super.getTableCellRendererComponent(
            table, config.getString(key), isSelected, hasFocus, row, column);
    }
}
