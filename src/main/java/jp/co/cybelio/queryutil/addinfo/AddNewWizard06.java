/*
 * Final confirmation page of the connection wizard. It shows the connection name, URL, driver
 * class name and driver library paths held in a ConnectInfo. initContentPane adds a scrollable
 * panel of underlined titles, each followed by a value label. Page06Listener, registered in the
 * no-argument constructor, calls this_pageOpened on every open, which refills the four value
 * labels from connectInfo, so changes made after going back appear on return. Leaving through the
 * BACK button hides FINISH.
 */
package jp.co.cybelio.queryutil.addinfo;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.MultilineLabel;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.wizard.CompletionWizardPage;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * 接続先の追加ウィザード(6ページ目)
 */
public class AddNewWizard06 extends CompletionWizardPage {

    /** コンフィグ */
    private static final QueryUtilConfiguration config =
            QueryUtilConfiguration.getInstance();

    /** 改行コード */
    private static final String CRLF = System.getProperty("line.separator");

    /** 接続情報 */
    private ConnectInfo connectInfo = null;

    /** 接続名 */
    private JLabel labelName;

    /** URL */
    private MultilineLabel labelUrl;

    /** ドライバのクラス名 */
    private JLabel labelClass;

    /** ドライバのファイルパス */
    private MultilineLabel labelPath;

    /**
     * 接続先の追加ダイアログ(6ページ目)。
     */
    public AddNewWizard06() {
        super(config.getString("addWizard.page06.title"),
                config.getString("addWizard.page06.description"));
        // Registering the listener here means both constructors get it. With a null connectInfo,
        // the open handler still runs and shows empty labels.
        addPageListener(new Page06Listener(this));
    }

    public AddNewWizard06(ConnectInfo info) {
        this();
        this.connectInfo = info;
    }

    /**
     * コンテンツ作成
     */
    protected void initContentPane() {

        // The base class content is built first, and the confirmation panel is appended after it.
        super.initContentPane();

        addComponent(createConfirmationPanel());
    }

    /**
     * 入力内容確認パネル作成
     *
     * @return　入力内容確認パネル
     */
    protected JComponent createConfirmationPanel() {

        // Eight rows in a single column alternate an underlined title, reusing the label keys of
        // the earlier pages, with its value label. Each value is indented 25 px and followed by a
        // 10 px gap.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.setOpaque(false);

        // 見出しラベル用のスタイルの作成（黒）
        StyleRange styleRange = new StyleRange(Font.PLAIN, Color.BLACK, StyleRange.STYLE_UNDERLINED, Color.BLACK);

        GridBagConstraints c0 = new GridBagConstraints();
        c0.gridx = 0;
        c0.gridy = 0;
        c0.gridwidth = 1;
        c0.gridheight = 1;
        c0.weightx = 1.0D;
        c0.insets = new Insets(0, 0, 0, 0);
        c0.anchor = GridBagConstraints.WEST;
        c0.fill = GridBagConstraints.HORIZONTAL;

        StyledLabel labelNameTitle =
            new StyledLabel(config.getString("addWizard.page01.name"));
        labelNameTitle.addStyleRange(styleRange);
        panel.add(labelNameTitle, c0);

        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 0;
        c1.gridy = 1;
        c1.gridwidth = 1;
        c1.gridheight = 1;
        c1.weightx = 1.0D;
        c1.insets = new Insets(0, 25, 10, 0);
        c1.anchor = GridBagConstraints.WEST;
        c1.fill = GridBagConstraints.HORIZONTAL;

        // 表示ラベル
        labelName = new JLabel();
        // Takes the font family from the title bar font but keeps the label's own default size.
        labelName.setFont(new Font(config.getTitleBarFont().getName(),
                                   Font.PLAIN,
                                   labelName.getFont().getSize()));
        panel.add(labelName, c1);

        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 2;
        c2.gridwidth = 1;
        c2.gridheight = 1;
        c2.weightx = 1.0D;
        c2.insets = new Insets(0, 0, 0, 0);
        c2.anchor = GridBagConstraints.WEST;
        c2.fill = GridBagConstraints.HORIZONTAL;

        StyledLabel labelUrlTitle =
            new StyledLabel(config.getString("addWizard.page02.label.url"));
        labelUrlTitle.addStyleRange(styleRange);
        panel.add(labelUrlTitle, c2);

        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 0;
        c3.gridy = 3;
        c3.gridwidth = 1;
        c3.gridheight = 1;
        c3.weightx = 1.0D;
        c3.insets = new Insets(0, 25, 10, 0);
        c3.anchor = GridBagConstraints.WEST;
        c3.fill = GridBagConstraints.HORIZONTAL;

        // 表示ラベル
        labelUrl = new MultilineLabel();
        labelUrl.setFont(new Font(config.getTitleBarFont().getName(),
                                  Font.PLAIN,
                                  labelUrl.getFont().getSize()));
        panel.add(labelUrl, c3);

        GridBagConstraints c4 = new GridBagConstraints();
        c4.gridx = 0;
        c4.gridy = 4;
        c4.gridwidth = 1;
        c4.gridheight = 1;
        c4.weightx = 1.0D;
        c4.insets = new Insets(0, 0, 0, 0);
        c4.anchor = GridBagConstraints.WEST;
        c4.fill = GridBagConstraints.HORIZONTAL;

        StyledLabel labelClassTitle =
            new StyledLabel(config.getString("addWizard.page03.classname"));
        labelClassTitle.addStyleRange(styleRange);
        panel.add(labelClassTitle, c4);

        GridBagConstraints c5 = new GridBagConstraints();
        c5.gridx = 0;
        c5.gridy = 5;
        c5.gridwidth = 1;
        c5.gridheight = 1;
        c5.weightx = 1.0D;
        c5.insets = new Insets(0, 25, 10, 0);
        c5.anchor = GridBagConstraints.WEST;
        c5.fill = GridBagConstraints.HORIZONTAL;

        // 表示ラベル
        labelClass = new JLabel();
        labelClass.setFont(new Font(config.getTitleBarFont().getName(),
                                    Font.PLAIN,
                                    labelClass.getFont().getSize()));
        panel.add(labelClass, c5);

        GridBagConstraints c6 = new GridBagConstraints();
        c6.gridx = 0;
        c6.gridy = 6;
        c6.gridwidth = 1;
        c6.gridheight = 1;
        c6.weightx = 1.0D;
        c6.insets = new Insets(0, 0, 0, 0);
        c6.anchor = GridBagConstraints.WEST;
        c6.fill = GridBagConstraints.HORIZONTAL;

        StyledLabel labelPathTitle =
            new StyledLabel(config.getString("addWizard.page04.path"));
        labelPathTitle.addStyleRange(styleRange);
        panel.add(labelPathTitle, c6);

        GridBagConstraints c7 = new GridBagConstraints();
        c7.gridx = 0;
        c7.gridy = 7;
        c7.gridwidth = 1;
        c7.gridheight = 1;
        c7.weightx = 1.0D;
        c7.insets = new Insets(0, 25, 10, 0);
        c7.anchor = GridBagConstraints.WEST;
        c7.fill = GridBagConstraints.HORIZONTAL;

        // 表示ラベル
        labelPath = new MultilineLabel();
        labelPath.setFont(new Font(config.getTitleBarFont().getName(),
                                   Font.PLAIN,
                                   labelPath.getFont().getSize()));
        panel.add(labelPath, c7);

        // The scroll pane and its viewport are made non-opaque so the page background shows behind
        // the panel, which is itself set non-opaque.
        JScrollPane mainScroll = new JScrollPane(panel);
        mainScroll.setOpaque(false);
        mainScroll.getViewport().setOpaque(false);

        return mainScroll;
    }

