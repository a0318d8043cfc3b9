/*
 * Builds the wizard page that lists the connection definitions held by the converter's registry,
 * shows the chosen one's details in a read-only text area, and hands the choice back to the
 * converter. Page02Listener routes PAGE_OPENED to this_pageOpened, which rebuilds the list and,
 * when the page is reached by a button other than NEXT, reselects the converter's stored target by
 * name. It routes PAGE_CLOSING to this_pageClosing, which stores the selection on NEXT and clears
 * it on other buttons. createWizardContent must run before these events because it creates
 * driverList and detailArea; without a converter, the content and both handlers do nothing.
 */
package jp.co.cybelio.queryutil.converter;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.AbstractWizardPage;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

/**
 * コンソールバッチ変換ウィザードのドライバ選択ページです。
 * 
 */
public class Page02SelectDriver extends AbstractWizardPage {
    /**
     * Platform line separator, so lines end with LF or CR LF depending on the OS.
     */
    private static final String CRLF = System.getProperty("line.separator");
    /**
     * Prefix for each library path, URL parameter and driver property printed on its own line
     * under its label.
     */
    private static final String INDENT = "    ";
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
    /**
     * Set only by the one-argument constructor; while null, createWizardContent returns null and
     * both page handlers return at once.
     */
    private BatchConverter converter;
    /**
     * Created in createWizardContent, so it stays null until that runs.
     */
    private JList driverList;
    private JTextArea detailArea;

    /**
     * このクラスのインスタンスを生成します。
     */
    public Page02SelectDriver() {
        super(
                config.getString("converter.wizard.page02.title"),
                config.getString("converter.wizard.page02.description"));
        // Every constructor path registers the listener, because the one-argument constructor
        // starts with this().
        addPageListener(new Page02Listener(this));
    }

    /**
     * このクラスのインスタンスを生成します。
     * 
     * @param converter コンソールバッチ変換ロジックを実行するオブジェクト
     */
    public Page02SelectDriver(BatchConverter converter) {
        this();

        this.converter = converter;
    }

    /**
     * ウィザードボタンの状態を設定します。<br>
     * 本ページのドライバでの接続先選択が行われている場合のみNEXTボタンを有効にします。<br>
     * Backボタンは常に有効です。<p>
     * 
     */
    public void setupWizardButtons() {
        // The list allows single selection, so the length here is 0 or 1.
        if (driverList.getSelectedValues().length > 0) {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        } else {
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
        }

        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
    }

    /**
     * ページのコンテンツを作成します。
     *
     * @return ドライバの一覧表示と詳細表示を行うコンポーネント
     */
    public JComponent createWizardContent() {
        if (converter == null) {
            return null;
        }

        JPanel driverListPanel = new JPanel(new GridBagLayout());
        GridBagConstraints listConstraints = new GridBagConstraints();
        listConstraints.gridx = 0;
        listConstraints.gridy = 0;
        listConstraints.gridwidth = 1;
        listConstraints.gridheight = 1;
        listConstraints.weightx = 1.0;
        // With weighty 0.35 here and 0.65 for the detail area, extra vertical space is split about
        // 35:65 between list and details.
        listConstraints.weighty = 0.35;
        listConstraints.anchor = GridBagConstraints.WEST;
        listConstraints.fill = GridBagConstraints.BOTH;

        GridBagConstraints detailConstraints = new GridBagConstraints();
        detailConstraints.gridx = 0;
        detailConstraints.gridy = 1;
        detailConstraints.gridwidth = 1;
        detailConstraints.gridheight = 1;
        detailConstraints.weightx = 1.0;
        detailConstraints.weighty = 0.65;
        // A 5-pixel gap separates the details from the list above.
        detailConstraints.insets = new Insets(5, 0, 0, 0);
        detailConstraints.anchor = GridBagConstraints.WEST;
        detailConstraints.fill = GridBagConstraints.BOTH;

        // ドライバ一覧をつくる
        JScrollPane listScrollPane = new JScrollPane();
        driverList = new JList();
        driverList.setFont(new Font(config.getTitleBarFont().getName(),
                                    Font.PLAIN,
                                    config.getTitleBarFont().getSize()));
        driverList.setCellRenderer(new DriverListCellRenderer());
        driverList.setVisibleRowCount(3);
        // Single selection makes getSelectedValue the whole choice that this_pageClosing passes
        // on.
        driverList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        driverList.addListSelectionListener(new ListSelectionListener() {
            // 選択されたドライバ情報を詳細表示エリアに表示する
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events of a mouse drag, so the details are rendered once
                // for the final choice.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                JList list = (JList) e.getSource();
                ConnectInfo info = (ConnectInfo) list.getSelectedValue();

                // Null when the selection was cleared, for example by setListData; the old text
                // and the NEXT state are then left as they are.
                if (info == null) {
                    return;
                }

                detailArea.setText(getConnectInfoContents(info));
                detailArea.setCaretPosition(0);

                fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
            }
        });
        listScrollPane.getViewport().add(driverList);

        // 詳細表示エリアをつくる
        JScrollPane detailScrollPane = new JScrollPane();
        detailArea = new JTextArea();
        detailArea.setFont(new Font(config.getTitleBarFont().getName(),
                Font.PLAIN,
                config.getTitleBarFont().getSize()));
        detailArea.setEditable(false);
        // Non-opaque, so the panel background shows through the read-only text.
        detailArea.setOpaque(false);

        detailScrollPane.getViewport().add(detailArea);

        // リスト用 GridBagLayout配置
        driverListPanel.add(listScrollPane, listConstraints);
        driverListPanel.add(detailScrollPane, detailConstraints);

