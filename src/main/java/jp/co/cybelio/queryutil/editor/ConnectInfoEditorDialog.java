/*
 * Modal JIDE dialog that edits a cloned ConnectInfo through a PropertyTable. createConnectInfoList
 * builds a tree of ConnectInfoProperty rows whose values live in the shared map, keyed by each
 * property's full dotted name. createEditorPanel registers cell editors whose fireEditingStopped
 * overrides write each committed edit back into the clone. The update methods rebuild child rows
 * when library paths, driver properties or URL parameters change from outside the table. On OK the
 * clone is copied into the original in info-editor mode, or cloned into resultConnectInfo in VRQ
 * and connect-test modes; Cancel compares the two and offers to save. The mode must be settled
 * before the panels are built, because the row set, editability and button visibility all read it.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.BooleanCheckBoxCellRenderer;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.EnumCellEditor;
import com.jidesoft.grid.EnumCellRenderer;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.grid.StringCellEditor;
import com.jidesoft.grid.StyleModel;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;

import jp.co.cybelio.queryutil.ConnectDialog;
import jp.co.cybelio.queryutil.ImageFileLoader;
import jp.co.cybelio.queryutil.InspectionDialog;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.util.ConnectInfoUtilities;

/**
 * {@link ConnectInfo}の編集を行うダイアログです。
 * <p>
 * {@link PropertyTable}を使用して編集作業を行います。
 */
public class ConnectInfoEditorDialog extends StandardDialog {

    /**
     * Shared configuration instance. Every label, description and category string below is read
     * from it once, when the class is initialised, so later changes to configuration text do not
     * alter these constants.
     */
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /** 動作モード：情報編集 */
    public static final int MODE_INFO_EDITOR = 0;

    /** 動作モード：VRQEditor起動 */
    public static final int MODE_VRQ_EDITOR = 1;

    /** 動作モード：表示のみ */
    public static final int MODE_DISPLAY = 2;

    /** 動作モード：接続確認オプション設定 */
    private static final int MODE_CONNECT_TEST_EDITOR = 99;

    /** カテゴリ名：接続情報名 */
    private static final String CATEGORY_INFO_NAME = config.getString("connectUtil.editor.category.name");

    /** カテゴリ名：ドライバ設定 */
    private static final String CATEGORY_DRIVER = config.getString("connectUtil.editor.category.driver");

    /** カテゴリ名：JDBC URL設定 */
    private static final String CATEGORY_JDBC_URL = config.getString("connectUtil.editor.category.url");

    /** カテゴリ名：JOIN設定 */
    private static final String CATEGORY_JOIN_TYPE = config.getString("connectUtil.editor.category.join");

    /** キー名：接続情報名 */
    private static final String KEY_INFO_NAME = "InfoName";

    /** キー名：ドライバクラス名 */
    private static final String KEY_CLASS_NAME = "ClassName";

    /** キー名：Libraryパス */
    private static final String KEY_LIB_PATH = "LibraryPath";

    /** キー名：Libraryバンドルフラグ */
    private static final String KEY_EMBED_PATH = "EmbedPath";

    /** キー名：ドライバ対応JDBC設定値群 */
    private static final String KEY_JDBC_PROP = "JDBCProperties";

    /** キー名：データベースURL */
    private static final String KEY_URL = "URL";

    /** キー名：データベースURL */
    private static final String KEY_DB_URL = "DbUrl";

    /** キー名：URLParameters */
    private static final String KEY_URL_PARAM = "URLParameters";

    /** キー名：JOINデータ形式 */
    private static final String KEY_JOIN_TYPE = "JoinType";

    /** 表示名：接続情報名 */
    private static final String DISP_INFO_NAME = config.getString("connectUtil.editor.disp.name");

    /** 表示名：ドライバクラス名 */
    private static final String DISP_CLASS_NAME = config.getString("connectUtil.editor.disp.className");

    /** 表示名：Libraryパス */
    private static final String DISP_LIB_PATH = config.getString("connectUtil.editor.disp.libs");

    /** 表示名：Libraryバンドルフラグ */
    private static final String DISP_EMBED_PATH = config.getString("connectUtil.editor.disp.embed");

    /** 表示名：ドライバ対応JDBC設定値群 */
    private static final String DISP_JDBC_PROP = config.getString("connectUtil.editor.disp.props");

    /** 表示名：データベースURL */
    private static final String DISP_URL = config.getString("connectUtil.editor.disp.url");

    /** 表示名：データベースURL */
    private static final String DISP_DB_URL = config.getString("connectUtil.editor.disp.dbUrl");

    /** 表示名：URLParameters */
    private static final String DISP_URL_PARAM = config.getString("connectUtil.editor.disp.urlParams");

    /** 表示名： JOINデータ形式 */
    private static final String DISP_JOIN_TYPE = config.getString("connectUtil.editor.disp.join");

    /** 説明：接続情報名 */
    private static final String DESC_INFO_NAME = config.getString("connectUtil.editor.desc.name");

    /** 説明：ドライバクラス名 */
    private static final String DESC_CLASS_NAME = config.getString("connectUtil.editor.desc.className");

    /** 説明：Libraryパス */
    private static final String DESC_LIB_PATH = config.getString("connectUtil.editor.desc.libs");

    /** 説明：Libraryパス-個別 */
    private static final String DESC_LIB_ITEM = config.getString("connectUtil.editor.desc.libItem");

    /** 説明：Libraryバンドルフラグ */
    private static final String DESC_EMBED_PATH = config.getString("connectUtil.editor.desc.embed");

    /** 説明：ドライバ対応JDBC設定値群 */
    private static final String DESC_JDBC_PROP = config.getString("connectUtil.editor.desc.props");

    /** 説明：ドライバ対応JDBC設定値群-個別 */
    private static final String DESC_PROP_ITEM = config.getString("connectUtil.editor.desc.propItem");

    /** 説明：データベースURL */
    private static final String DESC_URL = config.getString("connectUtil.editor.desc.url");

    /** 説明：データベースURL */
    private static final String DESC_DB_URL = config.getString("connectUtil.editor.desc.dbUrl");

    /** 説明：URLParameters */
    private static final String DESC_URL_PARAM = config.getString("connectUtil.editor.desc.urlParams");

    /** 説明：URLParameters-個別 */
    private static final String DESC_PARAM_ITEM = config.getString("connectUtil.editor.desc.paramItem");

    /** 説明： JOINデータ形式 */
    private static final String DESC_JOIN_TYPE = config.getString("connectUtil.editor.desc.join");

    /** テーブルの行間マージン */
    private static final int ROW_MARGIN = 3;

    /** ライブラリパス編集ダイアログを表示するボタン別名 */
    public static final int SHOW_EDIT_DIALOG_LIBRARY_PATH = 0;

