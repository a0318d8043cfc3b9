/*
 * Provides the popup panel for editing the ordered list of JDBC driver classpath entries of the
 * ConnectInfo held by the owning dialog. initComponents builds a label, a single-selection list
 * and a column of Add/Remove/Up/Down buttons, then fills the list from ConnectInfo and keeps a
 * copy of the starting values in initLibraryPath. Button actions change only the list model, and
 * after each change controlButtons re-derives which buttons are usable from the list size and
 * selection. isUpdateData compares the model with the starting copy, and setReturnValue wraps the
 * current entries in a LibraryPathResult, which ShowEditDialogComboBox.setLibraryPath unpacks into
 * dialog.updateLibraryPath.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.combobox.AbstractComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import jp.co.cybelio.queryutil.Utilities;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * jdbcドライバのクラスパス(ライブラリパス)を入力するダイアログ。
 */
public class LibraryPathEditPanel extends AbstractEditPanel {

    /** 初期表示時のjdbcドライバのクラスパス */
    private String[] initLibraryPath = new String[0];

    /**
     * View over model; every selection change reaches controlButtons through the listener added in
     * initComponents.
     */
    private JList pathList;

    /**
     * Holds the entries in display order and silently drops null, non-String and duplicate values,
     * so its contents can differ from what was passed in.
     */
    private MyPathListModel model;
    private JButton buttonAdd;
    private JButton buttonDel;
    private JButton buttonUp;
    private JButton buttonDown;

    /**
     * Built once by a field initializer and reused for every Add click, so the chooser keeps
     * whatever directory the user last browsed to.
     */
    private JFileChooser fileChooser = createFileChooser();

    /**
     * コンストラクタ。
     * 
     * @param dialog 呼び出し元ダイアログ
     * @param combo いずれかの編集ダイアログ表示セルで開いたComboboxコンポーネント
     */
    public LibraryPathEditPanel(ConnectInfoEditorDialog dialog, AbstractComboBox combo) {
        // The initializers of initLibraryPath and fileChooser run only after this super call
        // returns.
        super(dialog, combo);
    }

