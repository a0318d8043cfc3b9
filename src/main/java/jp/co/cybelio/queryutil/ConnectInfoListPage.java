/*
 * Shows the entries of a ConnectInfoRegistry as a two-column hierarchical table on a dialog page.
 * Selecting a row expands it into a ConnectInfoPanel with the entry's details, Connect, Edit and
 * Remove buttons, and hyperlink-style buttons that toggle popups. The table model reads the
 * registry on every call, so after the registry changes, updateList fires a data-changed event and
 * restores the selection. Every button click goes through ClickAction, which picks a static action
 * by button name; those actions reach the main panel through the shared configuration singleton.
 * lazyInitialize must run before updateList or setSelectedConnectInfo, because it creates the
 * table and model they use.
 */
package jp.co.cybelio.queryutil;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;
import com.jidesoft.grid.HierarchicalTableModel;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.NullButton;
import com.jidesoft.swing.NullJideButton;
import com.jidesoft.swing.NullLabel;
import com.jidesoft.swing.NullPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import jp.co.cybelio.queryutil.editor.ConnectInfoEditorDialog;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.util.ConnectInfoUtilities;

/**
 * {@link ConnectInfo}のリストを表すページです。
 */
public class ConnectInfoListPage extends AbstractDialogPage
{

    /**
     * Shared configuration singleton that supplies strings, fonts, icons and the main panel. It is
     * static so the static actions and nested classes can use it without a page instance.
     */
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /**
     * ClickAction compares its button name against these three names to pick an action. Any other
     * name, such as "ShowDrivers", "ShowParams" or "ShowProps", makes the click toggle that
     * button's popup instead.
     */
    private static final String BUTTON_NAME_CONNECT = "Connect";
    private static final String BUTTON_NAME_EDIT = "Edit";
    private static final String BUTTON_NAME_REMOVE = "Remove";

    /**
     * The same registry object is handed to the table model, so changes made to it elsewhere
     * appear in the table once updateList fires the change event.
     */
    private ConnectInfoRegistry registry;
    /**
     * Both fields are set only in createTable and stay null until initComponents has run.
     */
    private ConnectInfoListTableModel listTableModel;
    private HierarchicalTable table;

    /**
     * コンストラクタ
     * 
     * @param name 名前
     */
    public ConnectInfoListPage(String name)
    {
        super(name);
        // Without a registry argument the page builds its own new ConnectInfoRegistry.
        registry = new ConnectInfoRegistry();
    }

    /**
     * コンストラクタ
     * 
     * @param name 名前
     * @param icon アイコン
     */
    public ConnectInfoListPage(String name, Icon icon)
    {
        super(name, icon);
        registry = new ConnectInfoRegistry();
    }

    /**
     * コンストラクタ
     * 
     * @param name 名前
     * @param icon アイコン
     * @param registry データベース情報
     */
    public ConnectInfoListPage(String name, Icon icon, ConnectInfoRegistry registry)
    {
        super(name, icon);
        this.registry = registry;
    }

    /**
     * リストページのコンポーネントを初期化します。
     */
    public void lazyInitialize()
    {
        // Components are built before the listener is added. The listener calls updateList when
        // the page opens, and updateList needs the table and model to exist.
        initComponents();
        addPageListener(new ListPageListener(this));
    }

