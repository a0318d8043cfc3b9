/*
 * Confirmation step of a JIDE batch-conversion wizard. It shows the target connection's name, the
 * absolute paths of the files to convert with a formatted total, and a checkbox for embedding the
 * common library path. The page reads from and writes to a shared BatchConverter.
 * createWizardContent builds the layout, seeds the checkbox from the target ConnectInfo and pushes
 * that value into the converter. refreshContent repaints the fields from the converter each time
 * the page opens. A nested listener routes page events, and closing the page through the button
 * named "NEXT" calls converter.run, so the conversion starts when the user leaves this page
 * forward.
 */
package jp.co.cybelio.queryutil.converter;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.AbstractWizardPage;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * 一括変換：ページ04   確認
 *
 */
public class Page04Confirm extends AbstractWizardPage {

    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /** コンバータ */
    private BatchConverter converter;
    /** 変換先情報 */
    private JLabel srcInfo = new JLabel();
    /** 対象ファイルリスト */
    private JList list = new JList();
    /** 共通ライブラリ情報を保存するチェックボックス */
    private JCheckBox embedPath = new JCheckBox();
    /** ファイル数 */
    private JLabel fileCount = new JLabel();

    /**
     * デフォルトコンストラクタ
     */
    public Page04Confirm() {
        super(
            config.getString("converter.wizard.page04.title"),
            config.getString("converter.wizard.page04.description"));
        // Registered in the default constructor so both constructors get it, since the
        // converter-taking constructor chains through this().
        this.addPageListener(new Page04Listener(this));
    }

    /**
     * コンストラクタ
     * @param converter コンバータ
     */
    public Page04Confirm(BatchConverter converter) {
        this();
        // Assigned after this() returns; the listener only reads the converter later, when page
        // events fire.
        this.converter = converter;
    }

    /**
     * 「次へ」「戻る」の初期化
     */
    @Override
    public void setupWizardButtons() {
    	fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        // NEXT keeps its name but shows the configured run label, because pressing it starts the
        // conversion in this_pageClosing.
        fireButtonEvent(ButtonEvent.CHANGE_BUTTON_TEXT,
            "NEXT",
            config.getString("converter.wizard.page04.run"));
    }