    /* (非 Javadoc)
     * @see AbstractEditPanel#isUpdateData()
     */
    public boolean isUpdateData() {
        // Order matters: the same entries in a different order count as a change, e.g. baseline
        // {a, b} against model {b, a} fails at i = 0 and returns true.
        String[] data = model.getLibraryPath();
        if (data.length != initLibraryPath.length) {
            return true;
        }
        for (int i = 0; i < data.length; i++) {
            if (data[i] == null) {
                if (initLibraryPath[i] != null) {
                    return true;
                } 
            } else {
                if (!data[i].equals(initLibraryPath[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    /* (非 Javadoc)
     * @see AbstractEditPanel#initComponents()
     */
    protected void initComponents() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));

        // 基盤となるパネル
        JPanel basePanel = new JPanel(new GridBagLayout());
        basePanel.setBorder(BorderFactory.createRaisedBevelBorder());
        // basePanelを、このパネルにのせる
        add(basePanel, BorderLayout.CENTER);

        // パネルを作成できないようなら、処理は中断する。
        if (dialog == null) {
            return;
        }
        ConnectInfo info = dialog.getConnectInfo();
        if (info == null) {
            return;
        }

        // ------------------------------
        // ラベルを表示する
        // ------------------------------
        GridBagConstraints c1 = new GridBagConstraints();
        // Row 0 holds the label across both grid columns.
        c1.gridx = 0;
        c1.gridy = 0;
        c1.gridwidth = 2;
        c1.gridheight = 1;
        c1.weightx = 1.0;
        c1.insets = new Insets(10, 10, 5, 10);
        c1.anchor = GridBagConstraints.WEST;
        c1.fill = GridBagConstraints.HORIZONTAL;

        JLabel label = new JLabel(config.getString("addWizard.page04.path"));
        basePanel.add(label, c1);

        // ------------------------------
        // JDBCドライバのクラスパスの設定値を表示する
        // ------------------------------
        GridBagConstraints c2 = new GridBagConstraints();
        // The list sits in column 0 of row 1 and takes all extra width and height because of its
        // 1.0 weights.
        c2.gridx = 0;
        c2.gridy = 1;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.weightx = 1.0;
        c2.weighty = 1.0;
        c2.insets = new Insets(0, 10, 10, 5);
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.fill = GridBagConstraints.BOTH;

        // リストボックス
        model = new MyPathListModel();
        pathList = new JList(model);
        // Uses the name and size of the title bar font but forces the plain style.
        pathList.setFont(
            new Font(config.getTitleBarFont().getName(), Font.PLAIN, config.getTitleBarFont().getSize()));
        pathList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events sent during a mouse drag, so the buttons are
                // recomputed once per finished selection change.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                controlButtons();
            }
        });
        pathList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(pathList);

        basePanel.add(scroll, c2);


        // ------------------------------
        // リストの右側のボタンを作る
        // ------------------------------
        GridBagConstraints c3 = new GridBagConstraints();
        // The buttons sit in column 1 with no horizontal weight, so that column stays at its
        // preferred width while the list grows.
        c3.gridx = 1;
        c3.gridy = 1;
        c3.gridwidth = 1;
        c3.gridheight = 1;
        c3.weighty = 1.0;
        c3.insets = new Insets(0, 5, 10, 10);
        c3.anchor = GridBagConstraints.CENTER;
        c3.fill = GridBagConstraints.VERTICAL;

        // Must run after model and pathList exist, because the panel builder calls controlButtons,
        // which reads both.
        JPanel buttonPanel = createOperationButtonPanel();

        basePanel.add(buttonPanel, c3);

        // ------------------------------
        // jdbcドライバのクラスパスの値を表示
        // ------------------------------
        String[] libs = info.getLibraryPaths();
        initLibraryPath = new String[libs.length];
        for (int i = 0; i < libs.length; i++) {
            String str = libs[i];
            if (str == null) {
                initLibraryPath[i] = null;
            } else {
                initLibraryPath[i] = str;
            }
        }
        // The model's filtering applies here, e.g. libs {a, null} yields a model of {a} while the
        // baseline still has length 2.
        for (int i = 0; i < libs.length; i++) {
            model.addElement(libs[i]);
        }

        // Window Title
        Object[] obj = {dialog.getConnectInfo().getName() };
        String title = config.getString("connectUtil.editor.libraryPath.title");
        title = MessageFormat.format(title, obj);
        setTitle(title);

    }

