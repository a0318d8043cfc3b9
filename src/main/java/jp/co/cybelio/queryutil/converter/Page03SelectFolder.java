/*
 * Builds the wizard page where the user picks a folder and ticks the files to convert. The folder
 * comes from a text field, whose document listener reloads the list on each edit that names an
 * existing visible directory, or from a FolderChooser dialog that also feeds a recent-folder list.
 * The list shows names ending in .vrq (any case), or every non-hidden regular file while the
 * checkbox is on; after each reload all .vrq entries are ticked. NEXT is enabled only while at
 * least one entry is ticked. On opening, the folder defaults to the configured current directory
 * and the converter's earlier files are reticked; closing via NEXT passes the ticked names, joined
 * to the folder text, to the converter.
 */
package jp.co.cybelio.queryutil.converter;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxListSelectionModel;
import com.jidesoft.swing.FolderChooser;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.wizard.AbstractWizardPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;

/**
 * コンソールバッチ変換ウィザードのVRQファイル選択ページです。
 * 
 */
public class Page03SelectFolder extends AbstractWizardPage {
    /**
     * These strings must equal the chooser's default English texts exactly. Otherwise forceI18N
     * leaves the texts as they are.
     */
    private static final String TOOLTIP_DESKTOP = "Jump to the Desktop";
    private static final String TOOLTIP_MYDOCUMENT = "Jump to My Documents";
    private static final String TOOLTIP_DELFOLDER = "Delete the selected folder";
    private static final String TOOLTIP_NEWFOLDER =
            "Create a new folder under the selected folder";
    /**
     * Matched against JLabel text in forceI18N, in the same way as the tooltip strings above.
     */
    private static final String LABEL_RECENT = "Recent:";
    /**
     * Used to join the folder text with a listed name when turning ticked entries into File
     * objects.
     */
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * Compared with lower-cased names, so "A.VRQ" matches as well as "a.vrq".
     */
    private static final String SUFFIX_VRQ = ".vrq";
    /**
     * Shared configuration whose current directory this page both reads (defaults) and writes
     * (each valid folder).
     */
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
    private BatchConverter converter;
    private FolderChooser folderChooser;
    /**
     * Re-adding a folder moves it to the front instead of duplicating it; a copy is handed to the
     * chooser before each dialog.
     */
    private List recentList = new FolderChooserRecentList();
    private JTextField path;
    private CheckBoxList list;
    /**
     * Read by the file name filter each time the list is rebuilt, and toggled by the checkbox.
     */
    private boolean showAllFiles = false;

    /**
     * このクラスのインスタンスを生成します。
     */
    public Page03SelectFolder() {
        super(
                config.getString("converter.wizard.page03.title"),
                config.getString("converter.wizard.page03.description"));

        // FolderChooserの初期設定を行う
        createFolderChooser();

        addPageListener(new Page03Listener(this));
    }

    /**
     * このクラスのインスタンスを生成します。
     * 
     * @param converter コンソールバッチ変換ロジックを実行するオブジェクト
     */
    public Page03SelectFolder(BatchConverter converter) {
        this();

        this.converter = converter;
    }

    /**
     * ウィザードボタンの状態を設定します。<br>
     * 本ページのファイル一覧で何らかのファイル選択が行われている場合のみ
     * NEXTボタンを有効にします。<br>
     * Backボタンは常に有効です。<p>
     * 
     */
    public void setupWizardButtons() {
        checkAllowNextStep();
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
    }

    /**
     * ページのコンテンツを作成します。
     *
     * @return ウィザードでアクセス中のVRQファイル選択用コンポーネント
     */
    public JComponent createWizardContent() {
        if (converter == null) {
            return null;
        }

        // パス表示部
        path = new JTextField();
        path.setFont(new Font(config.getTitleBarFont().getName(),
                Font.PLAIN,
                config.getTitleBarFont().getSize()));

        Document doc = path.getDocument();

        // Every keystroke, and every setText, fires this listener, so the list follows the text
        // field as it is typed.
        doc.addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                checkFolder(e);
            }

