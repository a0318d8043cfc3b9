/*
 * Collects the ordered list of driver library files (.jar or .zip) for a ConnectInfo, on one page
 * of a JIDE wizard. When the page opens, Page04Listener copies the ConnectInfo's library paths
 * into a PathListModel. The Add, Remove, Up and Down buttons then edit that model, and after each
 * change controlButtons and checkAllowNextStep update the buttons and NEXT from the list size and
 * selection. When the page closes through the NEXT button, the model's paths are written back into
 * the ConnectInfo. The listener handlers and setupWizardButtons use pathList and the four buttons,
 * so createWizardContent must already have built them.
 */
package jp.co.cybelio.queryutil.addinfo;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.AbstractWizardPage;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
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

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * 接続先の追加ウィザード(4ページ目)
 */
public class AddNewWizard04 extends AbstractWizardPage {

    /** コンフィグ */
    private static final QueryUtilConfiguration config =
            QueryUtilConfiguration.getInstance();

    /** 接続情報 */
    private ConnectInfo connectInfo;

    /** リストボックス */
    private JList pathList;

    /** リストボックスのモデル */
    private PathListModel model = new PathListModel();

    /** 追加ボタン */
    private JButton buttonAdd;

    /** 削除ボタン */
    private JButton buttonDel;

    /** 上へボタン */
    private JButton buttonUp;

    /** 下へボタン */
    private JButton buttonDown;

    /** ファイル選択ダイアログ */
    private JFileChooser fileChooser;

    /**
     * 接続先の追加ダイアログ(4ページ目)。
     *
     */
    public AddNewWizard04() {
        // Builds the file chooser once, here, so its starting folder is the configuration's
        // current directory at the time the page is constructed. This constructor registers no
        // page listener and leaves connectInfo null, so on its own the page never loads or saves
        // paths.
        super(config.getString("addWizard.page04.title"),
                config.getString("addWizard.page04.description"));
        connectInfo = null;

        // 設定情報の初期化
        fileChooser = createFileChooser();
    }

    /**
     * Only this constructor adds Page04Listener, which is what routes the page opened and page
     * closing events to this_pageOpened and this_pageClosing.
     */
    public AddNewWizard04(ConnectInfo info) {
        this();
        this.connectInfo = info;
        addPageListener(new Page04Listener(this));
    }

    /**
     * ボタンの設定。 <BR>
     * 次へはリストの状態に応じて設定し、戻るを有効化する。
     *
     */
    public void setupWizardButtons() {

        // NEXT is tied to the list contents rather than simply enabled, so a page with no driver
        // paths cannot be passed.
        checkAllowNextStep();
        // Backを有効にする
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
    }