    /**
     * 追加・削除・上・下ボタンを持つパネルを生成します。
     * 
     * @return 追加・削除・上・下ボタンを持つパネル
     */
    private JPanel createOperationButtonPanel() {
        // The four buttons are stacked in rows 0 to 3 of a single column.
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.gridwidth = 1;
        c1.gridheight = 1;
        c1.anchor = GridBagConstraints.CENTER;
        c1.fill = GridBagConstraints.NONE;
        buttonAdd = new JButton(config.getString("common.button.add")); 
        buttonAdd.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    // JFileChooserを表示する
                    int ret = fileChooser.showOpenDialog(buttonAdd.getTopLevelAncestor());
                    // キャンセルされたときは処理しない。
                    if (ret == JFileChooser.CANCEL_OPTION) {
                        return;
                    }

                    File[] selectedFiles = fileChooser.getSelectedFiles();
                    if (selectedFiles == null || selectedFiles.length == 0) {
                        return;
                    }

                    // The directory comes from the first selected file even when that file is
                    // later skipped.
                    File curDir = null;
                    for (int i = 0; i < selectedFiles.length; i++) {
                        // 初回、JFileChooserの格納先を保存する
                        if (curDir == null) {
                            curDir = selectedFiles[i].getParentFile();
                        }
                        // ディレクトリ、非表示ファイルの場合は処理しない。
                        if (selectedFiles[i].isDirectory() || selectedFiles[i].isHidden()) {
                            continue;
                        }
                        // 登録前に、選択されたファイルが存在することを確認する。
                        if (selectedFiles[i].exists()) {
                            model.addElement(selectedFiles[i].getAbsolutePath());
                        } else {
                            StringBuffer sb = new StringBuffer();
                            sb.append(config.getString("message.error.converter.fileNotFound"));
                            sb.append("\n[");
                            sb.append(selectedFiles[i].getAbsolutePath());
                            sb.append("]");
    
                            JOptionPane.showMessageDialog(
                                buttonAdd.getTopLevelAncestor(),
                                sb.toString(),
                                config.getString("common.dialog.title.error"),
                                JOptionPane.ERROR_MESSAGE);
                        }
                    }

                    // JFileChooserの格納先を、
                    // 次回表示するときの格納先に設定する。
                    config.setCurrentDirectory(curDir);

                    // Adding entries does not change the selection, so the listener does not fire
                    // and the buttons must be refreshed here.
                    controlButtons();

                }

            }

        );
        buttonAdd.setMnemonic('A');
        Utilities.adjustMnemonicPosition(buttonAdd);
        // Preferred and minimum sizes are the same fixed 90x23 so all four buttons line up at one
        // width.
        buttonAdd.setPreferredSize(new Dimension(90, 23));
        buttonAdd.setMinimumSize(new Dimension(90, 23));
        panel.add(buttonAdd, c1);


        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 1;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.anchor = GridBagConstraints.CENTER;
        c2.fill = GridBagConstraints.NONE;
        buttonDel = new JButton(config.getString("common.button.remove")); 
        buttonDel.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // getSelectedIndex returns -1 when nothing is selected, which makes the click
                    // do nothing.
                    int index = pathList.getSelectedIndex();
                    if (index < 0) {
                        return;
                    }
                    deleteRow(index);
                }

            }
        );
        buttonDel.setMnemonic('R');
        Utilities.adjustMnemonicPosition(buttonDel);
        buttonDel.setPreferredSize(new Dimension(90, 23));
        buttonDel.setMinimumSize(new Dimension(90, 23));
        // Remove, Up and Down start disabled; the controlButtons call at the end of this method
        // applies the real state.
        buttonDel.setEnabled(false);
        panel.add(buttonDel, c2);


        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 0;
        c3.gridy = 2;
        c3.gridwidth = 1;
        c3.gridheight = 1;
        c3.anchor = GridBagConstraints.CENTER;
        c3.fill = GridBagConstraints.NONE;
        buttonUp = new JButton(config.getString("common.button.up")); 
        buttonUp.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    int index = pathList.getSelectedIndex();
                    if (index < 0) {
                        return;
                    }
                    // The up flag swaps the row with the one above it; the Down handler passes
                    // false to swap with the row below.
                    switchOrder(index, true);
                }

            }
        );
        buttonUp.setMnemonic('U');
        Utilities.adjustMnemonicPosition(buttonUp);
        buttonUp.setPreferredSize(new Dimension(90, 23));
        buttonUp.setMinimumSize(new Dimension(90, 23));
        buttonUp.setEnabled(false);
        panel.add(buttonUp, c3);


        GridBagConstraints c4 = new GridBagConstraints();
        c4.gridx = 0;
        c4.gridy = 3;
        c4.gridwidth = 1;
        c4.gridheight = 1;
        c4.anchor = GridBagConstraints.CENTER;
        c4.fill = GridBagConstraints.NONE;
        buttonDown = new JButton(config.getString("common.button.down")); 
        buttonDown.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    int index = pathList.getSelectedIndex();
                    if (index < 0) {
                        return;
                    }
                    switchOrder(index, false);

                }

            }
        );
        buttonDown.setMnemonic('D');
        Utilities.adjustMnemonicPosition(buttonDown);
        buttonDown.setPreferredSize(new Dimension(90, 23));
        buttonDown.setMinimumSize(new Dimension(90, 23));
        buttonDown.setEnabled(false);
        panel.add(buttonDown, c4);

        // During initComponents the paths are loaded only after this panel is built, so this call
        // sees size 0 and no selection and leaves Remove, Up and Down disabled.
        controlButtons();

        return panel;
    }

    /**
     * 順番を入替える。
     * 
     * @param index 選択されている行
     * @param up true=上、false=下
     */
    protected void switchOrder(int index, boolean up) {
        // The moved entry is kept so it can be selected again after the model is rebuilt.
        Object obj = model.getElementAt(index);
        if (obj == null) {
            return;
        }

        // Swaps the entry with its neighbour in a new array, e.g. {a, b, c} with index 2 and up
        // gives i = 1 -> c, i = 2 -> b, i = 0 -> a, so the result is {a, c, b}.
        String[] orgPath = model.getLibraryPath();
        String[] newPath = new String[orgPath.length];
        // Needs a neighbour on the chosen side; controlButtons disables Up on row 0 and Down on
        // the last row.
        for (int i = 0; i < orgPath.length; i++) {
            if (up) {
                if (i == index-1) {
                    newPath[i] = orgPath[index];
                } else if (i == index) {
                    newPath[i] = orgPath[index-1];
                } else {
                    newPath[i] = orgPath[i];
                }
            } else {
                if (i == index+1) {
                    newPath[i] = orgPath[index];
                } else if (i == index) {
                    newPath[i] = orgPath[index+1];
                } else {
                    newPath[i] = orgPath[i];
                }
            }
        }

        // Rebuilding through addElement keeps the new order, and since the entries are already
        // unique none are dropped.
        model.clear();
        for (int i = 0; i < newPath.length; i++) {
            model.addElement(newPath[i]);
        }
        // Selecting by value moves the highlight to the entry's new row and scrolls it into view,
        // and the selection event refreshes the buttons.
        pathList.setSelectedValue(obj, true);
    }

    /**
     * 選択されている行を削除する。
     * 
     * @param index 選択された行
     */
    protected void deleteRow(int index) {

        // After removal the entry that moved into the same row is selected, or the new last row if
        // the removed one was last, e.g. size 3 with index 2 removed selects row 1.
        model.remove(index);
        if (model.getSize() > index) {
            pathList.setSelectedIndex(index);
        } else {
            pathList.setSelectedIndex(model.getSize()-1);
        }
    }

    /**
     * ボタンの活性化を制御する。
     * 
     */
    protected void controlButtons() {
        // Size sets the base state and the selection then narrows it, e.g. size 3 with index 0
        // disables only Up, with index 2 only Down, and with no selection all three; Add is never
        // touched.
        int size = model.getSize();
        int index = pathList.getSelectedIndex();
        switch (size) {
        case 0:
            buttonDel.setEnabled(false);
            buttonUp.setEnabled(false);
            buttonDown.setEnabled(false);
            break;
        case 1:
            buttonDel.setEnabled(true);
            buttonUp.setEnabled(false);
            buttonDown.setEnabled(false);
            break;
        default:
            buttonDel.setEnabled(true);
            buttonUp.setEnabled(true);
            buttonDown.setEnabled(true);
            break;
        }

        if (index < 0) {
            buttonDel.setEnabled(false);
            buttonUp.setEnabled(false);
            buttonDown.setEnabled(false);
        } else if (index == size-1) {
            buttonDown.setEnabled(false);
        } else if (index == 0) {
            buttonUp.setEnabled(false);
        }
    }

    /**
     * 画面要素をすべて更新する。
     */
    public void refresh() {
        // Reloads the baseline and the list from ConnectInfo without rebuilding components or the
        // title, so initComponents must already have created the model.
        if (dialog == null) {
            return;
        }

        ConnectInfo info = dialog.getConnectInfo();

        // ------------------------------
        // JDBCドライバのクラスパスの設定値を表示する
        // ------------------------------
        String[] libs = info.getLibraryPaths();
        initLibraryPath = new String[libs.length];
        for (int i = 0; i < libs.length; i++) {
            String str = libs[i];
            if (str == null) {
                initLibraryPath[i] = null;
            } else {
                initLibraryPath[i] = str;
            }
        }

        model.clear();
        for (int i = 0; i < libs.length; i++) {
            model.addElement(libs[i]);
        }

    }

    /* (非 Javadoc)
     * @see AbstractEditPanel#setReturnValue()
     */
    protected void setReturnValue() {
        // Copies the entries in display order into an ArrayList, the only type
        // LibraryPathResult.iterator and size read.
        String[] libs = model.getLibraryPath();
        ArrayList al = new ArrayList();
        for (int i = 0; i < libs.length; i++) {
            al.add(libs[i]);
        }
        returnValue = new LibraryPathResult(al);
    }

    /**
     * JFileChooserを作成し、返却する。
     * 
     * @return JFileChooser
     */
    private JFileChooser createFileChooser() {

        // Starts in the directory saved in config and allows several files to be picked at once.
        JFileChooser chooser = new JFileChooser(config.getCurrentDirectory());
        chooser.setMultiSelectionEnabled(true);

        // .jar ,.zipのみ表示するように設定する。
        chooser.setFileFilter(new FileFilter() {
            // The suffix test is case-sensitive, so a file named DRIVER.JAR is hidden; directories
            // are accepted so the user can navigate.
            public boolean accept(File f) {
                return (f.isDirectory()
                    || f.getName().endsWith(".jar")
                    || f.getName().endsWith(".zip"));
            }
            public String getDescription() {
                return "jar or zip files (*.jar;*.zip)";
            }
        });

        // Window title
        chooser.setDialogTitle(config.getString("common.filechooser.selectDrivers"));

        return chooser;

    }

    /**
     * {@link LibraryPathEditPanel}の戻り値を格納するクラス。
     */
    public static class LibraryPathResult extends AbstractEditPanelResult {

        /**
         * コンストラクタ。
         * 
         * @param value
         */
        public LibraryPathResult(Object value) {
            // Tags the result with the library-path dialog type so ShowEditDialogComboBox routes
            // it to setLibraryPath.
            super(ConnectInfoEditorDialog.SHOW_EDIT_DIALOG_LIBRARY_PATH, value);
        }

        /**
         * valueが格納しているLibraryPath設定値をIteratorで返却する。<br>
         * valueが空・または不正な値の場合は、空のIteratorを返却する。
         * 
         * @return valueが格納しているLibraryPath設定値のIterator
         */
        public Iterator iterator() {
            // Only an ArrayList value yields entries; any other value, including null, gives an
            // empty iterator.
            if (value instanceof ArrayList) {
                return ((ArrayList)value).listIterator();
            } else {
                return new ArrayList().iterator();
            }
        }

        /**
         * valueが格納しているLibraryPath設定値の個数を返却する。
         * 
         * @return valueが格納しているLibraryPath設定値の個数
         */
        public int size() {
            // Reads the same ArrayList as iterator, so the count matches the number of entries
            // iterated.
            if (value instanceof ArrayList) {
                return ((ArrayList)value).size();
            } else {
                return 0;
            }
        }

    }

    /**
     * jdbcドライバのクラスパス(ライブラリパス)を表示するリストビューのモデル。
     *
     */
    static class MyPathListModel extends DefaultListModel {

        /**
         * コンストラクタ。
         */
        public MyPathListModel() {
            super();
        }

        /* (非 Javadoc)
         * @see javax.swing.DefaultListModel#addElement(java.lang.Object)
         */
        public void addElement(Object obj) {

            // Rejected values are dropped without any notice to the caller.
            if (obj == null) {
                return;
            }
            if (!(obj instanceof String)) {
                return;
            }

            // 空でないことを前提に処理する。
            String target = obj.toString();
            // Linear scan with exact, case-sensitive string comparison, so C:\a.jar and c:\a.jar
            // are both kept.
            Object[] objs = toArray();
            for (int i = 0; i < objs.length; i++) {
                if (target.equals(objs[i].toString())) {
                    //重複しているので、登録しない。
                    return;
                }
            }

            super.addElement(obj);
        }

        /**
         * jdbcドライバのクラスパス(ライブラリパス)を
         * 配列にして返却する。
         * 
         * @return jdbcドライバのクラスパス(ライブラリパス)
         */
        public String[] getLibraryPath() {
            // Returns a new array each call, in display order, holding each element's string form.
            int size = getSize();

            String[] ret = new String[size];

            Object[] objs = toArray();
            for (int i = 0; i < size; i++) {
                ret[i] = objs[i].toString();
            }
    
            return ret;
            
        }
    }
}
