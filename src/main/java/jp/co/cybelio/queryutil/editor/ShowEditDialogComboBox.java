/*
 * Combo box for a property table cell whose selected Integer picks which edit panel its popup
 * shows: 0 for the driver classpath, 1 for driver properties. createPopupComponent builds a new
 * panel for the current selection each time the popup is created, and setSelectedItem intercepts
 * the result objects those panels return and writes them into the owning ConnectInfoEditorDialog
 * instead of storing them. setConnectInfoEditorDialog must be called before a popup is opened or a
 * result arrives, since both use the dialog reference.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.PopupPanel;

import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;

/**
 * プロパティテーブルの編集ダイアログ呼び出し用セルを編集するコンポーネント。
 */
public class ShowEditDialogComboBox extends AbstractComboBox {

    protected static final QueryUtilConfiguration config
        = QueryUtilConfiguration.getInstance();

    private ConnectInfoEditorDialog dialog;

    /**
     * コンストラクタ。
     */
    public ShowEditDialogComboBox() {
        super(1);
        
        setEditable(false);
        
        initComponent();
    }

    /* (非 Javadoc)
     * @see com.jidesoft.combobox.AbstractComboBox#createEditorComponent()
     */
    public EditorComponent createEditorComponent() {
        // The editor shows int values in a text field followed by the explanatory label from
        // ShowEditDialogEditorComponent.
        return new ShowEditDialogEditorComponent(Integer.TYPE);
    }

    /* (非 Javadoc)
     * @see com.jidesoft.combobox.AbstractComboBox#createPopupComponent()
     */
    public PopupPanel createPopupComponent() {

        PopupPanel panel = null;

        // Any selection that is not a known Integer gets an empty PopupPanel.
        Object obj = getSelectedItem();

        if (obj instanceof Integer) {

            int dialogType = ((Integer)obj).intValue();

            switch (dialogType) {
            case ConnectInfoEditorDialog.SHOW_EDIT_DIALOG_LIBRARY_PATH:
                // 0:ドライバーのクラスパス
                panel = new LibraryPathEditPanel(dialog, this);
                break;
            case ConnectInfoEditorDialog.SHOW_EDIT_DIALOG_DRIVER_PROPERTY:
                // 1:ドライバーのプロパティ
                panel = new DriverPropertyEditPanel(dialog, this);
                break;
            default:
                // 定義外のインデックスの場合
                panel = new PopupPanel();
                break;
            }
        } else {
            // Integer以外のクラスが指定されている場合
            panel = new PopupPanel();
        }

        // Every popup, including the empty fallback, is fixed at 400x400.
        panel.setPreferredSize(new Dimension(400, 400));
        // Only the edit panels are added as popup menu listeners, so they receive the popup's open
        // and close events.
        if (panel instanceof AbstractEditPanel) {
            addPopupMenuListener((AbstractEditPanel)panel);
        }

        return panel;
    }

    /* (非 Javadoc)
     * @see com.jidesoft.combobox.AbstractComboBox#setSelectedItem(java.lang.Object, boolean)
     */
    public void setSelectedItem(Object anObject, boolean fireEvent) {
        // A result is never stored as the selection; result subclasses other than the two handled
        // are ignored entirely.
        if (anObject instanceof AbstractEditPanelResult) {
            // デフォルトの動作を変更する
            if (anObject instanceof LibraryPathEditPanel.LibraryPathResult) {
                setLibraryPath((LibraryPathEditPanel.LibraryPathResult)anObject);
            } else if (anObject instanceof DriverPropertyEditPanel.DriverPropertyResult) {
                setDriverProperty((DriverPropertyEditPanel.DriverPropertyResult)anObject);
            }
        } else {
            super.setSelectedItem(anObject, fireEvent);
        }
    }

    /**
     * ConnectInfoEditorDialogの参照を設定する。
     * 
     * @param dialog ConnectInfoEditorDialogの参照
     */
    public void setConnectInfoEditorDialog(ConnectInfoEditorDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * DBドライバのjavaクラスパス(ライブラリパス)を更新する。
     * 
     * @param result 更新する値
     */
    protected void setLibraryPath(LibraryPathEditPanel.LibraryPathResult result) {
        // The array is sized from size(), which reads the same list as the iterator, so index
        // stays in range; every element must be a String or the cast throws.
        int size = result.size();
        String[] libs = new String[size];
        int index = 0;

        Iterator it = result.iterator();
        while (it.hasNext()) {
            String path = (String)it.next();
            libs[index++] = path;
        }
        // The dialog reference must have been set, since it is used here without a null check.
        dialog.updateLibraryPath(libs);
    }

    /**
     * DBドライバのプロパティを更新する。
     * 
     * @param result 更新する値
     */
    protected void setDriverProperty(DriverPropertyEditPanel.DriverPropertyResult result) {
        int size = result.size();
        String[] props = new String[size];
        int index = 0;

        Iterator it = result.iterator();
        while (it.hasNext()) {
            String aProp = (String)it.next();
            props[index++] = aProp;
        }
        dialog.updateDriverProperty(props);
    }
    
    class ShowEditDialogEditorComponent extends DefaultTextFieldEditorComponent {
        
        /**
         * The trailing-aligned label is added after the text field inside the editor component.
         */
        private JLabel description = new JLabel(config.getString("connectUtil.editor.callEditorDialog.cellEditor.text1"), SwingConstants.TRAILING);

        ShowEditDialogEditorComponent(Class clazz) {
            super(clazz);
            add(description);
        }

    }
}