    /** ドライバ対応JDBC設定値群編集ダイアログを表示するボタン別名 */
    public static final int SHOW_EDIT_DIALOG_DRIVER_PROPERTY = 1;

    /** URL編集ダイアログを表示するボタン別名 */
    public static final int SHOW_EDIT_DIALOG_DATABASE_URL = 2;

    /** 接続情報名用の{@link EditorContext} */
    public static final EditorContext EDITOR_CONTEXT_INFO_NAME = new EditorContext("ConnectInfoName");

    /** ドライバクラス用の{@link EditorContext} */
    public static final EditorContext EDITOR_CONTEXT_CLASS_NAME = new EditorContext("DriverClassName");

    /** URLパラメータ用の{@link EditorContext} */
    public static final EditorContext EDITOR_CONTEXT_URL_PARAM = new EditorContext("DbUrlParameter");
    /** URL編集用の{@link EditorContext} */
    public static final EditorContext EDITOR_CONTEXT_URL_EDIT = new EditorContext("UrlDirectEdit");

    /** JOIN形式用の{@link EditorContext} */
    public static final EditorContext EDITOR_CONTEXT_JOIN_TYPE = new EditorContext("JoinType");

    /** JOIN形式コンバータ */
    private static JoinTypeConverter joinTypeConverter = new JoinTypeConverter();

    /** 編集対象*/
    private ConnectInfo originalInfo;

    /**
     * Working copy cloned from originalInfo in the constructor. All cell editors and update
     * methods write here; originalInfo changes only in save() and in the embed-flag step of the
     * VRQ constructor path.
     */
    private ConnectInfo connectInfo;

    /** ダイアログの動作モード */
    private int mode;

    /** 接続情報がODBC設定か */
    private boolean odbc;

    /** 既存のInfo名一覧 */
    private String[] existsInfoNames = new String[0];

    /** テーブル本体 */
    private PropertyTable table;

    /** テーブルモデル */
    private PropertyTableModel model;

    /** 表示データマップ */
    private HashMap map = new HashMap();

    /** Info編集情報List */
    private List infoList;

    /** 処理結果のInfo */
    private ConnectInfo resultConnectInfo = null;

    /**
     * JDBC接続情報編集ダイアログの新しいインスタンスを作成します。
     *
     * @param owner 親ウィンドウハンドラ
     * @param info  {@link ConnectInfo}
     */
    public ConnectInfoEditorDialog(Frame owner, ConnectInfo info) {
        // Defaults to MODE_INFO_EDITOR, so the dialog title becomes the info's name and OK writes
        // straight back into the passed info through save().
        this(owner, info, MODE_INFO_EDITOR);
    }

    /**
     * JDBC接続情報編集ダイアログの新しいインスタンスを作成します。
     *
     * @param owner 親ウィンドウハンドラ
     * @param info  {@link ConnectInfo}
     */
    public ConnectInfoEditorDialog(Dialog owner, ConnectInfo info) {
        // Same default as the Frame overload; showInfoEditor uses this overload and switches the
        // mode afterwards.
        this(owner, info, MODE_INFO_EDITOR);
    }

    /**
     * JDBC接続情報編集ダイアログの新しいインスタンスを作成します。
     *
     * @param owner 親ウィンドウハンドラ
     * @param info  {@link ConnectInfo}
     * @param mode  ダイアログの動作モード
     */
    public ConnectInfoEditorDialog(Frame owner, ConnectInfo info, int mode) {

        // Modal, so setVisible(true) blocks the caller until the dialog is hidden; showInfoEditor
        // relies on this before it reads the result.
        super(owner, true);

        originalInfo = info;
        // clone() gives the dialog its own copy, so edits can be thrown away on Cancel and
        // isUpdate() can compare the copy with the untouched original. If cloning throws,
        // connectInfo becomes null.
        try {
            connectInfo = (ConnectInfo) info.clone();
        } catch (Exception ex) {
            connectInfo = null;
        }
        // Only MODE_INFO_EDITOR and MODE_VRQ_EDITOR are kept as given. Any other value, including
        // MODE_CONNECT_TEST_EDITOR, falls to MODE_DISPLAY here.
        if (mode == MODE_INFO_EDITOR) {
            this.mode = MODE_INFO_EDITOR;
            setTitle(info.getName());
        } else if (mode == MODE_VRQ_EDITOR) {
            this.mode = mode;
            // VRQEditorと接続している場合は、ライブラリパスの有無で内包化フラグを設定する
            if (connectInfo.getLibraryPaths().length > 0) {
                // The flag is set the same way on the clone and on the original, so this derived
                // value alone creates no difference between them. For example, two library paths
                // give true on both.
                connectInfo.setEmbedLibraryPath(true);
                originalInfo.setEmbedLibraryPath(true);
            } else {
                connectInfo.setEmbedLibraryPath(false);
                originalInfo.setEmbedLibraryPath(false);
            }
        } else {
            this.mode = MODE_DISPLAY;
        }

        // ODBC設定は一部編集のみ可能
        String name = connectInfo.getName();
        // Because equalsIgnoreCase is used, names such as odbc or Odbc also turn on the ODBC case,
        // where isCellEditable allows only the direct URL row to be edited. A null name leaves it
        // off.
        if (name != null && name.equalsIgnoreCase("ODBC")) {
            odbc = true;
        } else {
            odbc = false;
        }
    }

    /**
     * JDBC接続情報編集ダイアログの新しいインスタンスを作成します。
     *
     * @param owner 親ウィンドウハンドラ
     * @param info  {@link ConnectInfo}
     * @param mode  ダイアログの動作モード
     */
    public ConnectInfoEditorDialog(Dialog owner, ConnectInfo info, int mode) {

        // The body repeats the Frame constructor; keep the two in step when changing mode or ODBC
        // handling.
        super(owner, true);

        originalInfo = info;
        try {
            connectInfo = (ConnectInfo) info.clone();
        } catch (Exception ex) {
            connectInfo = null;
        }
        if (mode == MODE_INFO_EDITOR) {
            this.mode = MODE_INFO_EDITOR;
            setTitle(info.getName());
        } else if (mode == MODE_VRQ_EDITOR) {
            this.mode = mode;
            // VRQEditorと接続している場合は、ライブラリパスの有無で内包化フラグを設定する
            if (connectInfo.getLibraryPaths().length > 0) {
                connectInfo.setEmbedLibraryPath(true);
                originalInfo.setEmbedLibraryPath(true);
            } else {
                connectInfo.setEmbedLibraryPath(false);
                originalInfo.setEmbedLibraryPath(false);
            }
        } else {
            this.mode = MODE_DISPLAY;
        }

        // ODBC設定は一部編集のみ可能
        String name = connectInfo.getName();
        if (name != null && name.equalsIgnoreCase("ODBC")) {
            odbc = true;
        } else {
            odbc = false;
        }
    }