            public void insertUpdate(DocumentEvent e) {
                checkFolder(e);
            }

            public void removeUpdate(DocumentEvent e) {
                checkFolder(e);
            }

            private void checkFolder(DocumentEvent e) {
                Document d = e.getDocument();
                String text;

                try {
                    text = d.getText(0, d.getLength());

                    File folder = new File(text);

                    // A valid folder becomes the current directory and its ticks are cleared
                    // before reloading, so old indices do not carry over to new entries; any other
                    // text empties the list.
                    if (folder.exists() && folder.isDirectory() && !folder.isHidden()) {
                        config.setCurrentDirectory(folder);
                        list.getCheckBoxListSelectionModel().clearSelection();
                        refreshList(folder);
                    } else {
                        list.setListData(new String[0]);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs after every edit, so NEXT turns off as soon as the text stops naming a
                // valid folder.
                checkAllowNextStep();
            }
        });

        // フォルダ選択ボタン
        JButton button = new JButton(config.getString("common.button.select"));
        button.setMnemonic('S');
        Utilities.adjustMnemonicPosition(button);
        button.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // 再度最新情報をセットしておく
                folderChooser.setRecentList(new ArrayList<String>(recentList));

                int ret = folderChooser.showOpenDialog(button.getTopLevelAncestor());

                // キャンセルされてた場合
                if (ret == FolderChooser.CANCEL_OPTION) {
                    return;
                }

                File selectedDir = folderChooser.getSelectedFile();

                // 選択されたディレクトリが無い場合
                if (selectedDir == null) {
                    return;
                }

                // アクセスカレントディレクトリを設定
                config.setCurrentDirectory(selectedDir);

                // フォルダを選択されたものに変更
                path.setText(selectedDir.getAbsolutePath());

                // Recentリストに追加する
                recentList.add(selectedDir.getAbsolutePath());