    /**
     * コンテンツ部の内容をデータとして保存
     *
     * @param e ページイベント
     */
    void this_pageClosing(PageEvent e) {

        // Without a connectInfo the close event has no effect, so FINISH stays as it is.
        if (connectInfo == null) {
            return;
        }

        boolean backButton = false;

        Object obj = e.getSource();
        if (obj instanceof JButton) {

            if (((JButton) obj).getName().equals("BACK")) {
                backButton = true;
            }

            if (backButton) {
                // Leaving with the button named BACK fires event ButtonEvent.HIDE_BUTTON for "FINISH". Leaving any
                // other way fires nothing.
                fireButtonEvent(ButtonEvent.HIDE_BUTTON, "FINISH");
            }

            return;
        }
    }

    /**
     * コンテンツ部の描画
     *
     * @param param ページイベント
     */
    void this_pageOpened(PageEvent param) {

        // The empty defaults make the labels blank when there is no connectInfo.
        String name = "";
        String url = "";
        String className = "";
        StringBuffer path = new StringBuffer();

        // データがあれば設定
        if (connectInfo != null) {

            name = connectInfo.getName();
            url = connectInfo.getUrl();
            className = connectInfo.getClassName();

            String[] tmpPath = connectInfo.getLibraryPaths();

            // Prefixes each path with "- " and places a separator only between entries. For
            // example, [/a.jar, /b.zip] becomes "- /a.jar", a line break, then "- /b.zip". An
            // empty array gives an empty string.
            for (int i = 0; i < tmpPath.length; i++) {
                path.append("- ");
                path.append(tmpPath[i]);
                if (i < (tmpPath.length - 1)) {
                    path.append(CRLF);
                }
            }
        }

        // Labels are overwritten on every open, so no text from an earlier visit remains.
        labelName.setText(name);
        labelUrl.setText(url);
        labelClass.setText(className);
        labelPath.setText(path.toString());
    }

    /**
     * コンテンツリスナー。
     *
     */
    static class Page06Listener implements PageListener {

        AddNewWizard06 page;

        public Page06Listener(AddNewWizard06 page) {
            this.page = page;
        }

        public void pageEventFired(PageEvent e) {
            int id = e.getID();
            // PAGE_OPENED fills the labels and PAGE_CLOSING handles leaving the page. Any other
            // event id is ignored.
            if (id == PageEvent.PAGE_OPENED) page.this_pageOpened(e);
            else if (id == PageEvent.PAGE_CLOSING) page.this_pageClosing(e);
        }
    }
}