    /**
     * コンテンツ部の生成
     *
     * @return コンテンツ部。
     */
    public JComponent createWizardContent() {

        // The label spans both columns in row 0. The list sits in column 0 of row 1 and takes all
        // extra width and height, while the button column beside it stretches only vertically.
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.gridwidth = 2;
        c1.gridheight = 1;
        c1.weightx = 1.0D;
        c1.anchor = GridBagConstraints.WEST;
        c1.fill = GridBagConstraints.HORIZONTAL;

        // ラベル：ドライバのファイルパス
        JLabel label = new JLabel(config.getString("addWizard.page04.path"));
        panel.add(label, c1);

        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 1;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.weightx = 1.0D;
        c2.weighty = 1.0D;
        c2.anchor = GridBagConstraints.NORTHWEST;
        c2.fill = GridBagConstraints.BOTH;

        // リストボックス：ドライバのファイルパスのリスト
        pathList = new JList(model);
        pathList.setFont(new Font(config.getTitleBarFont().getName(),
                                  Font.PLAIN,
                                  config.getTitleBarFont().getSize()));
        pathList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skipping events that are still adjusting makes the button updates run once per
                // settled selection, not on every intermediate change during a drag.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // ファイルリストの選択状態に応じてボタンを制御する
                controlButtons();

                // 次ページへ遷移可能か
                checkAllowNextStep();
            }
        });

        // リストは1項目だけ選択
        pathList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane scroll = new JScrollPane(pathList);
        panel.add(scroll, c2);

        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 1;
        c3.gridy = 1;
        c3.gridwidth = 1;
        c3.gridheight = 1;
        c3.weighty = 1.0D;
        c3.insets = new Insets(0, 5, 0, 0);
        c3.anchor = GridBagConstraints.CENTER;
        c3.fill = GridBagConstraints.VERTICAL;

        // 操作ボタンパネル
        JPanel buttonPanel = createOperationButtonPanel();
        panel.add(buttonPanel, c3);

        return panel;
    }

    /**
     * 操作ボタンパネルの作成
     *
     * @return 操作ボタンパネル。
     */
    private JPanel createOperationButtonPanel() {

        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 0;
        c1.gridwidth = 1;
        c1.gridheight = 1;
        c1.anchor = GridBagConstraints.CENTER;
        c1.fill = GridBagConstraints.NONE;

        // ボタン：追加
        buttonAdd = new JButton(config.getString("common.button.add"));
        buttonAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Multiple selection is on, so one dialog can add several files. The dialog is
                // parented to the window that holds the Add button.
                int ret =
                    fileChooser.showOpenDialog(buttonAdd.getTopLevelAncestor());

                // 「キャンセル」ならば終了
                if (ret == JFileChooser.CANCEL_OPTION) {
                    return;
                }

                File[] selectedFiles = fileChooser.getSelectedFiles();

                if ((selectedFiles == null)
                        || (selectedFiles.length == 0)) {
                    return;
                }

                // curDir comes from the parent of the first selected file, even when that file is
                // then skipped, and is saved to the configuration after the loop. Directories and
                // hidden files are skipped silently, and a missing file gets its own error dialog.
                // An existing file goes through PathListModel.addElement, which drops duplicates
                // without a message: choosing a.jar when it is already listed adds nothing.
                File curDir = null;
                for (int i = 0; i < selectedFiles.length; i++) {
                    if (curDir == null) {
                        // 次回フォルダ保存用
                        curDir = selectedFiles[i].getParentFile();
                    }
                    if (selectedFiles[i].isDirectory()
                            || selectedFiles[i].isHidden()) {
                        continue;
                    }
                    if (selectedFiles[i].exists()) {
                        model.addElement(selectedFiles[i].getAbsolutePath());

                    } else {
                        StringBuffer sb = new StringBuffer();
                        sb.append(
                            config.getString("message.error.converter.fileNotFound"));
                        sb.append("\n[");
                        sb.append(selectedFiles[i].getAbsolutePath());
                        sb.append("]");
                        JOptionPane.showMessageDialog(buttonAdd.
                              getTopLevelAncestor(), sb.toString(),
                              config.getString("common.dialog.title.error"),
                              JOptionPane.ERROR_MESSAGE);
                    }
                }

                // 選択したフォルダを保存
                config.setCurrentDirectory(curDir);

                // 次ページへ遷移可能か
                checkAllowNextStep();

                // ボタンの制御
                controlButtons();

            }
        });
        // All four buttons get the same fixed 90x23 preferred and minimum size, so the column
        // lines up, along with the mnemonics A, R, U and D.
        buttonAdd.setMnemonic('A');
        buttonAdd.setPreferredSize(new Dimension(90, 23));
        buttonAdd.setMinimumSize(new Dimension(90, 23));
        Utilities.adjustMnemonicPosition(buttonAdd);
        panel.add(buttonAdd, c1);

        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 1;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.anchor = GridBagConstraints.CENTER;
        c2.fill = GridBagConstraints.NONE;

        // ボタン：削除
        buttonDel = new JButton(config.getString("common.button.remove"));
        buttonDel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                int index = pathList.getSelectedIndex();

                // With no selection the click does nothing. controlButtons normally disables the
                // button in this state anyway.
                if (index < 0) {
                    return;
                }

                deleteRow(index);
            }
        });
        buttonDel.setMnemonic('R');
        buttonDel.setPreferredSize(new Dimension(90, 23));
        buttonDel.setMinimumSize(new Dimension(90, 23));
        Utilities.adjustMnemonicPosition(buttonDel);
        panel.add(buttonDel, c2);

        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 0;
        c3.gridy = 2;
        c3.gridwidth = 1;
        c3.gridheight = 1;
        c3.anchor = GridBagConstraints.CENTER;
        c3.fill = GridBagConstraints.NONE;

        // ボタン：上へ
        buttonUp = new JButton(config.getString("common.button.up"));
        buttonUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                int index = pathList.getSelectedIndex();

                if (index < 0) {
                    return;
                }

                // true moves the selected entry one place toward the top. controlButtons disables
                // Up on the first row, so the index always has a row above it.
                switchOrder(index, true);
            }
        });
        buttonUp.setMnemonic('U');
        buttonUp.setPreferredSize(new Dimension(90, 23));
        buttonUp.setMinimumSize(new Dimension(90, 23));
        Utilities.adjustMnemonicPosition(buttonUp);
        panel.add(buttonUp, c3);

        GridBagConstraints c4 = new GridBagConstraints();
        c4.gridx = 0;
        c4.gridy = 3;
        c4.gridwidth = 1;
        c4.gridheight = 1;
        c4.anchor = GridBagConstraints.CENTER;
        c4.fill = GridBagConstraints.NONE;

        // ボタン：下へ
        buttonDown = new JButton(config.getString("common.button.down"));
        buttonDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                int index = pathList.getSelectedIndex();

                if (index < 0) {
                    return;
                }

                // false moves the entry down. Down is disabled on the last row, so a row below
                // always exists.
                switchOrder(index, false);
            }
        });
        buttonDown.setMnemonic('D');
        buttonDown.setPreferredSize(new Dimension(90, 23));
        buttonDown.setMinimumSize(new Dimension(90, 23));
        Utilities.adjustMnemonicPosition(buttonDown);
        panel.add(buttonDown, c4);

        return panel;

    }

    /**
     * 次ページへ遷移可能かどうかを確認
     */
    private void checkAllowNextStep() {

        // NEXT is enabled exactly when the list has at least one path.
        if (pathList.getModel().getSize() == 0) {
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT"); // 無効
        } else {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT"); // 有効
        }
    }

    /**
     * リストボックスの選択状態に応じてボタンを制御する
     */
    protected void controlButtons() {

        // Enables buttons in two passes: first from the list size, then by narrowing to the
        // selection. For example, with size 3 and index 2, the first pass enables all three, and
        // then index == size-1 disables Down, leaving Remove and Up. With no selection, all three
        // are disabled whatever the size. With size 1 and index 0, the size-1 branch matches
        // first, which is harmless because case 1 already turned Up and Down off.
        int size = model.getSize();
        int index = pathList.getSelectedIndex();

        switch (size) {
            case 0 :
                buttonDel.setEnabled(false);
                buttonUp.setEnabled(false);
                buttonDown.setEnabled(false);
                break;
            case 1 :
                buttonDel.setEnabled(true);
                buttonUp.setEnabled(false);
                buttonDown.setEnabled(false);
                break;
            default :
                buttonDel.setEnabled(true);
                buttonUp.setEnabled(true);
                buttonDown.setEnabled(true);
                break;
        }

        if (index < 0) {
            buttonDel.setEnabled(false);
            buttonUp.setEnabled(false);
            buttonDown.setEnabled(false);
        } else if (index == (size - 1)) {
            buttonDown.setEnabled(false);
        } else if (index == 0) {
            buttonUp.setEnabled(false);
        }
    }

    /**
     * 指定したインデックスの項目と、上もしくは下に隣接する項目とを移動する。
     *
     * @param index
     * @param isUp
     */
    protected void switchOrder(int index, boolean isUp) {

        // Swaps the entry at index with its neighbour by building a reordered copy and refilling
        // the model. For example, [a, b, c] with index 2 and isUp true becomes [a, c, b], and then
        // c is selected again at its new index 1. The caller must pass an index that has a
        // neighbour in the chosen direction.
        Object obj = model.getElementAt(index);

        String[] orgPath = model.getLibraryPath();

        if (obj == null) {
            return;
        }

        // 順序交換
        String[] newPath = new String[orgPath.length];

        for (int i = 0; i < orgPath.length; i++) {
            if (isUp) {
                if (i == (index - 1)) {
                    newPath[i] = orgPath[index];
                } else if (i == index) {
                    newPath[i] = orgPath[index - 1];
                } else {
                    newPath[i] = orgPath[i];
                }
            } else {
                if (i == (index + 1)) {
                    newPath[i] = orgPath[index];
                } else if (i == index) {
                    newPath[i] = orgPath[index + 1];
                } else {
                    newPath[i] = orgPath[i];
                }
            }
        }

        // モデルの更新
        model.clear();
        for (int i = 0; i < newPath.length; i++) {
            model.addElement(newPath[i]);
        }

        // 選択済み項目を選択してフォーカス
        pathList.setSelectedValue(obj, true);

    }

    /**
     * 選択している項目を削除する
     *
     * @param index 選択している項目のインデックス
     */
    protected void deleteRow(int index) {

        // After removal the same index stays selected if a row still occupies it, otherwise the
        // new last row is selected. For example, in [a, b, c], deleting index 0 selects b at index
        // 0, and deleting index 2 selects b at index 1.
        model.remove(index);

        if (model.getSize() > index) {
            pathList.setSelectedIndex(index);

        } else {
            pathList.setSelectedIndex(model.getSize() - 1);
        }

    }

    /**
     * ファイル選択ダイアログの準備
     *
     * @return　ファイル選択ダイアログ
     */
    private JFileChooser createFileChooser() {

        // 今回のフォルダ表示で作成
        JFileChooser chooser =
            new JFileChooser(config.getCurrentDirectory());
        // The filter lists directories so the user can navigate, plus names ending in .jar or
        // .zip. endsWith is case-sensitive, so a name such as X.JAR is not listed by this filter.
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().endsWith(".jar")
                        || f.getName().endsWith(".zip");
            }

            public String getDescription() {
                return "jar or zip files (*.jar;*.zip)";
            }
        });
        chooser.setDialogTitle(config.getString("common.filechooser.selectDrivers"));

        return chooser;

    }

    /**
     * コンテンツ部の内容をデータとして保存
     *
     * @param e ページイベント
     */
    void this_pageClosing(PageEvent e) {

        // Paths are saved only when the closing event comes from a JButton named NEXT. Leaving by
        // BACK or from any other source leaves connectInfo's library paths unchanged.
        if (connectInfo == null) {
            return;
        }

        boolean nextButton = false;

        Object obj = e.getSource();
        if (obj instanceof JButton) {
            if (((JButton) obj).getName().equals("NEXT")) nextButton = true;

            if (nextButton) {

                // JARファイルパス設定
                connectInfo.setLibraryPaths(model.getLibraryPath());
            }

            return;
        }
    }

    /**
     * コンテンツ部の描画
     *
     * @param e ページイベント
     */
    void this_pageOpened(PageEvent e) {

        // データがあれば設定
        if (connectInfo != null) {
            // Replaces the list with the stored paths on every open, so going back and forward
            // shows what was last saved. Duplicates in the stored array are dropped by addElement.
            String[] path = connectInfo.getLibraryPaths();

            model.removeAllElements();
            for (int i = 0; i < path.length; i++) {
                model.addElement(path[i]);
            }
        }

        // Runs after the reload so that Remove, Up and Down match the new contents and selection.
        controlButtons();
    }

    /**
     * コンテンツリスナー。
     *
     */
    static class Page04Listener implements PageListener {

        AddNewWizard04 page;

        public Page04Listener(AddNewWizard04 page) {
            this.page = page;
        }

        public void pageEventFired(PageEvent e) {
            int id = e.getID();
            // Event PageEvent.PAGE_OPENED goes to this_pageOpened and PageEvent.PAGE_CLOSING goes to this_pageClosing; other ids are
            // ignored.
            if (id == PageEvent.PAGE_OPENED) page.this_pageOpened(e);
            else if (id == PageEvent.PAGE_CLOSING) page.this_pageClosing(e);
        }
    }

    /**
     * リストボックスのデータモデル
     */
    static class PathListModel extends DefaultListModel {

        /**
         * リストボックスのデータモデル。
         *
         */
        public PathListModel() {
            super();
        }

        /**
         * 重複登録されないようにチェックする
         *
         * @param obj 追加するパス
         */
        public void addElement(Object obj) {

            // Silently ignores null and any non-String object, so only path strings ever enter the
            // model.
            if (obj == null) {
                return;
            }

            if (!(obj instanceof String)) {
                return;
            }

            String target = obj.toString();

            // Duplicates are found by a linear scan comparing toString values. For example, with
            // [x.jar], adding "x.jar" again returns without a change.
            Object[] objs = toArray();

            for (int i = 0; i < objs.length; i++) {
                if (target.equals(objs[i].toString())) {
                    // 重複あれば終了
                    return;
                }
            }

            super.addElement(obj);
        }

        /**
         * 保持するパス配列を取得する。
         *
         * @return パス配列
         */
        public String[] getLibraryPath() {

            // Returns a new array in display order. An empty model yields a zero-length array.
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