    /**
     * リストページのコンポーネントを初期化します。
     */
    public void initComponents()
    {
        setLayout(new BorderLayout());

        JLabel labelTitle = new JLabel(config.getString("connectUtil.infolist.label.title"));
        add(labelTitle, BorderLayout.NORTH);

        // createTable also sets the listTableModel field as a side effect.
        table = createTable();
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.WHITE);
        add(scrollPane);
    }

    /**
     * テーブルを作成します。
     * 
     * @return テーブル
     */
    private HierarchicalTable createTable()
    {

        // The model wraps this page's registry by reference, not a copy of its entries.
        listTableModel = new ConnectInfoListTableModel(registry);
        HierarchicalTable table = new HierarchicalTable()
        {

            public TableModel getStyleModel()
            {
                return listTableModel;
            }
        };
        // Uses the title bar font's name and size, but always in plain style.
        table.setFont(new Font(config.getTitleBarFont().getName(), Font.PLAIN, config.getTitleBarFont()
                .getSize()));
        table.setModel(listTableModel);
        table.setPreferredScrollableViewportSize(new Dimension(600, 400));
        table.setExpandableColumn(-1);
        // Allows only one expanded row at a time. Together with the selection listener below,
        // selecting a row expands it and collapses whichever row was open before.
        table.setSingleExpansion(true);
        table.setName("ConnectInfoList");
        table.setShowGrid(false);
        table.setRowHeight(24);
        // A zero preferred size hides the column header.
        table.getTableHeader().setPreferredSize(new Dimension(0, 0));
        // Column 0 gets 200 pixels for the name. Column 1 holds the URL and is capped at 380, so
        // extra width goes to column 0.
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.getColumnModel().getColumn(1).setPreferredWidth(380);
        table.getColumnModel().getColumn(1).setMaxWidth(380);

        // Column 0 holds the ConnectInfo object itself. The renderer turns it into the entry's
        // name with an icon.
        table.getColumnModel().getColumn(0).setCellRenderer(new ConnectInfoCellRenderer());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.setComponentFactory(new HierarchicalTableComponentFactory()
        {

            // The value comes from the model's getChildValueAt, which is the row's ConnectInfo. If
            // the row is out of range, that value is null, and this method returns no component.
            public Component createChildComponent(HierarchicalTable table, Object value, int row)
            {
                if(value instanceof ConnectInfo) {
                    return new ConnectInfoPanel((ConnectInfo) value);
                }
                return null;
            }

            // Nothing is released when a row collapses.
            public void destroyChildComponent(HierarchicalTable table, Component component, int row)
            {
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {

            public void valueChanged(ListSelectionEvent e)
            {
                // getSelectedRow is -1 when the selection has been cleared, so clearing the
                // selection does not expand any row.
                int row = table.getSelectedRow();
                if(row != -1) {
                    table.expandRow(row);
                }
            }
        });

        return table;
    }

    /**
     * リストテーブルの状態を更新します。
     */
    public void updateList()
    {
        // The anchor index is read before the data-changed event, because that event can reset the
        // selection. The same row is selected again, or the last row if the old row no longer
        // exists. For example, with five rows and row 4 selected, removing one entry leaves four
        // rows, so 4 >= 4 and row 3 is selected. With nothing selected the anchor is -1 and the
        // selection is left alone.
        int selectedRow = table.getSelectionModel().getAnchorSelectionIndex();

        listTableModel.fireTableDataChanged();
        int row = listTableModel.getRowCount();
        if(selectedRow >= row) {
            table.getSelectionModel().setSelectionInterval(row - 1, row - 1);
        } else if(selectedRow >= 0) {
            table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
        }
    }

    /**
     * 引数の情報をリスト内で選択状態にします。
     * 
     * @param info 接続情報
     */
    public void setSelectedConnectInfo(ConnectInfo info)
    {
        // Linear search using equals; the first matching row wins. If no row matches, the current
        // selection and expansion are left unchanged.
        int row = listTableModel.getRowCount();
        for(int i = 0; i < row; i++) {
            ConnectInfo ci = (ConnectInfo) listTableModel.getValueAt(i, 0);
            if(ci.equals(info)) {
                // All rows are collapsed and the selection is cleared first. The new selection
                // then fires the listener, which expands only the matching row.
                table.collapseAllRows();
                table.clearSelection();
                ListSelectionModel selModel = table.getSelectionModel();
                selModel.setSelectionInterval(i, i);
                return;
            }
        }
    }

    /**
     * 引数の情報に基づきデータベースへ接続します。
     * 
     * @param info 接続情報
     * @param button ボタン
     */
    public static void connect(ConnectInfo info, AbstractButton button)
    {
        // Shows the connect dialog, owned by the main panel's window. A null result ends the
        // method without doing anything else.
        Window rootWindow = config.getMainPanel().getParentWindow();
        Properties result = ConnectDialog.showInspectionDialog(rootWindow, info, true);

        if(result == null) {
            return;
        }

        // In standalone mode the result opens an InspectionDialog owned by the same window. If
        // that window is neither a Frame nor a Dialog, nothing opens.
        if(config.isStandalone()) {
            InspectionDialog insDialog = null;
            if(rootWindow instanceof Frame) {
                insDialog = new InspectionDialog((Frame) rootWindow, result);
            } else if(rootWindow instanceof Dialog) {
                insDialog = new InspectionDialog((Dialog) rootWindow, result);
            } else {
                return;
            }
            insDialog.pack();
            JideSwingUtilities.globalCenterWindow(insDialog);
            insDialog.setVisible(true);
        } else {
            // 接続に成功した場合のみClose
            MainPanel mainPanel = config.getMainPanel();
            if(mainPanel == null) {
                return;
            }
            Window w = mainPanel.getParentWindow();
            if(!(w instanceof QueryUtilDialog)) {
                return;
            }
            // The section is built from the original info, not from the clone, so the credentials
            // entered in the dialog do not affect it.
            DatabaseSection ds = new DatabaseSection();
            ConnectInfoUtilities.updateDatabaseSection(ds, info);
            QueryUtilDialog qud = (QueryUtilDialog) w;
            try {
                // The clone gets the user and password from the dialog result, while the
                // registry's entry keeps its stored values. If cloning fails, the connected info
                // is set to null, but the section, name, driver values and result below are still
                // recorded.
                ConnectInfo copyInfo = (ConnectInfo) info.clone();
                // 直接info内部を変更しない
                copyInfo.setUserName(result.getProperty("user"));
                copyInfo.setPassword(result.getProperty("password"));
                qud.setConnectedInfo(copyInfo);
            } catch(CloneNotSupportedException cnse) {
                qud.setConnectedInfo(null);
            }
            qud.setConnectedDatabaseSection(ds);
            qud.setConnectedInfoName(info.getName());

            // The result must contain driverName and driverVersion entries, because toString is
            // called on both values.
            qud.setConnectedDriverName(result.get("driverName").toString());
            qud.setConnectedDriverVersion(result.get("driverVersion").toString());
            // The dialog result is set to affirmed first, and then the window is closed by
            // clicking the button panel's CANCEL button.
            qud.setDialogResult(StandardDialog.RESULT_AFFIRMED);
            ButtonPanel bp = mainPanel.getButtonPanel();
            JButton closeButton = (JButton) bp.getButtonByName("CANCEL");
            closeButton.doClick();
        }
    }

    /**
     * 引数の情報を編集します。
     * 
     * @param info 編集する情報
     * @param button ボタン
     */
    public static void editInfo(ConnectInfo info, AbstractButton button)
    {
        // Any owner window that is not a Frame is cast to Dialog for the editor.
        MainPanel mainPanel = config.getMainPanel();
        Window w = mainPanel.getParentWindow();
        ConnectInfoEditorDialog editor = null;
        if(w instanceof Frame) {
            editor = new ConnectInfoEditorDialog((Frame) w, info);
        } else {
            editor = new ConnectInfoEditorDialog((Dialog) w, info);
        }

        ConnectInfoRegistry registry = mainPanel.getConnectInfoRegistry();

        // The array is one shorter than the registry, because the edited entry's own name is
        // skipped. For example, with entries A, B and C, editing B passes {A, C}. The edited name
        // must therefore appear exactly once in the registry for the array to be filled exactly.
        String[] names = new String[registry.size() - 1];
        int index = 0;
        Iterator it = registry.iterator();
        while(it.hasNext()) {
            ConnectInfo ci = (ConnectInfo) it.next();
            if(ci.getName().equals(info.getName())) {
                continue;
            }
            names[index++] = ci.getName();
        }
        editor.setExistsInfoNames(names);

        editor.pack();
        JideSwingUtilities.globalCenterWindow(editor);
        // The dialog result is read right after setVisible returns. On affirm, the list is
        // refreshed only if the main panel is currently showing a list page.
        editor.setVisible(true);
        if(editor.getDialogResult() == StandardDialog.RESULT_AFFIRMED) {
            AbstractDialogPage currentPage = mainPanel.getCurrentPage();
            if(currentPage instanceof ConnectInfoListPage) {
                ConnectInfoListPage page = (ConnectInfoListPage) currentPage;
                page.updateList();
            }
        }
    }

    /**
     * 引数の情報を削除します。
     * 
     * @param info 削除する情報
     * @param button ボタン
     */
    public static void removeInfo(ConnectInfo info, AbstractButton button)
    {
        // Removal is delegated to the main panel. The button argument is not used.
        config.getMainPanel().removeConnectInfo(info);
    }

    /**
     * {@link ConnectInfo}のコンポーネントクラス
     */
    static class ConnectInfoPanel extends JPanel
    {

        /**
         * The entry whose details this panel shows and whose actions its buttons trigger.
         */
        ConnectInfo info;

        public ConnectInfoPanel(ConnectInfo info)
        {
            this.info = info;

            setLayout(new BorderLayout());

            setBorder(BorderFactory.createEmptyBorder(2, 2, 3, 2));

            // テキスト
            add(createTextPanel());

            // ボタン
            add(createControlPanel(), BorderLayout.LINE_END);

            // Uses the table's selection colours, so the expanded panel matches the look of the
            // selected row above it.
            setBackground(UIManager.getColor("Table.selectionBackground"));
            setForeground(UIManager.getColor("Table.selectionForeground"));
        }

        JComponent createTextPanel()
        {
            // Lays out four grid rows: the name with an icon across all three columns, the URL
            // row, the class-name row, and a bottom spacer.
            NullPanel panel = new NullPanel(new GridBagLayout());

            GridBagConstraints c1 = new GridBagConstraints();
            c1.gridx = 0;
            c1.gridy = 0;
            c1.gridwidth = 3;
            c1.gridheight = 1;
            c1.weightx = 1;
            c1.anchor = GridBagConstraints.NORTHWEST;
            c1.fill = GridBagConstraints.HORIZONTAL;
            NullLabel infoTitle = new NullLabel(info.getName(), config.getImageIcon(ImageFileLoader.SELECTED_INFO_ITEM),
                    JLabel.LEADING);
            infoTitle.setFont(new Font(config.getTitleBarFont().getName(), Font.PLAIN, config
                    .getTitleBarFont().getSize()));
            panel.add(infoTitle, c1);

            GridBagConstraints c2 = new GridBagConstraints();
            c2.gridx = 0;
            c2.gridy = 1;
            c2.gridwidth = 2;
            c2.gridheight = 1;
            c2.anchor = GridBagConstraints.NORTHWEST;
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.insets = new Insets(5, 15, 0, 5);
            NullLabel urlTitle = new NullLabel(config.getString("connectUtil.infolist.label.url"));
            panel.add(urlTitle, c2);

            GridBagConstraints c3 = new GridBagConstraints();
            c3.gridx = 2;
            c3.gridy = 1;
            c3.gridwidth = 1;
            c3.gridheight = 1;
            c3.weightx = 1;
            c3.anchor = GridBagConstraints.NORTHWEST;
            c3.fill = GridBagConstraints.BOTH;
            NullLabel labelUrl = new NullLabel(info.getUrl());
            labelUrl.setHorizontalAlignment(JLabel.LEADING);
            panel.add(labelUrl, c3);

            GridBagConstraints c4 = new GridBagConstraints();
            c4.gridx = 0;
            c4.gridy = 2;
            c4.gridwidth = 2;
            c4.gridheight = 1;
            c4.anchor = GridBagConstraints.NORTHWEST;
            c4.fill = GridBagConstraints.HORIZONTAL;
            c4.insets = new Insets(5, 15, 0, 5);
            NullLabel classTitle = new NullLabel(config
                    .getString("connectUtil.infolist.label.classname"));
            panel.add(classTitle, c4);

            GridBagConstraints c5 = new GridBagConstraints();
            c5.gridx = 2;
            c5.gridy = 2;
            c5.gridwidth = 1;
            c5.gridheight = 1;
            c5.weightx = 1;
            c5.anchor = GridBagConstraints.NORTHWEST;
            c5.fill = GridBagConstraints.HORIZONTAL;
            // The class name is shown as a hyperlink-style button. Its ClickAction uses a name
            // outside the three action names, so a click toggles a popup.
            NullJideButton classButton = new NullJideButton(info.getClassName());
            classButton.setHorizontalAlignment(JLabel.LEADING);
            // ハイパーリンク形式
            classButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
            classButton.addActionListener(new ClickAction(info, "ShowDrivers", classButton));
            panel.add(classButton, c5);

            // Glue
            GridBagConstraints c6 = new GridBagConstraints();
            c6.gridx = 0;
            c6.gridy = 3;
            c6.gridwidth = 3;
            c6.gridheight = 1;
            c6.weightx = 1;
            // weighty 1 lets this spacer take all spare height, which keeps the rows above pinned
            // to the top.
            c6.weighty = 1;
            c6.anchor = GridBagConstraints.NORTHWEST;
            c6.fill = GridBagConstraints.BOTH;
            NullPanel spacer = new NullPanel();
            panel.add(spacer, c6);

            return panel;
        }

        JComponent createControlPanel()
        {
            // Right-hand column with five rows: a top spacer, a parameters row, a
            // driver-properties row, a stretching spacer, and the row of action buttons.
            NullPanel panel = new NullPanel(new GridBagLayout());

            GridBagConstraints c1 = new GridBagConstraints();
            c1.gridx = 0;
            c1.gridy = 0;
            c1.gridwidth = 2;
            c1.gridheight = 1;
            c1.weightx = 1;
            c1.anchor = GridBagConstraints.NORTHWEST;
            c1.fill = GridBagConstraints.HORIZONTAL;

            NullPanel spacer1 = new NullPanel();
            panel.add(spacer1, c1);

            GridBagConstraints c2 = new GridBagConstraints();
            c2.gridx = 0;
            c2.gridy = 1;
            c2.gridwidth = 1;
            c2.gridheight = 1;
            c2.weightx = 1;
            c2.anchor = GridBagConstraints.NORTHWEST;
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.insets = new Insets(5, 15, 0, 5);
            NullLabel paramTitle = new NullLabel(config
                    .getString("connectUtil.infolist.label.parameters"), JLabel.TRAILING);

            panel.add(paramTitle, c2);

            GridBagConstraints c3 = new GridBagConstraints();
            c3.gridx = 1;
            c3.gridy = 1;
            c3.gridwidth = 1;
            c3.gridheight = 1;
            c3.anchor = GridBagConstraints.NORTHWEST;
            c3.fill = GridBagConstraints.HORIZONTAL;

            // The link text only says whether parameters exist. For example, a count of 0 shows
            // the "notExists" text and a count of 3 shows the "exists" text; the popup opened by
            // the link shows the details.
            String str = config.getString("connectUtil.infolist.label.notExists");
            if(info.getUrlParameterCount() > 0) {
                str = config.getString("connectUtil.infolist.label.exists");
            }
            NullJideButton paramButton = new NullJideButton(str);
            // ハイパーリンク形式
            paramButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
            paramButton.setHorizontalAlignment(JLabel.TRAILING);
            // "ShowParams" is not one of the action names, so this link toggles its popup.
            paramButton.addActionListener(new ClickAction(info, "ShowParams", paramButton));
            panel.add(paramButton, c3);

            //
            // Driver Properties
            //
            c2 = new GridBagConstraints();
            c2.gridx = 0;
            c2.gridy = 2;
            c2.gridwidth = 1;
            c2.gridheight = 1;
            c2.weightx = 1;
            c2.anchor = GridBagConstraints.NORTHWEST;
            c2.fill = GridBagConstraints.HORIZONTAL;
            c2.insets = new Insets(5, 15, 0, 5);
            NullLabel propTitle = new NullLabel(config
                    .getString("connectUtil.infolist.label.properties"), JLabel.TRAILING);

            panel.add(propTitle, c2);

            c3 = new GridBagConstraints();
            c3.gridx = 1;
            c3.gridy = 2;
            c3.gridwidth = 1;
            c3.gridheight = 1;
            c3.anchor = GridBagConstraints.NORTHWEST;
            c3.fill = GridBagConstraints.HORIZONTAL;

            // Same exists/notExists choice as above, based on the driver property count.
            str = config.getString("connectUtil.infolist.label.notExists");
            if(info.getDriverPropertyCount() > 0) {
                str = config.getString("connectUtil.infolist.label.exists");
            }
            NullJideButton propButton = new NullJideButton(str);
            propButton.setHorizontalAlignment(JLabel.TRAILING);
            // ハイパーリンク形式
            propButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
            propButton.addActionListener(new ClickAction(info, "ShowProps", propButton));
            panel.add(propButton, c3);

            GridBagConstraints c4 = new GridBagConstraints();
            c4.gridx = 0;
            c4.gridy = 3;
            c4.gridwidth = 2;
            c4.gridheight = 1;
            c4.weightx = 1;
            // weighty 1 pushes the button row to the bottom of the panel.
            c4.weighty = 1;
            c4.anchor = GridBagConstraints.NORTHEAST;
            c4.fill = GridBagConstraints.BOTH;
            NullPanel spacer2 = new NullPanel();
            panel.add(spacer2, c4);

            GridBagConstraints c5 = new GridBagConstraints();
            c5.gridx = 0;
            c5.gridy = 4;
            c5.gridwidth = 2;
            c5.gridheight = 1;
            c5.weightx = 1;
            c5.anchor = GridBagConstraints.EAST;
            c5.fill = GridBagConstraints.HORIZONTAL;
            NullPanel buttonPanel = new NullPanel();

            NullButton connectButton = new NullButton(config.getString("common.button.connect"));
            // Each button's ClickAction carries this panel's info, so every click acts on the
            // expanded entry.
            connectButton.addActionListener(new ClickAction(info, BUTTON_NAME_CONNECT,
                    connectButton));
            connectButton.setMnemonic('C');
            Utilities.adjustMnemonicPosition(connectButton);

            NullButton editButton = new NullButton(config.getString("common.button.edit"));
            editButton.addActionListener(new ClickAction(info, BUTTON_NAME_EDIT, editButton));
            editButton.setMnemonic('E');
            Utilities.adjustMnemonicPosition(editButton);

            NullButton removeButton = new NullButton(config.getString("common.button.remove"));
            removeButton.setName(BUTTON_NAME_REMOVE);
            removeButton.addActionListener(new ClickAction(info, BUTTON_NAME_REMOVE, removeButton));
            removeButton.setMnemonic('R');
            Utilities.adjustMnemonicPosition(removeButton);
            buttonPanel.add(connectButton);
            buttonPanel.add(editButton);
            buttonPanel.add(removeButton);

            panel.add(buttonPanel, c5);
            return panel;
        }
    }

    /**
     * クリックイベントを受け取るリスナークラス
     */
    static class ClickAction implements ActionListener
    {

        /**
         * Entry and button passed on to the chosen action, or to the popup factory.
         */
        ConnectInfo info;
        String buttonName;
        AbstractButton button;
        /**
         * A popup is created in the constructor for every button, including the three action
         * buttons, but it is only used for the other names.
         */
        JidePopup popup;

        public ClickAction(ConnectInfo info, String buttonName, AbstractButton button)
        {
            this.info = info;
            this.buttonName = buttonName;
            this.button = button;
            popup = PopupFactory.createPopup(info, buttonName, button);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Dispatches on the name given at construction, not on the button's component name.
            if(buttonName.equals(BUTTON_NAME_CONNECT)) {
                ConnectInfoListPage.connect(info, button);
            } else if(buttonName.equals(BUTTON_NAME_EDIT)) {
                ConnectInfoListPage.editInfo(info, button);
            } else if(buttonName.equals(BUTTON_NAME_REMOVE)) {
                ConnectInfoListPage.removeInfo(info, button);
            } else {
                // popup
                if(popup.isPopupVisible()) {
                    popup.hidePopup();
                } else {
                    popup.showPopup();
                }
            }
        }
    }

    static class ConnectInfoListTableModel extends AbstractTableModel implements
            HierarchicalTableModel
    {

        /**
         * Shared with the page, so the row count and values always reflect the registry's current
         * contents.
         */
        ConnectInfoRegistry registry;

        /**
         * コンストラクタ
         */
        public ConnectInfoListTableModel()
        {
            registry = new ConnectInfoRegistry();
        }

        /**
         * コンストラクタ
         * 
         * @param registry データベース情報
         */
        public ConnectInfoListTableModel(ConnectInfoRegistry registry)
        {
            this.registry = registry;
        }

        public int getColumnCount()
        {
            // Column 0 is the ConnectInfo itself and column 1 is its URL.
            return 2;
        }

        public int getRowCount()
        {
            return registry.size();
        }

        /**
         * Walks the registry's iterator up to rowIndex, so each call costs time in proportion to
         * the row index. If the row is out of range, or the column is anything other than 0 or 1,
         * the method returns an empty string rather than null. For example, asking for row 2 of a
         * two-entry registry returns "".
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            int index = 0;
            ConnectInfo info = null;
            Iterator it = registry.iterator();
            while(it.hasNext()) {
                Object tmp = it.next();
                if(index == rowIndex) {
                    info = (ConnectInfo) tmp;
                    break;
                }
                index++;
            }
            if(info == null) {
                return "";
            }

            switch(columnIndex) {
            case 0:
                return info;
            case 1:
                return info.getUrl();
            default:
                return "";
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        /**
         * Uses the same iterator walk as getValueAt, but returns null when the row is out of
         * range. The returned value becomes the child component's input in createChildComponent.
         */
        public Object getChildValueAt(int row)
        {
            int index = 0;
            ConnectInfo info = null;
            Iterator it = registry.iterator();
            while(it.hasNext()) {
                Object tmp = it.next();
                if(index == row) {
                    info = (ConnectInfo) tmp;
                    break;
                }
                index++;
            }
            return info;
        }

        /**
         * Every row reports a child and can be expanded, so any selected row opens a detail panel.
         */
        public boolean hasChild(int row)
        {
            return true;
        }

        public boolean isExpandable(int row)
        {
            return true;
        }

        public boolean isHierarchical(int row)
        {
            return false;
        }
    }

    static class ConnectInfoCellRenderer extends DefaultTableCellRenderer
    {

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            // A ConnectInfo value is rendered by its name with the list icon. Any other value,
            // such as the empty string for an out-of-range row, falls through to default
            // rendering.
            if(value instanceof ConnectInfo) {
                JLabel label = (JLabel) super.getTableCellRendererComponent(table,
                        ((ConnectInfo) value).getName(), isSelected, hasFocus, row, column);
                label.setIcon(config.getImageIcon(ImageFileLoader.INFO_ITEM));
                return label;
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                    column);
        }

    }

    static class ListPageListener implements PageListener
    {

        /**
         * The page whose list is refreshed when it opens.
         */
        ConnectInfoListPage page;

        public ListPageListener(ConnectInfoListPage page)
        {
            this.page = page;
        }

        public void pageEventFired(PageEvent e)
        {
            // Only page events with ID PageEvent.PAGE_OPENED refresh the list and show the OK button; all other
            // events are ignored.
            if(e.getID() != PageEvent.PAGE_OPENED) {
                return;
            }

            // The list is refreshed even when no main panel is set; only the button step below
            // needs the main panel.
            page.updateList();
            MainPanel mainPanel = config.getMainPanel();
            if(mainPanel == null) {
                return;
            }
            ButtonPanel bp = mainPanel.getButtonPanel();
            // The OK button is looked up by name and is shown only if the button panel has one.
            JButton button = (JButton) bp.getButtonByName("OK");
            if(button != null) {
                button.setVisible(true);
            }
        }
    }
}
