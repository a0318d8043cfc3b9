/*
 * Shows a connection's driver properties in a read-only two-column table and lets the user add,
 * change or remove entries through a name field, a value field and three buttons. initComponents
 * builds the operation panel and the table panel and titles the panel with the dialog's connection
 * name. refresh reloads the rows from the connection info's "[name]=value" strings. Selecting a
 * row copies it into the fields, typing in the name field switches the buttons on or off, and the
 * Update and Remove actions edit the table model in place. setReturnValue turns the rows back into
 * "[name]=value" strings wrapped in a DriverPropertyResult.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.combobox.AbstractComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

import jp.co.cybelio.queryutil.Utilities;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * ドライバプロパティを結果として返すためのパネルクラスです。
 * 
 */
public class DriverPropertyEditPanel extends AbstractEditPanel {
    
    /** [、]、=を無効文字として保持します。 */
    private static final char[] INVALID_CHARS = { '[', ']', '=' };
    
    /** 接続情報からプロパティを保持。 */
    private String[][] initJdbcProperties;
    
    /** 選択した接続情報。 */
    private ConnectInfo connectInfo;
    
    /** プロパティのリスト。 */
    private JTable table;
    
    /** プロパティリストのモデル。 */
    private DefaultTableModel tableModel;
    
    /** ドライバプロパティ名。 */
    private JTextField textName;
    
    /** ドライバプロパティ値。 */
    private JTextField textValue;
    
    /** ドライバプロケティ削除ボタン。 */
    private JButton buttonDel;
    
    /** ドライバプロパティ入力クリアボタン。 */
    private JButton buttonClear;
    
    /** ドライバプロパティ更新ボタン。 */
    private JButton buttonUpdate;
    
    /**
     * インスタンス化します。
     * 
     * @param dialog
     *            親ダイアログ
     * @param editorComponent
     *            editorコンポーネント
     */
    public DriverPropertyEditPanel(ConnectInfoEditorDialog dialog,
            AbstractComboBox editorComponent) {
        // refresh returns early while tableModel is null, which holds until creaTablePanel has run
        // from initComponents.
        super(dialog, editorComponent);
    }
    
    /**
     * 接続情報のドライバプロパティを表に再表示します。
     * 
     * jp.co.cybelio.queryutil.editor.AbstractEditPanel#refresh()
     */
    public void refresh() {
        // The model is missing when initComponents stopped early on a null dialog or null
        // connection info, so there is nothing to reload.
        if (tableModel == null) {
            return;
        }
        
        // 接続情報からドライバプロパティを取得
        int selectedRow = -1;
        // The selected row is read before the rows are cleared so that the same position can be
        // selected again after the reload.
        if (table != null) {
            selectedRow = table.getSelectedRow();
        }
        // The connection info is fetched from the dialog again on every refresh, so the table
        // shows the dialog's current properties.
        connectInfo = dialog.getConnectInfo();
        String[] params = connectInfo.getDriverProperties();
        String[][] data = new String[params.length][2];
        
        boolean needsBackup = false;
        // initJdbcProperties is filled only on the first refresh; later calls leave it holding the
        // properties as they were first seen.
        if (initJdbcProperties == null) {
            needsBackup = true;
            initJdbcProperties = new String[params.length][2];
        }
        
        String tmpName;
        String tmpValue;
        for (int i = 0; i < params.length; i++) {
            int pos = params[i].indexOf("=");
            // Each entry is expected as "[name]=value". For "[user]=scott", pos is 6, substring(1,
            // 5) drops both brackets to give "user", and the value is "scott". An entry whose '='
            // is missing or comes first is not copied, so its row keeps null cells.
            if (pos > 0) {
                tmpName = params[i].substring(1, pos - 1);
                tmpValue = params[i].substring(pos + 1);
                data[i][0] = tmpName;
                data[i][1] = tmpValue;
                if (needsBackup) {
                    initJdbcProperties[i][0] = tmpName;
                    initJdbcProperties[i][1] = tmpValue;
                }
            }
        }
        
        // リストをクリア
        int size = tableModel.getRowCount();
        // Rows are removed from the last index down, so the indices still to be removed stay
        // valid.
        for (int i = size - 1; i >= 0; i--) {
            tableModel.removeRow(i);
        }
        
        // リストを更新
        for (int i = 0; i < data.length; i++) {
            tableModel.addRow(data[i]);
        }
        
        // 選択位置を制御
        if (selectedRow >= 0) {
            size = tableModel.getRowCount();
            ListSelectionModel selModel = table.getSelectionModel();
            if (selectedRow < size) {
                selModel.setSelectionInterval(selectedRow, selectedRow);
            } else {
                selModel.setSelectionInterval(size - 1, size - 1);
            }
        }
        
    }
    
