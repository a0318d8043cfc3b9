/*
 * A wizard page that shows a JDBC URL in a read-only text area, with a two-column table of its
 * parameters (name, value) and Add, Replace and Delete buttons that edit the URL through the
 * shared DatabaseURL. Moving the caret or changing the selection in the text area calls
 * checkCaretPosition, which turns the buttons on or off. Each button action changes dbUrl,
 * rewrites the text from dbUrl.getUrl(), then reloads the table with rebuildParameterTable and
 * selects the affected row. Page02Listener turns the page-opened event into refresh. The nested
 * ParameterDialog is a modal dialog that collects and checks a name and value for the Add action.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.MultilineLabel;
import com.jidesoft.wizard.CompletionWizardPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Caret;

import jp.co.cybelio.queryutil.ImageFileLoader;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;

/**
 * URLパラメータ編集ウィザードのページ02を構成するクラスです。 <br>
 *
 */
public class UrlParamWizard02 extends CompletionWizardPage {
    
    /** 設定情報への参照 */
    protected static final QueryUtilConfiguration config =
        QueryUtilConfiguration.getInstance();
    
    /** DatabaseURL */
    private DatabaseURL dbUrl;
    
    /** JDBC URL表示領域 */
    private JTextArea textUrl;

    /** パラメータ一覧 */
    private JTable table;

    /** パラメータ一覧 */
    private DefaultTableModel model;

    /**
     * Enabled only when there is no selection and dbUrl reports that a parameter can be inserted
     * at the caret offset.
     */
    private JButton buttonAdd;

    /**
     * Enabled only when text is selected and dbUrl reports that the selected range can be
     * replaced.
     */
    private JButton buttonReplace;

    /**
     * Enabled either by a selected table row or by the caret resting inside a parameter of the URL
     * text.
     */
    private JButton buttonDel;

    /**
     * 
     * UrlParamWizard02 オブジェクトを生成するコンストラクタです。
     *
     */
    public UrlParamWizard02(DatabaseURL dbUrl) {
        // Title and description are read from configuration keys.
        super(config.getString("urlParameterWizard.page02.title"),
            config.getString("urlParameterWizard.page02.description"));
        // Every action on this page reads and changes this same DatabaseURL, and refresh redraws
        // the page from it.
        this.dbUrl = dbUrl;
        // The listener makes each page-opened event refresh the URL text and the table.
        addPageListener(new Page02Listener(this));
    }