    /**
     * ウィンドウ内容初期化
     * @see com.jidesoft.wizard.AbstractWizardPage#createWizardContent()
     */
    @Override
    public JComponent createWizardContent() {
        // Without a converter there is nothing to show, so the page gets no content component.
        if(converter == null) {
            return null;
        }

        JPanel panel = new JPanel(new GridBagLayout());

        // 変換先の情報
        GridBagConstraints gc0 = new GridBagConstraints();
        gc0.gridx = 0;
        gc0.gridy = 0;
        // Rows 0, 1, 3 and 4 span both columns; only row 2 splits, with the targets label in
        // column 0 and the file count in column 1.
        gc0.gridwidth = 2;
        gc0.weightx = 1.0;
        gc0.insets = new Insets(0, 0, 0, 0);
        gc0.anchor = GridBagConstraints.WEST;
        gc0.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints gc1 = new GridBagConstraints();
        gc1.gridx = 0;
        gc1.gridy = 1;
        gc1.gridwidth = 2;
        gc1.weightx = 1.0;
        // A left inset of 30 indents the connection name under its heading, and a bottom inset of
        // 10 separates it from the file section.
        gc1.insets = new Insets(0, 30, 10, 0);
        gc1.anchor = GridBagConstraints.WEST;
        gc1.fill = GridBagConstraints.HORIZONTAL;

        // ファイル一覧
        GridBagConstraints gc2 = new GridBagConstraints();
        gc2.gridx = 0;
        gc2.gridy = 2;
        gc2.gridwidth = 1;
        gc2.insets = new Insets(0, 0, 0, 0);
        gc2.anchor = GridBagConstraints.WEST;
        gc2.fill = GridBagConstraints.HORIZONTAL;

        // 変換対象ファイル数
        GridBagConstraints gc3 = new GridBagConstraints();
        gc3.gridx = 1;
        gc3.gridy = 2;
        gc3.gridwidth = 1;
        gc3.weightx = 1.0;
        gc3.insets = new Insets(0, 0, 0, 5);
        gc3.anchor = GridBagConstraints.EAST;
        gc3.fill = GridBagConstraints.HORIZONTAL;

        // 変換対象ファイル一覧
        GridBagConstraints gc4 = new GridBagConstraints();
        gc4.gridx = 0;
        gc4.gridy = 3;
        gc4.gridwidth = 2;
        gc4.weightx = 1.0;
        // Only this cell has a vertical weight, so with fill BOTH the scrolling file list takes
        // all extra height.
        gc4.weighty = 0.7;
        gc4.insets = new Insets(0, 0, 0, 0);
        gc4.anchor = GridBagConstraints.WEST;
        gc4.fill = GridBagConstraints.BOTH;

        // 共通ライブラリへのパスを埋め込むかどうか
        GridBagConstraints gc5 = new GridBagConstraints();
        gc5.gridx = 0;
        gc5.gridy = 4;
        gc5.gridwidth = 2;
        gc5.weightx = 1.0;
        gc5.insets = new Insets(5, 0, 0, 0);
        gc5.anchor = GridBagConstraints.WEST;
        gc5.fill = GridBagConstraints.HORIZONTAL;

        // ラベル設定
        JLabel newInfoLabel = new JLabel(
            config.getString("converter.wizard.page04.newinfo"));
        JLabel targetsLabel = new JLabel(
            config.getString("converter.wizard.page04.targets"));
        fileCount.setHorizontalAlignment(SwingConstants.TRAILING);
        JScrollPane scroller = new JScrollPane();
        scroller.getViewport().add(list);

        // 共通ライブラリ情報を保存するチェックボックス
        embedPath.setText(
            config.getString("converter.wizard.page04.embedpath"));
        // 共通ライブラリのパスを埋め込むかどうか。初期値はtrue
        boolean isEmbed = true;
        // 変換先のコネクション情報
        ConnectInfo ci = converter.getTargetConnectInfo();
        // With no target connection, isEmbed keeps its default of true.
        if(ci != null) {
            isEmbed = ci.isEmbedLibraryPath();
        }
        // Written to the converter at once so the converter matches the checkbox even if the user
        // never toggles it.
        converter.setEmbedLibraryPath(isEmbed);
        embedPath.setSelected(isEmbed);
        // Attached after the initial setSelected, so that call does not notify. Later state
        // changes, including any made by refreshContent, write back to the converter.
        embedPath.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                converter.setEmbedLibraryPath(
                    ((JCheckBox)e.getItem()).isSelected());
            }
        });

        // Plain-style copy of the title bar font, with the same name and size.
        Font font = new Font(
            config.getTitleBarFont().getName(),
            Font.PLAIN,
            config.getTitleBarFont().getSize());
        srcInfo.setFont(font);
        list.setFont(font);

        panel.add(newInfoLabel, gc0);
        panel.add(srcInfo, gc1);
        panel.add(targetsLabel, gc2);
        panel.add(fileCount, gc3);
        panel.add(scroller, gc4);
        panel.add(embedPath, gc5);

        // Fills the fields once at build time; this_pageOpened refreshes them again on every
        // visit.
        refreshContent();
        return panel;
    }

    /**
     * ウィンドウ内容の更新
     */
    private void refreshContent() {
        // Cleared first so that a null converter leaves an empty label and list.
        srcInfo.setText("");
        list.setListData(new String[0]);
        if(converter == null) {
            return;
        }
        ConnectInfo info = converter.getTargetConnectInfo();
        if(info == null) {
            srcInfo.setText("");
        } else {
            srcInfo.setText(info.getName());
        }

        File[] files = converter.getTargetFiles();
        String[] fpaths = new String[files.length];
        for(int i = 0 ; i < files.length ; i++) {
            fpaths[i] = files[i].getAbsolutePath();
        }
        list.setListData(fpaths);
        // The file count becomes argument 0 of the configured total pattern; for example, three
        // files pass {3}.
        Object[] arg = { new Integer(files.length) };
        String count =
            MessageFormat.format(config.getString("converter.wizard.page04.total"),
                arg);
        fileCount.setText(count);
        // Re-syncs the checkbox from the converter's current flag on each refresh.
        embedPath.setSelected(converter.isEmbedLibraryPath());
    }

    /**
     * ページを閉じる際の処理
     */
    void this_pageClosing(PageEvent e) {
        if(converter == null) {
            return;
        }
        boolean next = false;
        Object source = e.getSource();
        // Only closings caused by a button are handled; any other event source does nothing.
        if (source instanceof JButton) {
            // Matched by component name rather than text, because the NEXT text has been replaced
            // with the run label.
            if (((JButton) source).getName().equals("NEXT")) {
                next = true;
            }
            if (next) {
                // 一括変換を実行する
                converter.run();
            } else {
                // 「次へ」以外で閉じられた場合はボタンを再設定
                fireButtonEvent(ButtonEvent.CHANGE_BUTTON_TEXT,
                    "NEXT",
                    config.getString("converter.wizard.page04.run"));
            }
        }
    }

    /**
     * ページを開く際の処理
     */
    void this_pageOpened(PageEvent e) {
        refreshContent();
    }

    /**
     * ページリスナ
     */
    static class Page04Listener implements PageListener {
        Page04Confirm page;
        Page04Listener(Page04Confirm page) {
            this.page = page;
        }
        /**
         * Only PAGE_OPENED and PAGE_CLOSING are forwarded; all other event IDs are ignored.
         */
        public void pageEventFired(PageEvent e) {
            int id = e.getID();
            if(id == PageEvent.PAGE_OPENED) {
                page.this_pageOpened(e);
            } else if(id == PageEvent.PAGE_CLOSING) {
                page.this_pageClosing(e);
            }
        }
    }
}