    /**
     * 更新データの有無を返します。常にfalseです。
     * 
     * jp.co.cybelio.queryutil.editor.AbstractEditPanel#isUpdateData()
     */
    public boolean isUpdateData() {
        return false;
    }
    
    /**
     * 表の内容を戻り値に設定します。
     * @see jp.co.cybelio.queryutil.editor.AbstractEditPanel#setReturnValue()
     */
    protected void setReturnValue() {
        // Strings are collected in table order into an ArrayList. DriverPropertyResult's iterator
        // and size read the value only when it is an ArrayList.
        ArrayList al = new ArrayList();
        String[] data = getViewData();
        for (int i = 0; i < data.length; i++) {
            al.add(data[i]);
        }
        returnValue = new DriverPropertyResult(al);
    }
    
    /**
     * コンポーネントの初期化を行います。
     * 
     * jp.co.cybelio.queryutil.editor.AbstractEditPanel#initComponents()
     */
    protected void initComponents() {
        // 基本パネル
        this.setLayout(new BorderLayout());
        // The outer bordered panel is added before the null checks, so an empty frame still shows
        // when there is no dialog or connection info.
        this.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        JPanel basePanel = new JPanel(new GridBagLayout());
        basePanel.setBorder(BorderFactory.createRaisedBevelBorder());
        this.add(basePanel, BorderLayout.CENTER);
        
        if (dialog == null) {
            return;
        }
        
        // 接続情報を取得
        connectInfo = dialog.getConnectInfo();
        if (connectInfo == null) {
            return;
        }
        
        // 設定パネル
        GridBagConstraints c0 = new GridBagConstraints();
        // Row 0 holds the operation panel. It stretches only horizontally, because weighty stays 0
        // and all spare height goes to the table row.
        c0.gridx = 0;
        c0.gridy = 0;
        c0.gridwidth = 1;
        c0.gridheight = 1;
        c0.weightx = 1;
        c0.insets = new Insets(5, 5, 0, 5);
        c0.anchor = GridBagConstraints.WEST;
        c0.fill = GridBagConstraints.HORIZONTAL;
        JPanel settingPanel = createOperationPanel();
        basePanel.add(settingPanel, c0);
        
        // テーブルパネル
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 1;
        c1.gridwidth = 1;
        c1.gridheight = 1;
        c1.weightx = 1;
        // weighty 1 with fill BOTH gives the table every bit of extra space when the dialog is
        // resized.
        c1.weighty = 1;
        c1.insets = new Insets(0, 7, 5, 7);
        c1.anchor = GridBagConstraints.WEST;
        c1.fill = GridBagConstraints.BOTH;
        JPanel tablePanel = creaTablePanel();
        basePanel.add(tablePanel, c1);
        
        // タイトル設定
        Object[] obj = { connectInfo.getName() };
        String title = config
                .getString("connectUtil.editor.driverProperties.title");
        // The configured title pattern gets the connection name put into its {0} placeholder by
        // MessageFormat.
        title = MessageFormat.format(title, obj);
        this.setTitle(title);
    }
    