    /**
     * バナーは表示しません。
     */
    public JComponent createBannerPanel() {
        // Returning null leaves the StandardDialog without a banner area.
        return null;
    }

    /**
     * ダイアログ本体部のPropertyTableを作成します。
     *
     * @see StandardDialog#createContentPanel
     */
    public JComponent createContentPanel() {

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // createEditorPanel is where the table and model fields are assigned, so the update
        // methods and button actions only work once this has run.
        PropertyPane propertyPane = new PropertyPane(createEditorPanel(connectInfo));
        panel.add(propertyPane, BorderLayout.CENTER);

        // The viewport background is set to the surrounding panel's colour, so the empty space
        // below the rows matches the dialog.
        propertyPane.getScrollPane().getViewport().setBackground(panel.getBackground());

        // 余計なものを消す
        JComponent toolbar = propertyPane.getToolBar();
        // The toolbar is addressed by position: components 0 and 1 are disabled and hidden, 2 is
        // hidden and 3 is forced selected. A change in the toolbar's component order would change
        // which controls are affected.
        toolbar.getComponent(0).setEnabled(false);
        toolbar.getComponent(0).setVisible(false);
        toolbar.getComponent(1).setEnabled(false);
        toolbar.getComponent(1).setVisible(false);

        toolbar.getComponent(2).setVisible(false);
        ((AbstractButton) toolbar.getComponent(3)).setSelected(true);

        return panel;
    }

    /**
     * ボタンエリアを作成します。
     *
     * @see StandardDialog#createButtonPanel
     */
    public ButtonPanel createButtonPanel() {

        // Buttons are stacked vertically, and OK, Connect and Cancel are the ones added to the
        // panel.
        ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.VERTICAL);

        final JButton okButton = new JButton();
        final JButton cancelButton = new JButton();
        final JButton connectButton = new JButton();
        final JButton helpButton = new JButton();

        okButton.setName("OK");
        cancelButton.setName("CANCEL");
        connectButton.setName("RUN");
        helpButton.setName("HELP");

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        // Connect is added as an OTHER_BUTTON between the affirmative and cancel buttons, and its
        // visibility is decided further down by mode.
        buttonPanel.addButton(connectButton, ButtonPanel.OTHER_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        okButton.setAction(new AbstractAction(config.getString("common.button.ok")) {
            public void actionPerformed(ActionEvent e) {
                // Any cell still being edited is stopped first, so its editor's fireEditingStopped
                // override writes the pending value into connectInfo before saving. Without this
                // the last typed value would be lost.
                table.editingStopped(new ChangeEvent(okButton));
                // The result is set to OK before saving. When save() throws because no name was
                // accepted, the action returns and the dialog stays open.
                setDialogResult(JOptionPane.OK_OPTION);
                try {
                    // Info-editor mode copies the clone into originalInfo, and VRQ and
                    // connect-test modes store a separate clone in resultConnectInfo. Display mode
                    // saves nothing and just closes.
                    if (mode == MODE_INFO_EDITOR) {
                        save();
                    } else if (mode == MODE_VRQ_EDITOR) {
                        saveResultConnectInfo();
                    } else if (mode == MODE_CONNECT_TEST_EDITOR) {
                        saveResultConnectInfo();
                    }
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    return;
                }
                setVisible(false);
                dispose();
            }
        });

        okButton.setIcon(config.getImageIcon(ImageFileLoader.COMMON_OK));
        okButton.setMnemonic('O');
        Utilities.adjustMnemonicPosition(okButton);

        cancelButton.setAction(new AbstractAction(config.getString("common.button.cancel")) {
            public void actionPerformed(ActionEvent e) {
                // The pending edit is committed first, so isUpdate() sees it when comparing the
                // clone with the original.
                table.editingStopped(new ChangeEvent(cancelButton));
                setDialogResult(RESULT_CANCELLED);

                // The user is asked only when the copy differs from the original. Yes replays OK
                // through doClick, which saves and closes; Cancel keeps the dialog open; No or
                // closing the prompt falls through and closes without saving.
                if (isUpdate()) {
                    String msg = config.getString("message.info.hasUpdated") + "\n"
                            + config.getString("message.confirm.saveData");
                    int ret = JOptionPane.showConfirmDialog(
                            SwingUtilities.getRoot(cancelButton), msg,
                            config.getString("common.dialog.title.confirm"),
                            JOptionPane.YES_NO_CANCEL_OPTION);
                    if (ret == JOptionPane.YES_OPTION) {
                        okButton.doClick();
                        return;
                    } else if (ret == JOptionPane.CANCEL_OPTION) {
                        return;
                    }
                }

                setVisible(false);
                dispose();
            }
        });

        cancelButton.setIcon(config.getImageIcon(ImageFileLoader.COMMON_CANCEL));
        cancelButton.setMnemonic('C');
        Utilities.adjustMnemonicPosition(cancelButton);
        // Display mode has nothing to discard, so only OK stays visible.
        if (mode == MODE_DISPLAY) {
            cancelButton.setVisible(false);
        }

        connectButton.setAction(new AbstractAction(
                config.getString("common.button.connect_N")) {
            public void actionPerformed(ActionEvent e) {
                // The connection test uses the current working copy, unsaved edits included, and
                // password saving is switched off in that dialog.
                ConnectDialog connDialog = new ConnectDialog(
                        ConnectInfoEditorDialog.this, connectInfo);
                connDialog.setSize(new Dimension(360, 250));
                connDialog.setResizable(false);
                connDialog.validate();
                JideSwingUtilities.globalCenterWindow(connDialog);
                connDialog.setEnabledSavePassword(false);
                connDialog.setVisible(true);
                Properties sheet = connDialog.getInspectionSheet();
                // A null inspection sheet ends the action without opening an InspectionDialog.
                if (sheet == null) {
                    return;
                }

                InspectionDialog insDialog = new InspectionDialog(
                        ConnectInfoEditorDialog.this, sheet);
                insDialog.pack();
                JideSwingUtilities.globalCenterWindow(insDialog);
                insDialog.setVisible(true);
            }
        });

        connectButton.setMnemonic('N');
        Utilities.adjustMnemonicPosition(connectButton);
        // The connect-test button is shown only in VRQ editor mode.
        if (mode != MODE_VRQ_EDITOR) {
            connectButton.setVisible(false);
        }

        helpButton.setAction(new AbstractAction(
                config.getString("common.button.help")) {
            public void actionPerformed(ActionEvent e) {
            }
        });

        helpButton.setMnemonic('H');
        Utilities.adjustMnemonicPosition(helpButton);

        // The dialog's default cancel action and default action reuse the button actions.
        // Dismissing through them therefore also runs the commit, prompt and save logic.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Initial focus goes to the property table.
        setInitFocusedComponent(table);

        return buttonPanel;
    }