    /**
     * Builds a two-column grid: the URL spans the top row, the table sits in column 0 of row 1 and
     * takes the spare space, and the button column is to its right. It also creates the model,
     * table and buttons that every other method uses, so this must run before refresh or any
     * action.
     */
    public JComponent createWizardContent() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        
        // JDBC URL
        GridBagConstraints textUrlConstraints = new GridBagConstraints();
        textUrlConstraints.gridx = 0;
        textUrlConstraints.gridy = 0;
        textUrlConstraints.gridwidth = 2;
        textUrlConstraints.gridheight = 1;
        textUrlConstraints.weightx = 1.0;
        textUrlConstraints.insets = new Insets(2, 2, 2, 2);
        textUrlConstraints.anchor = GridBagConstraints.WEST;
        textUrlConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The area is read-only, but it still accepts a caret and a selection, which are the only
        // inputs that drive the buttons.
        textUrl = new JTextArea(dbUrl.getUrl());
        textUrl.setFont(new Font(config.getTitleBarFont().getName(), Font.PLAIN, config.getTitleBarFont().getSize()));
        textUrl.setEditable(false);
        textUrl.setLineWrap(true);
        textUrl.setBorder(BorderFactory.createCompoundBorder
                (BorderFactory.createLoweredBevelBorder()
                        , BorderFactory.createEmptyBorder(1, 3, 1, 3)));
        // Any caret move or selection change re-evaluates the buttons. dot is the moving end and
        // mark is the anchored end.
        textUrl.addCaretListener(new CaretListener() {

            public void caretUpdate(CaretEvent e) {
                int dot = e.getDot(); 
                int mark = e.getMark();
                checkCaretPosition(dot, mark);
            }
        });
        textUrl.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) { 
                // Temporary focus changes are ignored. On a permanent gain the caret is made
                // visible, because the default caret stays hidden in a non-editable text
                // component, and the buttons are re-evaluated for the current caret.
                if (e.isTemporary()) return;
                textUrl.getCaret().setVisible(true);
                Caret caret = textUrl.getCaret();
                checkCaretPosition(caret.getDot(), caret.getMark());
            }
            public void focusLost(FocusEvent e) {}
        });
        mainPanel.add(textUrl, textUrlConstraints);

        // パラメータ一覧
        GridBagConstraints tableConstraints = new GridBagConstraints();
        tableConstraints.gridx = 0;
        tableConstraints.gridy = 1;
        tableConstraints.gridwidth = 1;
        tableConstraints.gridheight = 1;
        tableConstraints.weightx = 1.0;
        tableConstraints.weighty = 1.0;
        tableConstraints.insets = new Insets(2, 2, 2, 2);
        tableConstraints.anchor = GridBagConstraints.WEST;
        tableConstraints.fill = GridBagConstraints.BOTH;
        String[] colNames = new String[] {
                config.getString("common.label.paramName")
                , config.getString("common.label.value")
        };
        // getParameters returns one row per parameter, laid out as [name, value], so each row
        // fills both columns.
        this.model = new DefaultTableModel(dbUrl.getParameters(), colNames);
        table = new JTable(this.model) {
                // Cells cannot be edited; table contents change only through the buttons followed
                // by rebuildParameterTable.
                public boolean isCellEditable(int row, int col) { return false; }
        };
        table.setFont(new Font(config.getTitleBarFont().getName(), Font.PLAIN, config.getTitleBarFont().getSize()));
        // The table takes no keyboard focus, so focus stays with the URL text area and the
        // buttons.
        table.setFocusable(false);
        table.getTableHeader().setReorderingAllowed(false);

        ListSelectionModel lsm = table.getSelectionModel();
        lsm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag are skipped. Delete follows whether any row is
                // selected.
                if (e.getValueIsAdjusting()) return;
                int row = table.getSelectedRow();
                if (row < 0) {
                    buttonDel.setEnabled(false);
                } else {
                    buttonDel.setEnabled(true);
                }
            }
        });
        // Single selection lets removeParameter act on exactly one row.
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane sp = new JScrollPane(table);
        sp.getVerticalScrollBar().setFocusable(false);
        sp.getHorizontalScrollBar().setFocusable(false);
        mainPanel.add(sp, tableConstraints);
        
        // 操作パネル
        GridBagConstraints opPanelConstraints = new GridBagConstraints();
        opPanelConstraints.gridx = 1;
        opPanelConstraints.gridy = 1;
        opPanelConstraints.gridwidth = 1;
        opPanelConstraints.gridheight = 1;
        opPanelConstraints.insets = new Insets(2, 2, 2, 2);
        opPanelConstraints.anchor = GridBagConstraints.NORTH;
        opPanelConstraints.fill = GridBagConstraints.NONE;
        JPanel opPanel = createOperationPanel();
        mainPanel.add(opPanel, opPanelConstraints);
        
        return mainPanel;
    }

    /**
     * Reloads both views from dbUrl; called each time the page is opened.
     */
    public void refresh() {
        textUrl.setText(dbUrl.getUrl());
        rebuildParameterTable();
    }
    
    /**
     * Stacks the three buttons vertically at a fixed 90x23 size. All three start disabled until
     * caret or selection events enable them.
     */
    private JPanel createOperationPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints addConstraints = new GridBagConstraints();
        addConstraints.gridx = 0;
        addConstraints.gridy = 0;
        addConstraints.gridwidth = 1;
        addConstraints.gridheight = 1;
        addConstraints.insets = new Insets(2, 2, 2, 2);
        addConstraints.anchor = GridBagConstraints.WEST;
        addConstraints.fill = GridBagConstraints.NONE;
        buttonAdd = new JButton(new AbstractAction(config.getString("common.button.add")) {
            public void actionPerformed(ActionEvent e) {
                addParameter();
            }
        });
        buttonAdd.setMnemonic('A');
        Utilities.adjustMnemonicPosition(buttonAdd);
        buttonAdd.setPreferredSize(new Dimension(90, 23));
        buttonAdd.setMinimumSize(new Dimension(90, 23));
        buttonAdd.setEnabled(false);
        panel.add(buttonAdd, addConstraints);

        GridBagConstraints replaceConstraints = new GridBagConstraints();
        replaceConstraints.gridx = 0;
        replaceConstraints.gridy = 1;
        replaceConstraints.gridwidth = 1;
        replaceConstraints.gridheight = 1;
        replaceConstraints.insets = new Insets(2, 2, 2, 2);
        replaceConstraints.anchor = GridBagConstraints.WEST;
        replaceConstraints.fill = GridBagConstraints.NONE;
        buttonReplace = new JButton(new AbstractAction(config.getString("common.button.replace")) {
            public void actionPerformed(ActionEvent e) {
                replaceParameter();
            }
        });
        buttonReplace.setMnemonic('R');
        Utilities.adjustMnemonicPosition(buttonReplace);
        buttonReplace.setPreferredSize(new Dimension(90, 23));
        buttonReplace.setMinimumSize(new Dimension(90, 23));
        buttonReplace.setEnabled(false);
        panel.add(buttonReplace, replaceConstraints);

        GridBagConstraints delConstraints = new GridBagConstraints();
        delConstraints.gridx = 0;
        delConstraints.gridy = 2;
        delConstraints.gridwidth = 1;
        delConstraints.gridheight = 1;
        delConstraints.insets = new Insets(2, 2, 2, 2);
        delConstraints.anchor = GridBagConstraints.WEST;
        delConstraints.fill = GridBagConstraints.NONE;
        buttonDel = new JButton(new AbstractAction(config.getString("common.button.delete")) {
            public void actionPerformed(ActionEvent e) {
                removeParameter();
            }
        });
        buttonDel.setMnemonic('D');
        Utilities.adjustMnemonicPosition(buttonDel);
        buttonDel.setPreferredSize(new Dimension(90, 23));
        buttonDel.setMinimumSize(new Dimension(90, 23));
        buttonDel.setEnabled(false);
        panel.add(buttonDel, delConstraints);
        return panel;
    }

    /**
     * dot and mark are caret offsets in the URL text, and equal values mean there is no selection.
     * Add and Replace are never enabled together.
     */
    private void checkCaretPosition(int dot, int mark) {
        if (dbUrl == null) {
            buttonAdd.setEnabled(false);
            buttonReplace.setEnabled(false);
        }
        // With no selection, Replace is off and Add depends on whether dbUrl allows an insert at
        // that offset.
        if (dot == mark) {
            // 位置情報が同じとき「追加」ボタンを制御
            buttonReplace.setEnabled(false);
            if (dbUrl.isInsertable(dot)) {
                buttonAdd.setEnabled(true);
            } else {
                buttonAdd.setEnabled(false);
            }
        } else {
            // 置換ボタンを制御
            boolean b;
            // isReplacable always receives the lower offset first. A forward drag from 8 to 15
            // gives dot 15 and mark 8, and a backward drag gives dot 8 and mark 15; both become
            // (8, 15).
            if (dot < mark) {
                b = dbUrl.isReplacable(dot, mark);
            } else {
                b = dbUrl.isReplacable(mark, dot);
            }
            buttonReplace.setEnabled(b);
            buttonAdd.setEnabled(false);
        }
        // The parameter is looked up at the moving end of the caret. When one is found, Delete is
        // enabled and the first table row whose name matches exactly is selected. If no row
        // matches, the table selection is left unchanged.
        String paramName = dbUrl.getParameterName(dot);
        if (paramName == null) {
            buttonDel.setEnabled(false);
        } else {
            // 削除ボタンを制御
            buttonDel.setEnabled(true);
            // リスト側の選択も変更する
            int size = this.model.getRowCount();
            for(int i = 0; i < size; i++) {
                Object obj = model.getValueAt(i, 0);
                if (obj != null && paramName.equals(obj.toString())) {
                    table.getSelectionModel().setSelectionInterval(i, i);
                    return;
                }
            }
        }
    }

    /**
     * Deletes the parameter named in the selected table row. checkCaretPosition keeps that
     * selection in step with the parameter under the caret. The caret offset is kept, but it is
     * clamped to the new text length.
     */
    private void removeParameter() {
        Caret caret = this.textUrl.getCaret();
        int dot = caret.getDot();
        // This relies on a row being selected, which is the condition under which Delete is
        // enabled through the table.
        int row = table.getSelectedRow();
        Object obj = this.model.getValueAt(row, 0);
        if (obj == null) {
            return;
        }
        // Does nothing if dbUrl no longer holds a parameter with that name.
        if (! dbUrl.hasParameter(obj.toString())) {
            return;
        }
        dbUrl.removeParameter(obj.toString());
        this.textUrl.setText(dbUrl.getUrl());
        int textLen = this.textUrl.getText().length();
        // Example: the caret was at 40 and the shortened URL is 32 characters long, so the caret
        // goes to 32.
        if (textLen < dot) {
            this.textUrl.setCaretPosition(textLen);
        } else {
            this.textUrl.setCaretPosition(dot);
        }
        rebuildParameterTable();
        // 下の行を選択
        ListSelectionModel lsm = table.getSelectionModel();
        // The same index is selected again, so the row below slides into place. If the last row
        // was removed, the new last row is chosen instead: with 3 rows and row 2 removed, size
        // becomes 2 and row 1 is selected.
        int size = this.model.getRowCount();
        if (row >= size) {
            lsm.setSelectionInterval(size - 1, size - 1);
        } else {
            lsm.setSelectionInterval(row, row);
        }
    }
    
    /**
     * The caret offsets are captured before the dialog opens. The existing names are passed in as
     * reserved names, so the dialog rejects duplicates regardless of case.
     */
    private void addParameter() {
        Caret caret = this.textUrl.getCaret();
        int dot = caret.getDot();
        int mark = caret.getMark();
        String[][] params = dbUrl.getParameters();
        String[] paramNames = new String[params.length]; 
        for(int i = 0; i < params.length; i++) {
            paramNames[i] = params[i][0];
        }
        // ダイアログでパラメータ名と値を入力
        ParameterDialog prmDialog = new ParameterDialog(SwingUtilities.getRoot(buttonAdd));
        prmDialog.setReservedNames(paramNames);
        prmDialog.pack();
        JideSwingUtilities.globalCenterWindow(prmDialog);
        // The dialog is modal, so this call blocks until OK passes its checks or the dialog is
        // cancelled or closed.
        prmDialog.setVisible(true);

        String name = prmDialog.getParameterName();
        // A null name means Cancel or the window close box, since only a successful OK sets it.
        if (name == null) {
            // キャンセル
            return;
        }
        String value = prmDialog.getParameterValue();
        // The insert is re-checked against the saved offsets. With a selection (dot != mark),
        // dbUrl is left untouched, but the table is still rebuilt and reselected.
        if (dot == mark) {
            // 選択位置
            if (dbUrl.isInsertable(dot)) {
                // 追加ボタンが有効な場合：パラメータ追加
                dbUrl.addNewParameter(dot, name, value);
                this.textUrl.setText(dbUrl.getUrl());
                // The caret returns to the insertion offset, since replacing the text moves it.
                this.textUrl.setCaretPosition(dot);
            } else {
                return;
            }
        }
        rebuildParameterTable();
        int index = -1;
        int size = this.model.getRowCount();
        // Finds the row of the new parameter by exact name and selects it. Focus then goes back to
        // the text area so that a permanent focus gain re-evaluates the buttons.
        for (int i = 0; i < size; i++) {
            String tmp = this.model.getValueAt(i, 0).toString();
            if (name.equals(tmp)) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        this.table.getSelectionModel().setSelectionInterval(index, index);
        this.textUrl.requestFocus();
    }

    /**
     * Turns the selected URL text into the value of a new parameter whose name is asked for in a
     * dialog. Nothing happens when no text is selected.
     */
    private void replaceParameter() {
        String text = this.textUrl.getSelectedText();
        if (text == null || text.length() == 0) {
            return;
        }
        Caret caret = this.textUrl.getCaret();
        int dot = caret.getDot();
        int mark = caret.getMark();
        
        String name = null;
        String title = config.getString("urlParameterWizard.paramNameDialog.title");
        String prompt = config.getString("urlParameterWizard.paramNameDialog.prompt");
        String errMsg = config.getString("message.error.invalid.paramName");
        
        // ダイアログでパラメータ名入力
        String msg = prompt;
        // Repeats the prompt until dbUrl accepts the name or the user cancels. After a rejection,
        // the error message is shown above the prompt. These names are checked by dbUrl, not by
        // ParameterDialog.check.
        while(true) {
            name = JOptionPane.showInputDialog(
                    SwingUtilities.getRoot(buttonAdd)
                    , msg
                    , title
                    , JOptionPane.QUESTION_MESSAGE);
            if (name == null) {
                // キャンセル
                return;
            }
            if (dbUrl.isValidParameterName(name)) {
                // The range is put in ascending order, as in checkCaretPosition. With a selection
                // from 20 back to 12, replaceParameter receives (12, 20, name, selected text).
                int start = dot;
                int end = mark;
                if (dot > mark) {
                    start = mark;
                    end = dot;
                }
                dbUrl.replaceParameter(start, end, name, text);
                this.textUrl.setText(dbUrl.getUrl());
                // The caret goes to the start of the replaced range in the rewritten text.
                this.textUrl.setCaretPosition(start);
                break;
            }
            msg = errMsg + "\n" + prompt;
        }
        
        rebuildParameterTable();
        int index = -1;
        int size = this.model.getRowCount();
        // Selects the row of the new parameter; it is left unselected if no row name equals the
        // entered name.
        for (int i = 0; i < size; i++) {
            String tmp = this.model.getValueAt(i, 0).toString();
            if (name.equals(tmp)) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        this.table.getSelectionModel().setSelectionInterval(index, index);
    }
    
    /**
     * パラメータテーブルのデータを再構成します。 <br>
     */
    private void rebuildParameterTable() {
        int size = model.getRowCount();
        for(int i = size - 1; i >= 0; i--) {
            model.removeRow(i);
        }
        String[][] data = dbUrl.getParameters();
        for(int i = 0; i < data.length; i++) {
            model.addRow(data[i]);
        }
    }

    /**
     * Closing the page needs no action here.
     */
    void this_pageClosing(PageEvent e) {

    }

    /**
     * Refreshing on open means the page shows the current state of dbUrl each time it appears.
     */
    void this_pageOpened(PageEvent e) {
        refresh();
    }
    
    /**
     * Passes wizard page events to the page by event id. Ids other than opened and closing are
     * ignored.
     */
    static class Page02Listener
    implements PageListener {
        UrlParamWizard02 page;

        public Page02Listener(UrlParamWizard02 page) {
            this.page = page;
        }
        
        public void pageEventFired(PageEvent e) {
            // PageEvent.PAGE_OPENED: ページ表示, PageEvent.PAGE_CLOSING: ページ終了
            int id = e.getID();
            if (id == PageEvent.PAGE_OPENED) {
                page.this_pageOpened(e);
            } else if (id == PageEvent.PAGE_CLOSING) {
                page.this_pageClosing(e);
            }
        }
    }

    /**
     * A modal dialog for a new parameter's name and value. parameterName and parameterValue stay
     * null unless OK passes check.
     */
    static class ParameterDialog
    extends JDialog {
        private String parameterName;
        
        private String parameterValue;
        
        private JTextField textName;

        private JTextField textValue;

        private MultilineLabel labelMsg;
        
        /**
         * Holds the message from the most recent failed check. It is copied into labelMsg only
         * when OK is pressed and fails.
         */
        private String errMsg = "";
        
        private String[] reservedNames;

        /**
         * 
         * ParameterDialog オブジェクトを生成するコンストラクタです。
         * @param comp 親となるダイアログ
         */
        public ParameterDialog(Component comp) {
            // The parent must be a Dialog, because of this cast.
            super((Dialog) comp, config.getString("urlParameterWizard.addPparamDialog.title"));
            setModal(true);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.createContents();
            setResizable(false);
            this.parameterName = null;
            this.parameterValue = null;
            // With no reserved names set, only the character and emptiness checks apply.
            this.reservedNames = new String[0];
        }

        private void createContents() {
            getContentPane().setLayout(new BorderLayout());
            
            // 入力欄
            JPanel mainPanel = new JPanel(new GridBagLayout());
            mainPanel.setBorder(BorderFactory.createRaisedBevelBorder());
            GridBagConstraints nameLabelConstraints = new GridBagConstraints();
            nameLabelConstraints.gridx = 0;
            nameLabelConstraints.gridy = 0;
            nameLabelConstraints.gridwidth = 1;
            nameLabelConstraints.gridheight = 1;
            nameLabelConstraints.insets = new Insets(20, 10, 2, 2);
            nameLabelConstraints.anchor = GridBagConstraints.WEST;
            nameLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
            JLabel labelName = new JLabel(config.getString("urlParameterWizard.addPparamDialog.paramName"));
            labelName.setHorizontalAlignment(SwingConstants.RIGHT);
            mainPanel.add(labelName, nameLabelConstraints);
            
            GridBagConstraints nameFieldConstraints = new GridBagConstraints();
            nameFieldConstraints.gridx = 1;
            nameFieldConstraints.gridy = 0;
            nameFieldConstraints.gridwidth = 1;
            nameFieldConstraints.gridheight = 1;
            nameFieldConstraints.weightx = 1.0;
            nameFieldConstraints.insets = new Insets(20, 2, 2, 10);
            nameFieldConstraints.anchor = GridBagConstraints.WEST;
            nameFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
            textName = new JTextField();
            textName.setFont(new Font(config.getTitleBarFont().getName(), Font.PLAIN, config.getTitleBarFont().getSize()));
            mainPanel.add(textName, nameFieldConstraints);
            
            GridBagConstraints valueLabelConstraints = new GridBagConstraints();
            valueLabelConstraints.gridx = 0;
            valueLabelConstraints.gridy = 1;
            valueLabelConstraints.gridwidth = 1;
            valueLabelConstraints.gridheight = 1;
            valueLabelConstraints.insets = new Insets(2, 10, 2, 2);
            valueLabelConstraints.anchor = GridBagConstraints.WEST;
            valueLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
            JLabel labelValue = new JLabel(config.getString("urlParameterWizard.addPparamDialog.paramValue"));
            labelValue.setHorizontalAlignment(SwingConstants.RIGHT);
            mainPanel.add(labelValue, valueLabelConstraints);

            GridBagConstraints valueFieldConstraints = new GridBagConstraints();
            valueFieldConstraints.gridx = 1;
            valueFieldConstraints.gridy = 1;
            valueFieldConstraints.gridwidth = 1;
            valueFieldConstraints.gridheight = 1;
            valueFieldConstraints.weightx = 1.0;
            valueFieldConstraints.insets = new Insets(2, 2, 2, 10);
            valueFieldConstraints.anchor = GridBagConstraints.WEST;
            valueFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
            textValue = new JTextField();
            textValue.setFont(new Font(config.getTitleBarFont().getName(), Font.PLAIN, config.getTitleBarFont().getSize()));
            mainPanel.add(textValue, valueFieldConstraints);

            // 入力エラー等のメッセージ
            GridBagConstraints msgConstraints = new GridBagConstraints();
            msgConstraints.gridx = 0;
            msgConstraints.gridy = 2;
            msgConstraints.gridwidth = 2;
            msgConstraints.gridheight = 1;
            msgConstraints.weightx = 1.0;
            msgConstraints.weighty = 1.0;
            msgConstraints.insets = new Insets(5, 10, 10, 10);
            msgConstraints.anchor = GridBagConstraints.WEST;
            msgConstraints.fill = GridBagConstraints.BOTH;
            labelMsg = new MultilineLabel(errMsg);
            labelMsg.setForeground(Color.RED);
            mainPanel.add(labelMsg, msgConstraints);

            getContentPane().add(mainPanel, BorderLayout.CENTER);
            
            // ボタン
            JPanel buttonPanel = new JPanel();
            buttonPanel.setBorder(BorderFactory.createRaisedBevelBorder());
            JButton okButton = new JButton(new AbstractAction(config.getString("common.button.ok")) {
                public void actionPerformed(ActionEvent e) {
                    // On success the entered text is stored and the dialog is disposed, which
                    // returns control to the blocked setVisible call in the caller. On failure the
                    // dialog stays open and shows the message.
                    if (check()) {
                        parameterName = textName.getText();
                        parameterValue = textValue.getText();
                        dispose();
                    } else {
                        labelMsg.setText(errMsg);
                    }
                }
            });
            okButton.setMnemonic('O');
            okButton.setIcon(config.getImageIcon(ImageFileLoader.COMMON_OK));
            Utilities.adjustMnemonicPosition(okButton);
            buttonPanel.add(okButton);

            JButton cancelButton = new JButton(new AbstractAction(config.getString("common.button.cancel")) {
                public void actionPerformed(ActionEvent e) {
                    // Cancel clears both results, so the caller sees a null name.
                    parameterName = null;
                    parameterValue = null;
                    dispose();
                }
            });
            cancelButton.setMnemonic('C');
            cancelButton.setIcon(config.getImageIcon(ImageFileLoader.COMMON_CANCEL));
            Utilities.adjustMnemonicPosition(cancelButton);
            buttonPanel.add(cancelButton);

            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        }

        /**
         * null is stored as an empty array so that check can loop over it without a null test.
         * Otherwise the given array itself is kept.
         */
        public void setReservedNames(String[] names) {
            if (names == null) {
                this.reservedNames = new String[0];
            } else {
                this.reservedNames = names;
            }
        }
        
        public String getParameterName() {
            return parameterName;
        }

        public String getParameterValue() {
            return parameterValue;
        }

        /**
         * A fixed 360x200 preferred size, which pack uses for the dialog's size.
         */
        public Dimension getPreferredSize() {
            return new Dimension(360, 200);
        }
        
        /**
         * Runs in order and stops at the first failure: empty name, a name containing any of < > {
         * } =, empty value, then a name equal to a reserved name ignoring case. For example, "a=b"
         * fails on characters, and "Host" fails when "host" is reserved. The value's characters
         * are not checked.
         */
        private boolean check() {
            String name = textName.getText();
            if (name.length() == 0) {
                errMsg = config.getString("message.error.paramName.notSpecified");
                return false;
            }
            if (name.indexOf("<") >= 0
                    || name.indexOf(">") >= 0
                    || name.indexOf("{") >= 0
                    || name.indexOf("}") >= 0
                    || name.indexOf("=") >= 0
            ) {
                errMsg = config.getString("message.error.paramName.includeInvalidChar");
                return false;
            }
            if (textValue.getText().length() == 0) {
                errMsg = config.getString("message.error.paramValue.notSpecified");
                return false;
            }
            
            for (int i = 0; i < this.reservedNames.length; i++) {
                if (name.equalsIgnoreCase(this.reservedNames[i])) {
                    errMsg = config.getString("message.error.invalid.paramName");
                    return false;
                }
            }
            
            return true;
        }
    }
}