    /**
     * ドライバプロパティ設定パネルを作成します。
     * 
     * @return パネル
     */
    private JPanel createOperationPanel() {
        // 基本パネル
        JPanel panel = new JPanel(new GridLayout(2, 1));
        // The outer GridLayout(2, 1) stacks the input grid above the button row, and both rows get
        // equal height.
        panel.setBorder(BorderFactory.createTitledBorder(config
                .getString("connectUtil.editor.driverProperties.border.title")));
        
        // 入力パネル
        GridLayout gl = new GridLayout(2, 2);
        gl.setHgap(5);
        // In the 2x2 grid the labels fill the first row and the two fields sit beneath them in the
        // same column order.
        JPanel p1 = new JPanel(gl);
        
        // 名称ラベル
        JLabel labelName = new JLabel(config
                .getString("connectUtil.editor.driverProperties.label.name"));
        p1.add(labelName);
        
        // 値ラベル
        JLabel labelValue = new JLabel(config
                .getString("connectUtil.editor.driverProperties.label.value"));
        p1.add(labelValue);
        
        // 名称入力
        textName = new JTextField();
        textName.setFont(new Font(config.getTitleBarFont().getName(),
                Font.PLAIN, config.getTitleBarFont().getSize()));
        // Only the name field is listened to, so typing in the value field never changes which
        // buttons are enabled.
        textName.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                controlButtons(e);
            }
            
            public void insertUpdate(DocumentEvent e) {
                controlButtons(e);
            }
            