    /**
     * サイズを指定します。
     */
    public Dimension getPreferredSize() {
        // Fixed 800x600 preferred size, which pack() in showInfoEditor uses.
        return new Dimension(800, 600);
    }

    /**
     * 編集したConnectInfoを返します。
     *
     * @return ConnectInfo
     */
    public ConnectInfo getConnectInfo() {
        // Returns the live working copy rather than a clone, so callers see, and can change, the
        // dialog's current state.
        return connectInfo;
    }

    /**
     * 既存のInfo名一覧を指定します。
     *
     * @param names Info名一覧
     */
    public void setExistsInfoNames(String[] names) {
        // Null becomes an empty array. Otherwise the names are copied element by element, so later
        // changes to the caller's array do not affect the duplicate check in checkInfoName.
        if (names == null) {
            existsInfoNames = new String[0];
        } else {
            existsInfoNames = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                existsInfoNames[i] = names[i];
            }
        }
    }

    /**
     * 編集したConnectInfoを保存します。
     */
    public void save() throws IllegalStateException {

        // checkInfoName may prompt the user. It returns the accepted name, or null when a prompt
        // is cancelled, which aborts the save with IllegalStateException before originalInfo is
        // touched.
        String name = checkInfoName(connectInfo.getName());
        if (name == null) {
            throw new IllegalStateException("ConnectInfo Name not specified.");
        }

        // Fields are copied one by one onto the existing original object rather than replacing it,
        // so references the caller holds see the saved values. The name stored is the checked one,
        // which can differ from connectInfo's name.
        originalInfo.setSequenceNumber(connectInfo.getSequenceNumber());
        originalInfo.setName(name);
        originalInfo.setClassName(connectInfo.getClassName());
        originalInfo.setDatabaseUrl(connectInfo.getDatabaseUrl());
        originalInfo.setLibraryPaths(connectInfo.getLibraryPaths());
        originalInfo.setEmbedLibraryPath(connectInfo.isEmbedLibraryPath());
        originalInfo.setUrlParameters(connectInfo.getUrlParameters());
        originalInfo.setDriverProperties(connectInfo.getDriverProperties());
        originalInfo.setFormat(connectInfo.getFormat());
    }

    /**
     * 保存している情報を更新すべきか判断します。
     *
     * @return 情報を更新すべきな場合は<code>true</code>、更新不要な場合は<code>false</code>を返します。
     */
    public boolean isUpdate() {
        // True when the working copy no longer equals the original as judged by
        // ConnectInfo.equals; Cancel uses this to decide whether to ask about saving.
        return !originalInfo.equals(connectInfo);
    }

    /**
     * ライブラリパスを表示更新します。
     *
     * @param path ライブラリパス一覧
     */
    public void updateLibraryPath(String[] path) {
        // Returns quietly when the library-path row is absent. path must be non-null, because its
        // length is read directly.
        Property libProp = model.findProperty(KEY_LIB_PATH);
        if (libProp == null) {
            return;
        }
        // Old child rows and their map entries are removed first, so a shorter list leaves no
        // stale rows. New children are keyed by index; for example, three paths give map keys
        // LibraryPath.0, LibraryPath.1 and LibraryPath.2.
        clearChildProperties(libProp);
        Property childProp = null;
        String propKey;
        String mapKey;
        for (int i = 0; i < path.length; i++) {
            propKey = new Integer(i).toString();
            mapKey = KEY_LIB_PATH + "." + propKey;

            childProp = new ConnectInfoProperty(propKey, "", String.class);
            childProp.setDescription(DESC_LIB_ITEM);
            childProp.setDisplayName("");

            map.put(mapKey, path[i]);
            libProp.addChild(childProp);
        }
        // The clone receives the same array after the display rows are rebuilt, so the table and
        // connectInfo agree.
        connectInfo.setLibraryPaths(path);

        // The selected row index is remembered, any active edit is stopped, the model reloads its
        // rows from the property tree, and the same index is selected again. This sequence ends
        // every update method.
        int row = table.getSelectedRow();
        table.editingStopped(new ChangeEvent(model));
        model.reloadProperties();
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * ドライバ対応JDBC 設定を表示更新します。
     *
     * @param props ドライバ対応JDBC設定値一覧
     */
    public void updateDriverProperty(String[] props) {
        // Same rebuild as updateLibraryPath, except that children are named from each key=value
        // string.
        Property jdbcProp = model.findProperty(KEY_JDBC_PROP);
        if (jdbcProp == null) {
            return;
        }
        clearChildProperties(jdbcProp);
        Property childProp = null;
        String key;
        String val;
        for (int i = 0; i < props.length; i++) {
            // key,val取得
            int pos = props[i].indexOf("=");
            key = null;
            // The key is the text before the first = when = is not at position 0, with one
            // surrounding pair of brackets stripped. For [ab]=1, pos is 4, the key [ab] becomes ab
            // through substring(1, 3), and the value is 1.
            if (pos > 0) {
                key = props[i].substring(0, pos);
                if (key.startsWith("[") && key.endsWith("]")) {
                    key = key.substring(1, pos - 1);
                }
            } else {
                // With no = or a leading =, the entry's index becomes the key. For example, a
                // third entry =x gets key 2 and value x, and a third entry with no = gets key 2
                // with the whole string as its value.
                key = new Integer(i).toString();
            }
            val = null;
            if (pos >= 0) {
                val = props[i].substring(pos + 1);
            } else {
                val = props[i];
            }

            childProp = new ConnectInfoProperty(key, "", String.class);
            childProp.setDescription(DESC_PROP_ITEM);

            // Two entries with the same key produce two child rows that share one map entry, so
            // both rows show the later value.
            map.put(new StringBuffer(KEY_JDBC_PROP).append(".").append(key).toString(), val);
            jdbcProp.addChild(childProp);
        }
        // 接続情報を更新
        ConnectInfoUtilities.replaceDriverProperties(connectInfo, props);

        // Same selection-preserving reload as in updateLibraryPath.
        int row = table.getSelectedRow();
        table.editingStopped(new ChangeEvent(model));
        model.reloadProperties();
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * URL設定を表示更新します。
     *
     * @param url    データベースURL
     * @param params URLパラメータ一覧（名前と値の組）
     */
    public void updateURL(String url, String[][] params) {
        // 表示データ更新
        connectInfo.setDatabaseUrl(url);
        // The URL and the parameter pairs go into connectInfo first, so the DbUrl row below can
        // read back connectInfo.getUrl() after both are set.
        ConnectInfoUtilities.replaceUrlParameters(connectInfo, params);

        // URL
        Property urlProp = model.findProperty(KEY_URL + "." + KEY_DB_URL);
        // The URL is re-read from connectInfo after the parameters are replaced. With parameters
        // the row has no editor context and cannot be edited directly; clearDbUrlParameters()
        // restores that. Without parameters it stays directly editable.
        urlProp.setValue(connectInfo.getUrl());
        urlProp.setEditorContext(connectInfo.getUrlParameterCount() == 0 ? EDITOR_CONTEXT_URL_EDIT : null);

        // URLParameters
        String mapKey = KEY_URL + "." + KEY_URL_PARAM;
        // The URLParameters node is looked up by its dotted path under URL; it is missing when the
        // info had no parameters.
        Property paramProp = model.findProperty(mapKey);
        if (paramProp != null) {
            clearChildProperties(paramProp);
        }
        // With no pairs the node is removed entirely, matching createConnectInfoList, which adds
        // it only when parameters exist.
        if (params.length == 0) {
            // パラメータがない場合はURLParametersを削除
            if (paramProp != null) {
                paramProp.getParent().removeChild(paramProp);
            }
        } else {
            if (paramProp == null) {
                // Created lazily and attached under the URL row when the first parameters arrive.
                paramProp = new ConnectInfoProperty(KEY_URL_PARAM, DESC_URL_PARAM, String.class);
                paramProp.setCategory(CATEGORY_JDBC_URL);
                paramProp.setDisplayName(DISP_URL_PARAM);
                Property urlTop = model.findProperty(KEY_URL);
                urlTop.addChild(paramProp);
            }
            // The node's own value is the text returned by
            // ConnectInfoUtilities.getDatabaseUrlByParamName, shown above the parameter children.
            paramProp.setValue(ConnectInfoUtilities.getDatabaseUrlByParamName(connectInfo));
            map.put(mapKey, paramProp.getValue());
            for (int i = 0; i < params.length; i++) {
                // Each pair holds a name and then a value. The name becomes the child key and the
                // value is stored under URL.URLParameters plus the name; descriptions are numbered
                // from 1, so the first pair's description is formatted with 1.
                String key = params[i][0];
                Property p = new ConnectInfoProperty(key, "", String.class);
                Object[] obj = {new Integer(i + 1)};
                p.setDescription(MessageFormat.format(DESC_PARAM_ITEM, obj));
                // This context sends edits on these children to the editor registered for
                // EDITOR_CONTEXT_URL_PARAM, which writes them back with setUrlParameter.
                p.setEditorContext(EDITOR_CONTEXT_URL_PARAM);
                map.put(mapKey + "." + key, params[i][1]);
                paramProp.addChild(p);
            }
        }

        // Same reload-and-reselect sequence as in updateLibraryPath.
        int row = table.getSelectedRow();
        table.editingStopped(new ChangeEvent(model));
        model.reloadProperties();
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * URLパラメータを削除し、直接編集可の状態に戻します。
     */
    public void clearDbUrlParameters() {

        // Nothing to clear when no parameters are set. The following lines assume the
        // URLParameters node exists whenever the count is above zero.
        if (connectInfo.getUrlParameterCount() == 0) {
            return;
        }
        // The URL and driver properties are read before anything changes. They are written back
        // after the URL is reset and before the parameters are cleared, so the driver properties
        // leave this method as they came in.
        String url = connectInfo.getUrl();
        String[] driverProps = connectInfo.getDriverProperties();

        Property urlProp = model.findProperty(KEY_URL + "." + KEY_DB_URL);
        urlProp.setValue(url);
        // Restoring the URL-edit context makes the DbUrl row directly editable again, and
        // getCellStyleAt then draws it black instead of gray.
        urlProp.setEditorContext(EDITOR_CONTEXT_URL_EDIT);

        Property paramProp = model.findProperty(KEY_URL + "." + KEY_URL_PARAM);
        clearChildProperties(paramProp);
        // The node is detached from its parent only after its children and map entries have been
        // cleared.
        paramProp.getParent().removeChild(paramProp);

        connectInfo.setDatabaseUrl(url);
        connectInfo.setDriverProperties(driverProps);
        connectInfo.clearUrlParameters();

        int row = table.getSelectedRow();
        table.editingStopped(new ChangeEvent(model));
        model.reloadProperties();
        table.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * VRQ編集ダイアログでの処理結果の接続情報を返す。 DialogResultがOKの場合のみ
     *
     * @return 接続情報
     */
    public ConnectInfo getResultConnectInfo() {
        // Null until OK is pressed in VRQ or connect-test mode; it is also null if cloning failed.
        return resultConnectInfo;
    }

    /**
     * 接続確認オプション編集ダイアログを表示します。
     *
     * @param connDialog 親ウィンドウハンドラ
     * @param info       接続情報
     */
    public static void showInfoEditor(ConnectDialog connDialog, ConnectInfo info) {
        // Without a parent ConnectDialog nothing is shown.
        if (connDialog == null) {
            return;
        }
        ConnectInfoEditorDialog editor = new ConnectInfoEditorDialog(connDialog, info);
        // The constructor keeps only info-editor, VRQ or display modes, so the connect-test mode
        // is assigned afterwards, before pack() builds the panels that read it. In this mode the
        // name row is read-only and the join-type row can appear.
        editor.mode = MODE_CONNECT_TEST_EDITOR;
        editor.pack();
        JideSwingUtilities.globalCenterWindow(editor);
        // Blocks until the modal editor closes. Only an OK result is passed back, and that value
        // may be null if the clone in saveResultConnectInfo failed.
        editor.setVisible(true);

        if (editor.getDialogResult() == JOptionPane.OK_OPTION) {
            connDialog.updateConnectInfo(editor.getResultConnectInfo());
        }
    }

    /**
     * 編集したConnectInfoを保存します。
     */
    private void saveResultConnectInfo() {
        try {
            // A fresh clone separates the returned result from connectInfo, which further use of
            // this dialog could still change.
            resultConnectInfo = (ConnectInfo) connectInfo.clone();
        } catch (Exception ex) {
            resultConnectInfo = null;
        }
    }

    /**
     * 接続情報名をチェックします。
     *
     * @param name 接続情報名
     * @return チェック後接続情報名
     */
    private String checkInfoName(String name) {

        String infoName;
        // A null name is treated as an empty one.
        if (name == null) {
            infoName = "";
        } else {
            infoName = name;
        }

        String msg = "";
        // An empty name prompts for a new one. Cancel returns null, another empty answer recurses
        // and prompts again, and a non-empty answer goes on to the duplicate check below.
        if (infoName.length() == 0) {
            msg = config.getString("message.error.editor.infoNameNotSpecified");
            infoName = JOptionPane.showInputDialog(msg);
            if (infoName == null) {
                return null;
            } else if (infoName.length() == 0) {
                return checkInfoName(infoName);
            }
        }

        if (existsInfoNames == null) {
            existsInfoNames = new String[0];
        }
        // Duplicates are found with case-sensitive equals. Each match prompts again and reruns the
        // whole check on the answer, so entering an existing name twice means two more prompts
        // before an unused name is returned.
        for (int i = 0; i < existsInfoNames.length; i++) {
            if (infoName.equals(existsInfoNames[i])) {
                Object[] obj = {infoName};
                msg = MessageFormat.format(config.getString("message.error.editor.infoNameAlreadExists"), obj);
                infoName = JOptionPane.showInputDialog(msg);
                if (infoName == null) {
                    return null;
                } else {
                    return checkInfoName(infoName);
                }
            }
        }
        return infoName;
    }

    /**
     * 子プロパティを初期化します。
     *
     * @param prop プロパティ
     */
    private void clearChildProperties(Property prop) {
        // Only the property's own name forms the key prefix. Clearing LibraryPath, for example,
        // drops LibraryPath.0 and LibraryPath.1 from the map.
        String name = prop.getName();

        int size = prop.getChildrenCount();
        // Children are removed from the last index down, so each removal leaves the indexes still
        // to be visited unchanged.
        for (int i = size - 1; i >= 0; i--) {
            Property child = (Property) prop.getChildAt(i);
            prop.removeChild(child);
        }
        String prefix = name + ".";
        // Matching keys are gathered first and removed in a second pass, because removing from the
        // HashMap while iterating its key set would throw ConcurrentModificationException.
        Vector v = new Vector();
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            String akey = (String) it.next();
            if (akey.startsWith(prefix)) {
                v.add(akey);
            }
        }
        it = v.iterator();
        while (it.hasNext()) {
            map.remove(it.next());
        }
    }

    /**
     * Registers the cell editors and renderers, builds the property list and model, and creates
     * the table. It assigns the model and table fields, so it must run before any update method or
     * button action uses them.
     */
    private PropertyTable createEditorPanel(ConnectInfo info) {

        // Editors are registered on JIDE's shared CellEditorManager, keyed by value type and
        // EditorContext. Each factory's editors refer to this dialog's connectInfo, model and
        // table, and registration runs each time a dialog builds its panel.
        CellEditorManager.initDefaultEditor();

        // Passed to ShowEditDialogCellEditor and ShowUrlParamMenuCellEditor so they can reach this
        // dialog.
        final ConnectInfoEditorDialog baseEditorDialog = this;

        // 接続情報名
        CellEditorManager.registerEditor(String.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        return new StringCellEditor() {
                            protected void fireEditingStopped() {
                                // Each editor override calls super.fireEditingStopped first and
                                // then copies the committed value into connectInfo; for the name
                                // row that is setName.
                                super.fireEditingStopped();
                                connectInfo.setName(getCellEditorValue().toString());
                            }
                        };
                    }
                }, EDITOR_CONTEXT_INFO_NAME);

        // ドライバクラス名
        CellEditorManager.registerEditor(String.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        return new StringCellEditor() {
                            protected void fireEditingStopped() {
                                super.fireEditingStopped();
                                connectInfo.setClassName(getCellEditorValue().toString());
                            }
                        };
                    }
                }, EDITOR_CONTEXT_CLASS_NAME);

        // ライブラリパス、ドライバ対応JDBC設定値
        CellEditorManager.registerEditor(Integer.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        // Integer rows with ShowEditDialogCellEditor.CONTEXT are the library-path
                        // and driver-property rows. Their map value is a SHOW_EDIT_DIALOG_* code
                        // rather than data.
                        return new ShowEditDialogCellEditor(baseEditorDialog);
                    }
                }, ShowEditDialogCellEditor.CONTEXT);
        // One renderer instance serves both the edit-dialog rows and the URL row.
        ShowEditDialogCellRenderer dialogCellRenderer = new ShowEditDialogCellRenderer();
        CellRendererManager.registerRenderer(Integer.class, dialogCellRenderer,
                ShowEditDialogCellEditor.CONTEXT);

        // URL
        CellEditorManager.registerEditor(Integer.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        return new ShowUrlParamMenuCellEditor(baseEditorDialog);
                    }
                }, ShowUrlParamMenuCellEditor.CONTEXT);
        CellRendererManager.registerRenderer(Integer.class, dialogCellRenderer,
                ShowUrlParamMenuCellEditor.CONTEXT);

        // URL編集
        CellEditorManager.registerEditor(String.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        return new StringCellEditor() {
                            protected void fireEditingStopped() {
                                super.fireEditingStopped();
                                // After the typed URL is stored, the DbUrl row is refreshed from
                                // connectInfo.getUrl(), so it shows the URL as connectInfo returns
                                // it rather than the raw text.
                                connectInfo.setDatabaseUrl(getCellEditorValue().toString());

                                Property p = model.findProperty(KEY_URL + "." + KEY_DB_URL);
                                if (p != null) {
                                    p.setValue(connectInfo.getUrl());
                                }
                            }
                        };
                    }
                }, EDITOR_CONTEXT_URL_EDIT);

        // Libraryバンドルフラグ
        if (mode == MODE_VRQ_EDITOR) {
            // The embed-flag editor is registered only in VRQ mode, the only mode in which
            // createConnectInfoList adds that row. It parses the editor value's text into a
            // Boolean.
            CellEditorManager.registerEditor(Boolean.class,
                    new CellEditorFactory() {
                        public CellEditor create() {
                            return new BooleanCheckBoxCellEditor() {
                                protected void fireEditingStopped() {
                                    super.fireEditingStopped();
                                    Boolean b = Boolean.valueOf(getCellEditorValue().toString());
                                    connectInfo.setEmbedLibraryPath(b);
                                }
                            };
                        }
                    }, BooleanCheckBoxCellEditor.CONTEXT);
            TableCellRenderer booleanCheckBoxCellRenderer = new BooleanCheckBoxCellRenderer();
            CellRendererManager.registerRenderer(Boolean.class, booleanCheckBoxCellRenderer,
                    BooleanCheckBoxCellEditor.CONTEXT);
        }

        // URLパラメータ
        CellEditorManager.registerEditor(String.class,
                new CellEditorFactory() {
                    public CellEditor create() {
                        return new StringCellEditor() {
                            protected void fireEditingStopped() {
                                // The row's property name is read before super.fireEditingStopped,
                                // because stopping the edit ends the table's editing state, and
                                // getEditingRow would then no longer point at this row.
                                Property prop = model.getPropertyAt(table.getEditingRow());
                                String name = prop.getName();
                                super.fireEditingStopped();
                                // The name is the parameter key, so setUrlParameter updates that
                                // parameter, and the DbUrl row is then refreshed from
                                // connectInfo.getUrl().
                                connectInfo.setUrlParameter(name, getCellEditorValue().toString());

                                Property p = model.findProperty(KEY_URL + "." + KEY_DB_URL);
                                if (p != null) {
                                    p.setValue(connectInfo.getUrl());
                                }
                            }
                        };
                    }
                }, EDITOR_CONTEXT_URL_PARAM);

        // JOINデータ形式
        ObjectConverterManager.registerConverter(joinTypeConverter.getType(), joinTypeConverter,
                joinTypeConverter.getContext());
        // The converter is registered first, so the renderer and the enum editor can translate
        // between the stored Integer format and its displayed choices.
        EnumCellRenderer joinTypeRenderer = new EnumCellRenderer(joinTypeConverter);
        CellRendererManager.registerRenderer(joinTypeConverter.getType(),
                joinTypeRenderer, joinTypeRenderer.getContext());
        CellEditorManager.registerEditor(joinTypeConverter.getType(),
                new CellEditorFactory() {
                    public CellEditor create() {
                        return new EnumCellEditor(joinTypeConverter) {
                            protected void fireEditingStopped() {
                                super.fireEditingStopped();
                                // The enum editor's value is cast to Integer and stored as the
                                // format.
                                Integer i = (Integer) getCellEditorValue();
                                connectInfo.setFormat(i);
                            }
                        };
                    }
                }, EDITOR_CONTEXT_JOIN_TYPE);

        // データ編集List作成
        infoList = createConnectInfoList(info);

        // データモデル作成
        model = new MyPropertyTableModel(infoList);

        // テーブル作成
        table = new PropertyTable(model) {
            // Editability rules: nothing in display mode, nothing without an editor context, and
            // only the direct URL row for ODBC. In connect-test mode everything with a context
            // except the info name is editable; otherwise the PropertyTable default decides.
            public boolean isCellEditable(int row, int column) {
                if (mode == MODE_DISPLAY) {
                    return false;
                }
                EditorContext ec = model.getEditorContextAt(row, column);
                // Rows without an editor context are read-only, and MyPropertyTableModel draws
                // them gray. These include library-path and driver-property children, and the
                // DbUrl row while parameters exist.
                if (ec == null) {
                    return false;
                }
                if (odbc) {
                    if (ec == EDITOR_CONTEXT_URL_EDIT) {
                        return super.isCellEditable(row, column);
                    } else {
                        return false;
                    }
                } else {
                    if (mode == MODE_CONNECT_TEST_EDITOR) {
                        if (ec == EDITOR_CONTEXT_INFO_NAME) {
                            return false;
                        }
                    }
                    return super.isCellEditable(row, column);
                }
            }
        };
        // Cells use a plain variant of the configured title-bar font at the same size, and rows
        // are ROW_MARGIN pixels taller than the default.
        table.setFont(new Font(config.getTitleBarFont().getName(), Font.PLAIN, config.getTitleBarFont().getSize()));
        table.setRowHeight(table.getRowHeight() + ROW_MARGIN);

        // All nodes start expanded, so child rows are visible without clicking.
        table.expandAll();

        return table;
    }

    /**
     * 編集用ListDataを作成します。
     *
     * @param info ConnectInfo
     * @return List
     */
    private List createConnectInfoList(ConnectInfo info) {

        // Rows are added in display order: name, driver class, library paths, the embed flag in
        // VRQ mode, driver properties, and URL with its children, then the join type when allowed
        // below. Each value goes into map under the property's full name.
        List list = new ArrayList();

        // 接続情報名
        Property property = null;
        property = new ConnectInfoProperty(KEY_INFO_NAME, DESC_INFO_NAME, String.class);
        property.setCategory(CATEGORY_INFO_NAME);
        property.setDisplayName(DISP_INFO_NAME);
        property.setEditorContext(EDITOR_CONTEXT_INFO_NAME);
        map.put(KEY_INFO_NAME, info.getName());
        list.add(property);

        // ドライバクラス名
        property = new ConnectInfoProperty(KEY_CLASS_NAME, DESC_CLASS_NAME, String.class);
        property.setCategory(CATEGORY_DRIVER);
        property.setDisplayName(DISP_CLASS_NAME);
        property.setEditorContext(EDITOR_CONTEXT_CLASS_NAME);
        map.put(KEY_CLASS_NAME, info.getClassName());
        list.add(property);

        // ライブラリパス
        property = new ConnectInfoProperty(KEY_LIB_PATH, DESC_LIB_PATH, Integer.class);
        property.setCategory(CATEGORY_DRIVER);
        property.setDisplayName(DISP_LIB_PATH);
        property.setEditorContext(ShowEditDialogCellEditor.CONTEXT);
        // The top library-path row holds the SHOW_EDIT_DIALOG_LIBRARY_PATH code instead of data,
        // and its context selects ShowEditDialogCellEditor.
        map.put(KEY_LIB_PATH, new Integer(SHOW_EDIT_DIALOG_LIBRARY_PATH));
        list.add(property);
        // 追加
        String[] path = info.getLibraryPaths();
        Property childProp = null;
        // Children are keyed by index, with empty display names and no editor context, so they are
        // read-only and gray; changes come in through updateLibraryPath.
        for (int i = 0; i < path.length; i++) {
            String propKey = new Integer(i).toString();
            String mapKey = KEY_LIB_PATH + "." + propKey;

            childProp = new ConnectInfoProperty(propKey, "", String.class);
            childProp.setDescription(DESC_LIB_ITEM);
            childProp.setDisplayName("");

            map.put(mapKey, path[i]);
            property.addChild(childProp);
        }

        // Libraryバンドルフラグ
        if (mode == MODE_VRQ_EDITOR) {
            // This row exists only in VRQ mode, matching the editor that is registered only then.
            property = new ConnectInfoProperty(KEY_EMBED_PATH, DESC_EMBED_PATH, Boolean.class);
            property.setCategory(CATEGORY_DRIVER);
            property.setDisplayName(DISP_EMBED_PATH);
            property.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
            map.put(KEY_EMBED_PATH, Boolean.valueOf(info.isEmbedLibraryPath()));
            list.add(property);
        }

        // ドライバ対応JDBC設定値
        property = new ConnectInfoProperty(KEY_JDBC_PROP, DESC_JDBC_PROP, Integer.class);
        property.setCategory(CATEGORY_DRIVER);
        property.setDisplayName(DISP_JDBC_PROP);
        property.setEditorContext(ShowEditDialogCellEditor.CONTEXT);
        map.put(KEY_JDBC_PROP, new Integer(SHOW_EDIT_DIALOG_DRIVER_PROPERTY));
        list.add(property);
        // 追加
        String[] driverProps = info.getDriverProperties();
        // Entries are parsed exactly as in updateDriverProperty, so the keys built here match the
        // ones rebuilt there.
        for (int i = 0; i < driverProps.length; i++) {
            // key,val取得
            int pos = driverProps[i].indexOf("=");
            String key = null;
            if (pos > 0) {
                key = driverProps[i].substring(0, pos);
                if (key.startsWith("[") && key.endsWith("]")) {
                    key = key.substring(1, pos - 1);
                }
            } else {
                key = new Integer(i).toString();
            }
            String val = null;
            if (pos >= 0) {
                val = driverProps[i].substring(pos + 1);
            } else {
                val = driverProps[i];
            }

            childProp = new ConnectInfoProperty(key, "", String.class);
            childProp.setDescription(DESC_PROP_ITEM);

            map.put(new StringBuffer(KEY_JDBC_PROP).append(".").append(key).toString(), val);
            property.addChild(childProp);
        }

        // URL
        StringBuffer mapKey = new StringBuffer(KEY_URL);
        property = new ConnectInfoProperty(KEY_URL, DESC_URL, Integer.class);
        property.setCategory(CATEGORY_JDBC_URL);
        property.setDisplayName(DISP_URL);
        property.setEditorContext(ShowUrlParamMenuCellEditor.CONTEXT);
        // The URL row holds the SHOW_EDIT_DIALOG_DATABASE_URL code and uses
        // ShowUrlParamMenuCellEditor; its DbUrl child holds the URL itself.
        map.put(mapKey.toString(), new Integer(SHOW_EDIT_DIALOG_DATABASE_URL));
        list.add(property);
        // Databaseurl
        mapKey.append(".");
        mapKey.append(KEY_DB_URL);
        childProp = new ConnectInfoProperty(KEY_DB_URL, DESC_DB_URL, String.class);
        // URLパラメータが存在しない場合のみ、直接編集可とする
        childProp.setCategory(CATEGORY_JDBC_URL);
        childProp.setDisplayName(DISP_DB_URL);
        if (connectInfo.getUrlParameterCount() == 0) {
            childProp.setEditorContext(EDITOR_CONTEXT_URL_EDIT);
        }
        // The map keys here are URL.DbUrl and URL.URLParameters, the same dotted paths that
        // updateURL and clearDbUrlParameters pass to findProperty.
        map.put(mapKey.toString(), info.getUrl());
        property.addChild(childProp);

        // URLParameters
        mapKey = new StringBuffer(KEY_URL);
        mapKey.append(".");
        mapKey.append(KEY_URL_PARAM);
        String[] params = info.getUrlParameters();
        // The URLParameters node is created only when parameters exist; updateURL later adds or
        // removes it as the count changes.
        if (params.length > 0) {
            childProp = new ConnectInfoProperty(KEY_URL_PARAM, DESC_URL_PARAM, String.class);
            childProp.setCategory(CATEGORY_JDBC_URL);
            childProp.setDisplayName(DISP_URL_PARAM);
            map.put(mapKey.toString(), ConnectInfoUtilities.getDatabaseUrlByParamName(info));
            property.addChild(childProp);
            // 追加
            for (int i = 0; i < params.length; i++) {
                // Unlike driver-property keys, parameter keys keep any brackets. For a=1 the key
                // is a and the value 1; an entry without = uses its index as the key and its whole
                // text as the value.
                int pos = params[i].indexOf("=");
                String key = null;
                if (pos > 0) {
                    key = params[i].substring(0, pos);
                } else {
                    key = new Integer(i).toString();
                }
                String val = null;
                if (pos >= 0) {
                    val = params[i].substring(pos + 1);
                } else {
                    val = params[i];
                }

                Property childProp2 = new ConnectInfoProperty(key, "", String.class);
                Object[] obj = {new Integer(i + 1)};
                childProp2.setDescription(MessageFormat.format(DESC_PARAM_ITEM, obj));
                childProp2.setEditorContext(EDITOR_CONTEXT_URL_PARAM);

                map.put(mapKey.toString() + "." + key, val);
                childProp.addChild(childProp2);
            }
        }

        // Info-editor mode stops here, so the join-type row can appear only in VRQ, display or
        // connect-test mode.
        if (mode == MODE_INFO_EDITOR) {
            return list;
        }

        // A format of -99 leaves the join-type row out.
        if (connectInfo.getFormat() != -99) {
            // JOINデータ形式
            property = new ConnectInfoProperty(KEY_JOIN_TYPE, DESC_JOIN_TYPE, Integer.class);
            property.setCategory(CATEGORY_JOIN_TYPE);
            property.setDisplayName(DISP_JOIN_TYPE);
            property.setConverterContext(joinTypeConverter.getContext());
            property.setEditorContext(EDITOR_CONTEXT_JOIN_TYPE);
            // The format is stored as an Integer under JoinType and displayed through
            // joinTypeConverter's context.
            map.put(KEY_JOIN_TYPE, new Integer(info.getFormat()));
            list.add(property);
        }

        return list;
    }

    /**
     * ConnectInfoを編集するためのテーブルモデルで、編集できないセルをグレーで表示します。
     */
    class MyPropertyTableModel extends PropertyTableModel implements StyleModel {

        /**
         * A single CellStyle instance is reused for every cell, so each call resets alignment and
         * foreground before choosing the colour.
         */
        CellStyle cellStyle = new CellStyle();

        public MyPropertyTableModel(List properties) {
            super(properties);
        }

        public CellStyle getCellStyleAt(int rowIndex, int columnIndex) {
            cellStyle.setHorizontalAlignment(-1);
            cellStyle.setForeground(Color.BLACK);
            // Row 0 is always drawn black, whatever its editor context.
            if (rowIndex == 0) {
                return cellStyle;
            }
            // Other rows turn gray when the value column, index 1, has no editor context, the same
            // test that isCellEditable starts from.
            EditorContext ec = model.getEditorContextAt(rowIndex, 1);
            if (ec == null) {
                cellStyle.setForeground(Color.GRAY);
            }
            return cellStyle;
        }

        /**
         * Always true, so the table asks getCellStyleAt for every cell.
         */
        public boolean isCellStyleOn() {
            return true;
        }

    }

    /**
     * A property and its map entry under getFullName() are the same value, so removing map entries
     * blanks the matching rows. A map.put with that key changes the displayed value just as
     * setValue does.
     */
    class ConnectInfoProperty extends Property {

        public ConnectInfoProperty(String name, String description, Class type) {
            super(name, description, type);
        }

        /**
         * {@inheritDoc}
         */
        public Object getValue() {
            return map.get(getFullName());
        }

        public boolean hasValue() {
            // A value counts as present only when the map holds a non-null entry for the full
            // name.
            return map.get(getFullName()) != null;
        }

        /**
         * {@inheritDoc}
         */
        public void setValue(Object value) {
            map.put(getFullName(), value);
        }
    }

}