                // リストにファイルを追加する
                refreshList(selectedDir);
            }
        });

        GridBagConstraints pathConstraints = new GridBagConstraints();
        pathConstraints.gridx = 0;
        pathConstraints.gridy = 0;
        pathConstraints.weightx = 1.0;
        pathConstraints.insets = new Insets(0, 0, 0, 5);
        pathConstraints.anchor = GridBagConstraints.WEST;
        pathConstraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.gridx = 1;
        buttonConstraints.gridy = 0;
        buttonConstraints.insets = new Insets(0, 0, 0, 0);
        buttonConstraints.fill = GridBagConstraints.NONE;

        JPanel pathPanel = new JPanel(new GridBagLayout());
        pathPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        pathPanel.add(path, pathConstraints);
        pathPanel.add(button, buttonConstraints);

        // ファイル一覧リストの生成
        JScrollPane scrollPane = new JScrollPane();
        list = new CheckBoxList();
        // Lets the user jump to an entry by typing part of its name.
        SearchableUtils.installSearchable(list);

        CheckBoxListSelectionModel model = list.getCheckBoxListSelectionModel();

        // Listens to the check-box model rather than to row selection, so ticking or unticking is
        // what updates NEXT.
        model.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }

                // ボタンの制御はcheckAllowNextStepに任せる
                checkAllowNextStep();
            }
        });

        scrollPane.getViewport().add(list);

        // 全選択ボタンの作成
        JButton buttonSelectAll = new JButton(new AbstractAction(
                    config.getString("converter.wizard.page03.selectAll")) {
                public void actionPerformed(ActionEvent e) {
                    list.selectAll();
                }
            });
        buttonSelectAll.setMnemonic('A');
        Utilities.adjustMnemonicPosition(buttonSelectAll);

        // 選択解除ボタンの作成
        JButton buttonClearAll = new JButton(new AbstractAction(
                    config.getString("converter.wizard.page03.clearAll")) {
                public void actionPerformed(ActionEvent e) {
                    list.selectNone();
                }
            });
        buttonClearAll.setMnemonic('L');
        Utilities.adjustMnemonicPosition(buttonClearAll);

        GridBagConstraints selectAllConstraints = new GridBagConstraints();
        selectAllConstraints.gridx = 0;
        selectAllConstraints.gridy = 0;
        selectAllConstraints.gridwidth = 1;
        selectAllConstraints.gridheight = 1;
        // Both rows get weighty 1.0, with SOUTH and NORTH anchors, so the two buttons meet at the
        // vertical middle of the side panel.
        selectAllConstraints.weighty = 1.0;
        selectAllConstraints.insets = new Insets(0, 5, 0, 0);
        selectAllConstraints.anchor = GridBagConstraints.SOUTH;
        selectAllConstraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints clearAllConstraints = new GridBagConstraints();
        clearAllConstraints.gridx = 0;
        clearAllConstraints.gridy = 1;
        clearAllConstraints.gridwidth = 1;
        clearAllConstraints.gridheight = 1;
        clearAllConstraints.weighty = 1.0;
        clearAllConstraints.insets = new Insets(0, 5, 0, 0);
        clearAllConstraints.anchor = GridBagConstraints.NORTH;
        clearAllConstraints.fill = GridBagConstraints.HORIZONTAL;

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(buttonSelectAll, selectAllConstraints);
        buttonPanel.add(buttonClearAll, clearAllConstraints);

        // 全ファイル表示フラグチェックボックス
        JCheckBox allFiles = new JCheckBox(config.getString("converter.wizard.page03.checkbox"));

        allFiles.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // 全ファイル表示モードの変更とリストの再表示
                    showAllFiles = ((JCheckBox) e.getItem()).isSelected();

                    // 今までの選択ファイルを記録
                    Object[] objects = list.getCheckBoxListSelectedValues();
                    File[] selectedFiles = new File[objects.length];

                    for (int i = 0; i < objects.length; i++) {
                        File f = new File(path.getText() + FILE_SEPARATOR + objects[i]);

                        selectedFiles[i] = f;
                    }

                    // リストを再構築
                    refreshList(new File(path.getText()));
                    restoreSelectedFiles(selectedFiles);

                    checkAllowNextStep();
                }
            });

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(pathPanel, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.EAST);
        panel.add(allFiles, BorderLayout.SOUTH);

        return panel;
    }

    // ウィザードの"NEXT"ボタンの有効性を設定する。
    // チェックされたファイルが一つも無い場合はNEXTボタンを無効にする。
    private void checkAllowNextStep() {
        // Counts ticked entries, not highlighted rows.
        if (list.getCheckBoxListSelectedIndices().length > 0) {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        } else {
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
        }
    }

    // この時点でのカレントディレクトリのファイルリストをつくる
    private void refreshList(File dir) {
        // A null argument falls back to the configured current directory; a missing, non-directory
        // or hidden target empties the list.
        File target;

        if (dir == null) {
            // カレントディレクトリを取得する
            target = config.getCurrentDirectory();
        } else {
            target = dir;
        }

        if (!target.exists() || !target.isDirectory() || target.isHidden()) {
            list.setListData(new String[0]);

            return;
        }

        // 該当ファイルの文字列の配列を取得
        String[] vrqNames = getVrqFileNames(target);
        list.setListData(vrqNames);

        // 選択モードにする
        setVrqFileSelected();
    }

    // 再構築で失われた選択状態を復元する
    private void restoreSelectedFiles(File[] files) {
        // Matches entries by bare file name only, ignoring the folder in each File. Only when at
        // least one entry matches are the existing ticks replaced; otherwise they stay, for
        // example the .vrq defaults set by refreshList.
        Vector v = new Vector(files.length);
        ListModel model = list.getModel();
        int size = model.getSize();

        for (int i = 0; i < size; i++) {
            String name = model.getElementAt(i).toString();

            for (int j = 0; j < files.length; j++) {
                if (name.equals(files[j].getName())) {
                    v.add(new Integer(i));
                }
            }
        }

        size = v.size();

        if (size > 0) {
            list.selectNone();

            int[] indices = new int[size];
            Iterator it = v.iterator();

            for (int index = 0; it.hasNext(); index++) {
                Integer idx = (Integer) it.next();
                indices[index] = idx.intValue();
            }

            list.setCheckBoxListSelectedIndices(indices);
        }
    }

    // 全ファイル表示モードでは隠しファイル以外の全ファイル、
    // それ以外ではVRQファイルの名前を返す
    private String[] getVrqFileNames(File dir) {
        File targetDir;

        if (dir == null) {
            targetDir = config.getCurrentDirectory();
        } else {
            targetDir = dir;
        }

        // In all-files mode, only non-hidden regular files pass, so subfolders never appear;
        // otherwise, any name ending in .vrq (ignoring case) passes without checking its type.
        return targetDir.list(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (showAllFiles) {
                        File f = new File(dir.getAbsoluteFile() + FILE_SEPARATOR + name);

                        if (f.isFile() && !f.isHidden()) {
                            return true;
                        }
                    } else {
                        if (name.toLowerCase().endsWith(SUFFIX_VRQ)) {
                            return true;
                        }
                    }

                    return false;
                }
            });
    }

    // ファイル名が XXX.VRQ であるファイルをデフォルトでチェックを付けておく
    private void setVrqFileSelected() {
        // Ticks every entry whose name ends in .vrq, ignoring case; for a list of "a.VRQ" and
        // "b.txt" only index 0 is ticked. Other entries keep the state the fresh list gave them.
        Vector v = new Vector();
        ListModel model = list.getModel();
        int size = model.getSize();

        for (int i = 0; i < size; i++) {
            String name = model.getElementAt(i).toString();

            if (name.toLowerCase().endsWith(SUFFIX_VRQ)) {
                v.add(new Integer(i));
            }
        }

        size = v.size();

        if (size > 0) {
            int[] indices = new int[size];
            Iterator it = v.iterator();

            for (int index = 0; it.hasNext(); index++) {
                Integer idx = (Integer) it.next();
                indices[index] = idx.intValue();
            }

            list.setCheckBoxListSelectedIndices(indices);
        }
    }

    // FolderChooserを生成し、デフォルト設定を施す
    private void createFolderChooser() {
        folderChooser = new FolderChooser();
        // The chooser starts in the configured current directory, hides hidden files and allows
        // one folder at a time.
        folderChooser.setCurrentDirectory(config.getCurrentDirectory());
        folderChooser.setRecentList(recentList);
        folderChooser.setFileHidingEnabled(true);
        folderChooser.setMultiSelectionEnabled(false);

        // 日本語環境の場合はコンポーネントのツールチップを強制的に日本語にする
        if (config.getLocale().getLanguage().equals("ja")) {
            forceI18N(folderChooser);
        }
    }

    /**
     * Walks the component tree depth-first, recursing into every child. It replaces button
     * tooltips that equal the known English texts and the label reading "Recent:", and leaves any
     * other text as it is.
     */
    private void forceI18N(Component c) {
        // Containerならチェックしてみる
        if (c instanceof Container) {
            int cnt = ((Container) c).getComponentCount();

            for (int i = 0; i < cnt; i++) {
                Component comp = ((Container) c).getComponent(i);

                // AbstractButtonの場合ツールチップテキストチェック
                if (comp instanceof AbstractButton) {
                    AbstractButton ab = (AbstractButton) comp;
                    String toolTip = ab.getToolTipText();

                    if (toolTip != null) {
                        if (toolTip.equals(TOOLTIP_DESKTOP)) {
                            ab.setToolTipText(config.getString("common.folderchooser.desktop"));
                        } else if (toolTip.equals(TOOLTIP_MYDOCUMENT)) {
                            ab.setToolTipText(config.getString("common.folderchooser.mydocument"));
                        } else if (toolTip.equals(TOOLTIP_DELFOLDER)) {
                            ab.setToolTipText(config.getString("common.folderchooser.delfolder"));
                        } else if (toolTip.equals(TOOLTIP_NEWFOLDER)) {
                            ab.setToolTipText(config.getString("common.folderchooser.newfolder"));
                        }
                    }
                }

                // JLabelの場合内容テキストチェック
                else if (comp instanceof JLabel) {
                    JLabel lbl = (JLabel) comp;

                    if (lbl.getText().equals(LABEL_RECENT)) {
                        lbl.setText(config.getString("common.folderchooser.recent"));
                    }
                }

                // コンポーネントに対して再帰的にチェック
                forceI18N(comp);
            }
        }
    }

    /**
     * Only NEXT passes files to the converter; another button leaves the converter's earlier file
     * list unchanged, and a non-button source is ignored.
     */
    void this_pageClosing(PageEvent e) {
        if (converter == null) {
            return;
        }

        boolean nextButton = false;

        // NEXTボタンの場合のみ情報を変換オブジェクトに渡す
        Object obj = e.getSource();

        if (obj instanceof JButton) {
            if (((JButton) obj).getName().equals("NEXT")) {
                nextButton = true;
            }

            if (nextButton) {
                Object[] targets = list.getCheckBoxListSelectedValues();
                File[] files = new File[targets.length];

                for (int i = 0; i < targets.length; i++) {
                    // The folder part comes from the text field at closing time, so whatever
                    // folder it then shows is the one used.
                    File f = new File(path.getText() + FILE_SEPARATOR + targets[i]);

                    files[i] = f;
                }

                converter.setTargetFiles(files);
            }

            return;
        }
    }

    // リストデータを再設定し、選択ファイルを復元
    void this_pageOpened(PageEvent e) {
        // An empty field is filled with the current directory, and the list is reloaded from that
        // path. The converter's stored files are reticked by name, the NEXT label is replaced with
        // this page's text, and NEXT is re-evaluated.
        if (converter == null) {
            return;
        }

        String folderPath = path.getText();

        // パスが入っていない場合カレントディレクトリをセット
        if (folderPath.length() == 0) {
            folderPath = config.getCurrentDirectory().getAbsolutePath();
            path.setText(folderPath);
        }

        // 保持されているパス名からファイルリストを更新
        refreshList(new File(folderPath));

        // 変換オブジェクトから選択ファイルリストを取得
        File[] selectedFiles = converter.getTargetFiles();

        // 選択ファイルの状態を復元
        restoreSelectedFiles(selectedFiles);

        // ボタンテキストを変更
        fireButtonEvent(ButtonEvent.CHANGE_BUTTON_TEXT, "NEXT",
            config.getString("converter.wizard.page03.next"));

        // Nextボタンの制御
        checkAllowNextStep();
    }

    /**
     * Routes PAGE_OPENED to this_pageOpened and PAGE_CLOSING to this_pageClosing; other event IDs
     * are ignored.
     */
    static class Page03Listener implements PageListener {
        Page03SelectFolder page;

        Page03Listener(Page03SelectFolder page) {
            this.page = page;
        }

        public void pageEventFired(PageEvent e) {
            int id = e.getID();

            if (id == PageEvent.PAGE_OPENED) {
                page.this_pageOpened(e);
            } else if (id == PageEvent.PAGE_CLOSING) {
                page.this_pageClosing(e);
            }
        }
    }

    // Recent List内の重複格納を防ぐRecentListクラス
    static class FolderChooserRecentList extends ArrayList {
        /**
         * Keeps the most recent entry first: an entry equal to o is removed, then o is inserted at
         * index 0. For example, [B, A] after add(A) becomes [A, B]. add never removes other
         * entries, so each new folder lengthens the list by one.
         */
        public boolean add(Object o) {
            int index = indexOf(o);

            // リストに既にオブジェクトがある場合は削除
            if (index >= 0) {
                super.remove(index);
            }

            // リストの先頭に格納
            try {
                super.add(0, o);

                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }
}