            public void removeUpdate(DocumentEvent e) {
                controlButtons(e);
            }
        });
        p1.add(textName);
        
        // 値
        textValue = new JTextField();
        textValue.setFont(new Font(config.getTitleBarFont().getName(),
                Font.PLAIN, config.getTitleBarFont().getSize()));
        p1.add(textValue);
        
        // 入力パネルを追加
        panel.add(p1);
        
        // ボタンパネル
        FlowLayout fl = new FlowLayout();
        fl.setHgap(2);
        fl.setAlignment(FlowLayout.RIGHT);
        JPanel btnPanel = new JPanel(fl);
        btnPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
        
        // 削除ボタン
        buttonDel = new JButton(new AbstractAction(config
                .getString("common.button.remove")) {
            public void actionPerformed(ActionEvent e) {
                removeRow();
            }
            
        });
        buttonDel.setMnemonic('R');
        // All three buttons start disabled and are first enabled by controlButtons once the name
        // field holds text.
        buttonDel.setEnabled(false);
        Utilities.adjustMnemonicPosition(buttonDel);
        btnPanel.add(buttonDel);
        
        // A label of blanks acts as a spacer that separates Remove from Clear and Update.
        JLabel labelDummy = new JLabel("               ");
        btnPanel.add(labelDummy);
        
        // クリアボタン
        buttonClear = new JButton(new AbstractAction(config
                .getString("common.button.clear")) {
            public void actionPerformed(ActionEvent e) {
                // Emptying the name field fires its document listener, which disables all three
                // buttons. Deselecting the row then makes the selection listener disable Remove as
                // well.
                textName.setText("");
                textValue.setText("");
                int row = table.getSelectedRow();
                if (row >= 0) {
                    table.removeRowSelectionInterval(row, row);
                }
            }
        });
        buttonClear.setMnemonic('L');
        buttonClear.setEnabled(false);
        Utilities.adjustMnemonicPosition(buttonClear);
        btnPanel.add(buttonClear);
        
        // 更新ボタン
        buttonUpdate = new JButton(new AbstractAction(config
                .getString("common.button.update")) {
            public void actionPerformed(ActionEvent e) {
                updateData();
            }
        });
        buttonUpdate.setMnemonic('U');
        buttonUpdate.setEnabled(false);
        Utilities.adjustMnemonicPosition(buttonUpdate);
        btnPanel.add(buttonUpdate);
        
        // ボタンパネルを追加
        panel.add(btnPanel);
        
        // 終了
        return panel;
    }
    
    /**
     * ドライバプロパティ表パネルを作成します。
     * 
     * @return パネル
     */
    private JPanel creaTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        
        // JDBCプロパティテーブルの列名
        String[] colNames = {
                config.getString("common.label.propName"),
                config.getString("common.label.value") };
        
        // データ
        String[][] data = new String[0][0];
        
        // JDBCプロパティを編集するテーブル
        tableModel = new DefaultTableModel(data, colNames);
        // Cells can never be edited in place, so every edit has to go through the fields and the
        // Update or Remove buttons.
        table = new JTable(tableModel) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // 行選択変更リスナ－を登録
        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Events fired while a selection is still changing are skipped, so the
                        // fields are filled only once the selection has settled.
                        if (e.getValueIsAdjusting())
                            return;
                        
                        int row = table.getSelectedRow();
                        // When no row is selected, for example after Clear, Remove is disabled and
                        // the fields keep whatever they hold.
                        if (row < 0 || row >= table.getRowCount()) {
                            buttonDel.setEnabled(false);
                            return;
                        }
                        String name = table.getValueAt(row, 0).toString();
                        String val = table.getValueAt(row, 1).toString();
                        // Setting the name text fires controlButtons through the document
                        // listener. Because the name matches a row, Remove ends up enabled both
                        // there and on the next line.
                        textName.setText(name);
                        textValue.setText(val);
                        buttonDel.setEnabled(true);
                    }
                });
        
        // テーブルのフォント設定
        table.setFont(new Font(config.getTitleBarFont().getName(),
                Font.PLAIN, config.getTitleBarFont().getSize()));
        
        // テーブル追加
        JScrollPane scroll = new JScrollPane(table);
        panel.add(scroll, BorderLayout.CENTER);
        
        // 終了
        return panel;
    }
    
    /**
     * 選択行を削除します。
     */
    private void removeRow() {
        // The row to delete is chosen by the text in the name field, not by the selection: the
        // first row whose name equals that text exactly is removed.
        String name = textName.getText();
        if (name == null || name.length() == 0)
            return;
        
        // The selected index is remembered before deletion so that a nearby row can be selected
        // afterwards.
        int row = table.getSelectedRow();
        int size = table.getRowCount();
        boolean removed = false;
        for (int i = 0; i < size; i++) {
            String nm = table.getValueAt(i, 0).toString();
            if (nm.equals(name)) {
                int index = table.getSelectedRow();
                tableModel.removeRow(i);
                removed = true;
                // The selection is clamped to the new last row whenever the removed row lay at or
                // beyond the end. The block below then applies the same rule using the row saved
                // earlier.
                if (index >= 0) {
                    ListSelectionModel selModel = table.getSelectionModel();
                    int last = table.getRowCount() - 1;
                    if (index <= last) {
                        selModel.setSelectionInterval(index, index);
                    } else {
                        selModel.setSelectionInterval(last, last);
                    }
                }
                break;
            }
        }
        
        if (!removed) {
            return;
        }
        
        // 選択位置・有効性を制御
        size = table.getRowCount();
        // When the last remaining row is removed, the fields are emptied, which disables every
        // button through the document listener.
        if (size == 0) {
            textName.setText("");
            textValue.setText("");
        } else if (row >= size) {
            // For example, with row 3 selected out of 4, removing it leaves 3 rows, so row 2 is
            // selected.
            table.getSelectionModel().setSelectionInterval(size - 1, size - 1);
        } else {
            table.getSelectionModel().setSelectionInterval(row, row);
        }
    }
    
    /**
     * 値更新を行います。
     */
    private void updateData() {
        String target = textName.getText();
        String value = textValue.getText();
        // Both a name and a value are required; an empty value is not accepted as a way to clear a
        // property.
        if (target.length() == 0 || value.length() == 0) {
            return;
        }
        
        // 不正文字を削除
        target = removeInvalidChar(target);
        if (target.length() == 0) {
            return;
        }
        
        boolean exists = false;
        int size = table.getRowCount();
        String name;
        // An existing name has its value replaced in place and keeps its selection. Names are
        // matched case-sensitively.
        for (int i = 0; i < size; i++) {
            name = tableModel.getValueAt(i, 0).toString();
            if (name.equals(target)) {
                exists = true;
                tableModel.setValueAt(value, i, 1);
                break;
            }
        }
        
        // 文字列が存在しない場合
        if (exists == false) {
            // A new name is appended at the end and selected. The selection listener then copies
            // the row back into the fields.
            String[] newRow = new String[] { target, value };
            tableModel.addRow(newRow);
            int index = table.getRowCount() - 1;
            table.getSelectionModel().setSelectionInterval(index, index);
        }
    }
    
    /**
     * 不正文字を削除します。
     * 
     * @param key
     *            キー
     * @return 修正値
     */
    private String removeInvalidChar(String key) {
        StringBuffer sb = new StringBuffer();
        char ch;
        for (int i = 0; i < key.length(); i++) {
            ch = key.charAt(i);
            boolean invalid = false;
            // A character is dropped if it equals any entry of INVALID_CHARS. For example, "[x]"
            // becomes "x".
            for (int j = 0; j < INVALID_CHARS.length; j++) {
                if (ch == INVALID_CHARS[j]) {
                    invalid = true;
                }
            }
            if (invalid == false) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
    
    /**
     * テーブルの中身を文字列配列に変換します。
     * 
     * @return 表示データ
     */
    private String[] getViewData() {
        int size = tableModel.getRowCount();
        String[] data = new String[size];
        for (int i = 0; i < data.length; i++) {
            String name = tableModel.getValueAt(i, 0).toString();
            String value = tableModel.getValueAt(i, 1).toString();
            // Each row becomes "[name]=value", so name user with value scott gives "[user]=scott",
            // which is the form refresh parses.
            data[i] = "[" + name + "]=" + value;
        }
        return data;
    }
    
    /**
     * テキストエンターに応じてボタンを制御します。
     * 
     * @param e
     *            ドキュメントイベント
     */
    private void controlButtons(DocumentEvent e) {
        // 状態を取得
        Document doc = e.getDocument();
        // An empty name field disables every button, whatever row is selected.
        if (doc.getLength() == 0) {
            buttonDel.setEnabled(false);
            buttonClear.setEnabled(false);
            buttonUpdate.setEnabled(false);
            return;
        }
        
        // Remove is enabled only when the whole name text exactly equals an existing row name.
        // Clear and Update are enabled for any non-empty name.
        int size = table.getRowCount();
        boolean exists = false;
        for (int i = 0; i < size; i++) {
            String name = table.getValueAt(i, 0).toString();
            // A failure in getText is swallowed and counts as no match for that row.
            try {
                if (name.equals(doc.getText(0, doc.getLength()))) {
                    exists = true;
                    break;
                }
            } catch (Exception ex) {
                // 処理なし
            }
        }
        
        // 状態を制御
        if (exists == true) {
            buttonDel.setEnabled(true);
        } else {
            buttonDel.setEnabled(false);
        }
        buttonClear.setEnabled(true);
        buttonUpdate.setEnabled(true);
    }
    
    /**
     * 入力値を保持するクラスです。
     */
    public static class DriverPropertyResult extends AbstractEditPanelResult {
        /**
         * インスタンス化します。
         * 
         * @param obj
         *            保持値
         */
        public DriverPropertyResult(Object obj) {
            // The result is tagged with the dialog's driver-property kind constant so that the
            // parent class records which editor produced it.
            super(ConnectInfoEditorDialog.SHOW_EDIT_DIALOG_DRIVER_PROPERTY, obj);
        }
        
        /**
         * {@inheritDoc}
         */
        public Iterator iterator() {
            // A value that is not an ArrayList yields an empty iterator here and a size of 0
            // below.
            if (value instanceof ArrayList) {
                return ((ArrayList) value).listIterator();
            }
            return (new ArrayList()).iterator();
        }
        
        /**
         * {@inheritDoc}
         */
        public int size() {
            if (value instanceof ArrayList) {
                return ((ArrayList) value).size();
            }
            return 0;
        }
    }
}