        return driverListPanel;
    }

    /**
     * Builds one label-and-value line each for name, class name and URL. List sections put each
     * entry on its own indented line after the label, or the "none" text on the label's line; for
     * example, library paths a.jar and b.jar give the label, then a line with four spaces and
     * a.jar, then one with four spaces and b.jar. The embed line appears only when
     * isEmbedLibraryPath is true. The last section has no trailing separator.
     */
    private String getConnectInfoContents(ConnectInfo info) {
        StringBuffer sb = new StringBuffer();

        sb.append(config.getString("converter.wizard.page02.infoname"));
        sb.append(info.getName());
        sb.append(CRLF);

        sb.append(config.getString("converter.wizard.page02.classname"));
        sb.append(info.getClassName());
        sb.append(CRLF);

        sb.append(config.getString("converter.wizard.page02.dburl"));
        sb.append(info.getUrl());
        sb.append(CRLF);

        sb.append(config.getString("converter.wizard.page02.libpath"));
        String[] array = info.getLibraryPaths();

        if (array.length == 0) {
            sb.append(config.getString("converter.wizard.page02.none"));
        } else {
            for (int i = 0; i < array.length; i++) {
                sb.append(CRLF);
                sb.append(INDENT);
                sb.append(array[i]);
            }
        }

        sb.append(CRLF);

        if (info.isEmbedLibraryPath()) {
            sb.append(config.getString("converter.wizard.page02.embedpath"));
            sb.append(CRLF);
        }

        sb.append(config.getString("converter.wizard.page02.urlParams"));
        int size = info.getUrlParameterCount();

        // The choice between "none" and the entry lines is made from the parameter count, while
        // the entries printed come from getUrlParameters.
        if (size == 0) {
            sb.append(config.getString("converter.wizard.page02.none"));
        } else {
            array = info.getUrlParameters();

            for (int i = 0; i < array.length; i++) {
                sb.append(CRLF);
                sb.append(INDENT);
                sb.append(array[i]);
            }
        }

        sb.append(CRLF);

        sb.append(config.getString("converter.wizard.page02.driverProps"));
        size = info.getDriverPropertyCount();

        if (size == 0) {
            sb.append(config.getString("converter.wizard.page02.none"));
        } else {
            array = info.getDriverProperties();

            for (int i = 0; i < array.length; i++) {
                sb.append(CRLF);
                sb.append(INDENT);
                sb.append(array[i]);
            }
        }

        return sb.toString();
    }

    /**
     * Acts only when the event source is a JButton: NEXT stores the selected ConnectInfo in the
     * converter, any other button stores null, and a non-button source leaves the converter's
     * target untouched.
     */
    void this_pageClosing(PageEvent e) {
        if (converter == null) {
            return;
        }

        boolean nextButton = false;

        // NEXTボタンの場合のみ情報を変換オブジェクトに渡す
        Object obj = e.getSource();

        if (obj instanceof JButton) {
            // Buttons are told apart by their component name, the same "NEXT" string used with
            // fireButtonEvent.
            if (((JButton) obj).getName().equals("NEXT")) {
                nextButton = true;
            }

            if (nextButton) {
                converter.setTargetConnectInfo((ConnectInfo) driverList.getSelectedValue());
            } else {
                converter.setTargetConnectInfo(null);
            }

            return;
        }
    }

    // ConnectInfoRegistryから一覧データを構築
    void this_pageOpened(PageEvent e) {
        if (converter == null) {
            return;
        }

        // Copies the registry into an array sized by size(); the iterator's order becomes the
        // display order.
        ConnectInfoRegistry registry = converter.getConnectInfoRegistry();
        ConnectInfo[] drivers = new ConnectInfo[registry.size()];
        Iterator it = registry.iterator();
        int index = 0;

        while (it.hasNext()) {
            drivers[index++] = (ConnectInfo) it.next();
        }

        // リスト設定
        driverList.setListData(drivers);

        // リストの選択状態、エリアの表示状態をクリア
        if (drivers.length == 0) {
            driverList.clearSelection();
        }
        // setListData clears the selection, so setSelectedIndex below fires the selection
        // listener, which fills this area again and enables NEXT.
        detailArea.setText("");

        boolean nextButton = false;
        Object obj = e.getSource();

        if (obj instanceof JButton) {
            if (((JButton) obj).getName().equals("NEXT")) {
                nextButton = true;
            }

            // Entered by another button, such as returning from a later page, the target stored by
            // an earlier NEXT is reselected. Matching is by name, not by identity, and the first
            // match wins.
            if (!nextButton) {
                ConnectInfo info = converter.getTargetConnectInfo();
                String infoName = info.getName();

                for (int i = 0; i < drivers.length; i++) {
                    if (drivers[i].getName().equals(infoName)) {
                        driverList.setSelectedIndex(i);

                        return;
                    }
                }
            }
        }
    }

    /**
     * Routes page events by ID: PageEvent.PAGE_OPENED to this_pageOpened and PageEvent.PAGE_CLOSING to this_pageClosing. All other
     * IDs are ignored.
     */
    static class Page02Listener implements PageListener {
        Page02SelectDriver page;

        Page02Listener(Page02SelectDriver page) {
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

    /**
     * Shows each entry by its name instead of toString; every list value is cast to ConnectInfo,
     * so the list must hold only ConnectInfo objects.
     */
    static class DriverListCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(
                    list,
                    value,
                    index,
                    isSelected,
                    cellHasFocus);

            ((JLabel) c).setText(((ConnectInfo) value).getName());

            return c;
        }
    }
}
