/*
 * Hosts the connection-info pages in a multi-page dialog pane and owns the registry they share. It
 * tracks whether that registry has changed since it was last set, loaded, cleared or saved. The
 * registry must be set before prepare, because the list page is built with the reference held at
 * that time. prepare must run before open, initConnectInfoRegistry, saveAs, removeConnectInfo or
 * showConnectInfo, since each of these refreshes the list page that prepare creates. Change
 * detection compares a clone of the live registry with a clone taken at each save point.
 */
package jp.co.cybelio.queryutil;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialogPane;
import com.jidesoft.dialog.PageList;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import jp.co.cybelio.queryutil.action.EndAction;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

/**
 * 接続情報の一覧・追加・バッチ実行の各ページを持つQueryUtilのメインパネルです。
 * 
 * {@link #prepare(Window)}で各ページとボタンパネルを作成します。
 */
public class MainPanel extends MultiplePageDialogPane {

    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /** 一覧ページのタイトル. */
    public static final String TITLE_LIST = config.getString("mainPanel.title.list");

    /** 追加ページのタイトル. */
    public static final String TITLE_ADD = config.getString("mainPanel.title.add");

    /** バッチ実行ページのタイトル. */
    public static final String TITLE_BATCH = config.getString("mainPanel.title.batch");

    /** 親ウィンドウ. */
    private Window parentWindow;

    /** 接続情報. 一覧ページと同じオブジェクトを使い続けます。 */
    private ConnectInfoRegistry registry;

    /** 最後に設定・読込・初期化・保存された時点の接続情報の複製. */
    private ConnectInfoRegistry savedRegistry;

    /**
     * Nothing in this class reads it except its getter.
     */
    private boolean verbose = false;

    /**
     * Kept so that refreshes and selection can reach the list page; it is null until prepare runs.
     */
    private ConnectInfoListPage listPage;

    public MainPanel() {
        super(ICON_STYLE);
    }

    /**
     * ページとボタンパネルを作成します。
     * 
     * @param window このパネルを表示するウィンドウ
     */
    public void prepare(Window window) {
        setParentWindow(window);

        PageList pages = new PageList();
        listPage = new ConnectInfoListPage(TITLE_LIST,
                config.getImageIcon(ImageFileLoader.INFO_LIST), registry);
        pages.append(listPage);
        pages.append(new AddNewInfoPage(TITLE_ADD,
                config.getImageIcon(ImageFileLoader.INFO_ADD), this));
        // BatchConvertWizard runs only standalone, so the dialog gets no batch page.
        if (config.isStandalone()) {
            pages.append(new BatchConvertPage(TITLE_BATCH,
                    config.getImageIcon(ImageFileLoader.INFO_BATCH)));
        }
        setPageList(pages);
        // Builds the pane from the page list and the button panel, so setPageList has to come
        // first.
        initComponents();
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        // Closes the window as File > End does and leaves the dialog result alone, because
        // ConnectInfoListPage sets that result before it clicks this button.
        EndAction closeAction = new EndAction(this, config.getString("common.button.close"),
                KeyEvent.VK_C);
        closeAction.setIcon(config.getImageIcon(ImageFileLoader.COMMON_CLOSE));
        JButton closeButton = new JButton(closeAction);
        closeButton.setName("CANCEL");
        Utilities.adjustMnemonicPosition(closeButton);
        buttonPanel.addButton(closeButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return buttonPanel;
    }

    public Window getParentWindow() {
        return parentWindow;
    }

    public void setParentWindow(Window window) {
        parentWindow = window;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public ConnectInfoRegistry getConnectInfoRegistry() {
        return registry;
    }

    /**
     * 接続情報を設定します。ページ作成前に呼び出します。
     */
    public void setConnectInfoRegistry(ConnectInfoRegistry registry) {
        this.registry = registry;
        // Taking the baseline here means a newly set registry reports no changes.
        markSaved();
    }

    /**
     * 接続情報を空にします。
     */
    public void initConnectInfoRegistry() {
        // Clearing is a save point, so an emptied registry reports no changes until it is edited.
        registry.init();
        markSaved();
        updateList();
    }

    /**
     * ファイルから接続情報を読み込みます。読めない場合はメッセージを表示し、現在の一覧を残します。
     */
    public void open(File file) {
        try {
            // On a read failure the method returns before markSaved and updateList, so neither the
            // baseline nor the list page is refreshed.
            registry.load(file);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get the message that includes the absolute path.
            showError(config.getString("message.error.converter.fileNotFound") + "\n["
                    + file.getAbsolutePath() + "]");
            return;
        } catch (IOException e) {
            showError(e.getMessage());
            return;
        }
        markSaved();
        updateList();
    }

    /**
     * 接続情報をファイルに保存します。
     */
    public void saveAs(File file) throws IOException {
        // If the save throws, markSaved is skipped and isUpdate still reports changes.
        registry.save(file);
        markSaved();
        updateList();
    }

    /**
     * 接続情報を削除します。
     */
    public void removeConnectInfo(ConnectInfo info) {
        // There is no markSaved here, so a removal counts as a change until the next save.
        registry.remove(info);
        updateList();
    }

    /**
     * 最後に設定・読込・初期化・保存されてから接続情報が変更されたかを返します。
     */
    public boolean isUpdate() {
        // Both sides are copies: clone makes the path absolute, so a registry with a relative
        // path would never equal its own copy.
        return !copy(registry).equals(savedRegistry);
    }

    /**
     * 指定したタイトルのページを表示します。
     */
    public void setPage(String title) {
        setCurrentPage(title);
    }

    /**
     * 一覧ページを表示し、引数の接続情報を選択状態にします。
     */
    void showConnectInfo(ConnectInfo info) {
        setPage(TITLE_LIST);
        updateList();
        // The list is refreshed before the selection is made, so a newly added entry is already in
        // the table when it is selected.
        listPage.setSelectedConnectInfo(info);
    }

    private void updateList() {
        // The list page's table exists only after its lazy initialization.
        listPage.initialize();
        listPage.updateList();
    }

    private void markSaved() {
        // Runs at every save point, and isUpdate compares a fresh copy of the live registry
        // against this one.
        savedRegistry = copy(registry);
    }

    private static ConnectInfoRegistry copy(ConnectInfoRegistry reg) {
        try {
            // A clone failure is rethrown as an unchecked exception, so callers of markSaved and
            // isUpdate do not have to handle it.
            return (ConnectInfoRegistry) reg.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void showError(String message) {
        // The parent window is the owner, and it is null until prepare or setParentWindow has run.
        JOptionPane.showMessageDialog(getParentWindow(), message,
                config.getString("common.dialog.title.error"), JOptionPane.ERROR_MESSAGE);
    }
}
