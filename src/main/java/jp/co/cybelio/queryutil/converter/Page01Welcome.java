/*
 * First wizard page: it asks for the connection definition XML file and passes it to the shared
 * BatchConverter when the user presses NEXT. Field initializers build the selection panel and the
 * file chooser. The constructor then pre-fills the path from the main panel's registry, or else
 * from a file named sql_driver.xml in the current directory. NEXT is enabled only while the path
 * field is not empty; a document listener and setupWizardButtons keep this up to date. On a NEXT
 * page-closing event, the typed path is sent to converter.setDriverXml.
 */
package jp.co.cybelio.queryutil.converter;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.MultilineLabel;
import com.jidesoft.wizard.WelcomeWizardPage;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.Document;

import jp.co.cybelio.queryutil.MainPanel;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

/**
 * Welcomeページ。
 */
public class Page01Welcome extends WelcomeWizardPage {
    // シングルトン
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /** BatchConverter */
    private BatchConverter converter;

    /** パネル（ファイル選択） */
    private JPanel selectPanel = createSelectPanel();

    /** ファイルパス */
    private JTextField path;

    /** ファイルチューザ */
    private JFileChooser fileChooser = createFileChooser();


    /**
     * コンストラクタ
     */
    public Page01Welcome() {
        // Field initializers run after this super call, so path and fileChooser already exist when
        // checkDefaultXml runs.
        super(config.getString("converter.wizard.page01.title"),
                config.getString("converter.wizard.page01.description"));

        checkDefaultXml();
        addPageListener(new WelcomePageListener(this));
    }

    /**
     * コンストラクタ
     */
    public Page01Welcome(BatchConverter converter) {
        // this() runs first, so converter is still null during pre-filling and listener
        // registration. The listener reads the field later, when events arrive.
        this();
        this.converter = converter;
    }


    /**
     * NEXTボタン押下制御
     */
    public void setupWizardButtons() {
        // After the base button setup, NEXT is enabled again or disabled depending on whether the
        // path is empty. For example, a pre-filled path leaves NEXT enabled.
        super.setupWizardButtons();

        // フィールドに入力があるかチェック
        if (path.getText().length() > 0) {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        } else {
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
        }
    }
    

    /**
     * メインパネルの初期化
     */
    protected void initContentPane() {
        super.initContentPane();

        // Without a converter, the file selection panel is not added.
        if (converter == null) {
            return;
        }

        addComponent(selectPanel, true);
        addSpace();
    }
    
    /**
     * 対象選択パネルの初期化
     */
    protected JPanel createSelectPanel() {
        // The method assigns the field itself and returns it. It is called from the field
        // initializer, before fileChooser is initialized.
        selectPanel = new JPanel(new GridBagLayout());
        selectPanel.setOpaque(false);
        // ラベル
        GridBagConstraints c1 = new GridBagConstraints();
        // Layout: the label spans both columns in row 0; the field fills column 0 in row 1; the
        // button keeps its natural size in column 1 with a 5-pixel left gap.
        c1.gridx = 0;
        c1.gridy = 0;
        c1.gridwidth = 2;
        c1.gridheight = 1;
        c1.weightx = 1.0;
        c1.insets = new Insets(0, 0, 0, 0);
        c1.anchor = GridBagConstraints.WEST;
        c1.fill = GridBagConstraints.HORIZONTAL;
        // フィールド
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 1;
        c2.weightx = 1.0;
        c2.insets = new Insets(10, 0, 0, 0);
        c2.anchor = GridBagConstraints.WEST;
        c2.fill = GridBagConstraints.HORIZONTAL;
        // ボタン
        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 1;
        c3.gridy = 1;
        c3.insets = new Insets(10, 5, 0, 0);
        c3.fill = GridBagConstraints.NONE;

        // ラベル
        MultilineLabel label = new MultilineLabel(
        		config.getString("converter.wizard.page01.label"));

        // フィールド
        path = new JTextField();
        // Uses the name and size of the configured title bar font, always in plain style.
        path.setFont(new Font(
                config.getTitleBarFont().getName(),
                Font.PLAIN,
                config.getTitleBarFont().getSize()));
        Document doc = path.getDocument();
        doc.addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                charLengthCheck(e);
            }
            public void insertUpdate(DocumentEvent e) {
                charLengthCheck(e);
            }
            public void removeUpdate(DocumentEvent e) {
                charLengthCheck(e);
            }

            // フィールドが空の場合、NEXTボタンを無効にする
            private void charLengthCheck(DocumentEvent e) {
                // Any edit that leaves the document empty disables NEXT, including setText(""). A
                // non-empty text, such as a pre-filled path, enables it.
                if (e.getDocument().getLength() == 0) {
                    fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
                } else {
                    fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
                }
            }
        });

        // ボタン
        final JButton button = new JButton(config.getString("common.button.select"));
        button.setMnemonic('S');
        Utilities.adjustMnemonicPosition(button);
        button.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // fileChooser is read at click time, so it is already initialized even though this
                // panel is built first.
                int ret = fileChooser.showOpenDialog(button.getTopLevelAncestor());

                // キャンセルされたら何もしない
                if (ret == JFileChooser.CANCEL_OPTION) {
                    return;
                }

                // Only CANCEL_OPTION returns early; any other result continues and checks the
                // selected file for null.
                File selectedFile = fileChooser.getSelectedFile();
                if (selectedFile == null) {
                    return;
                }
                // The parent folder is remembered as the current directory even when the file
                // turns out not to exist.
                config.setCurrentDirectory(selectedFile.getParentFile());

                // A typed name that does not exist shows an error and clears the field, which also
                // disables NEXT.
                if(!selectedFile.exists()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(config.getString("message.error.converter.fileNotFound"));
                    sb.append("\n[");
                    sb.append(selectedFile.getAbsolutePath());
                    sb.append("]");
                    JOptionPane.showMessageDialog(button.getTopLevelAncestor(),
                            sb.toString(),
                            config.getString("common.dialog.title.error"),
                            JOptionPane.ERROR_MESSAGE);
                    path.setText("");
                    return;
                }

                path.setText(selectedFile.getAbsolutePath());
            }
        });
        
        // コンポーネントに配置
        selectPanel.add(label, c1);
        selectPanel.add(path, c2);
        selectPanel.add(button, c3);

        return selectPanel;
    }

    /**
     * 既定のSQL接続情報定義ファイルを探してフィールドに設定します。
     */
    private void checkDefaultXml() {
        // The main panel's registry path is preferred. A null path or an empty absolute path falls
        // through to the directory scan.
        MainPanel mainPanel = config.getMainPanel();
        if (mainPanel != null) {
            ConnectInfoRegistry reg = mainPanel.getConnectInfoRegistry();
            File regPath = reg.getPath();
            if (regPath != null) {
                String strPath = regPath.getAbsolutePath();
                if (strPath.length() > 0) {
                    path.setText(strPath);

                    if (fileChooser != null) {
                        fileChooser.setSelectedFile(regPath);
                    }

                    return;
                }
            }
        }

    	File curDir = config.getCurrentDirectory();
    	// listFiles returns null when the directory cannot be listed, and nothing is pre-filled.
    	// Only the first visible regular file whose name matches case-insensitively is used, so
    	// SQL_DRIVER.XML also matches.
    	File[] files = curDir.listFiles();
    	if (files == null) {
    	    return;
    	}
    	for (int i = 0; i < files.length; i++) {
    	    if (files[i].isFile()
	                && !files[i].isHidden()
	                && files[i].getName().equalsIgnoreCase("sql_driver.xml")) {
    	        path.setText(files[i].getAbsolutePath());

    	        if (fileChooser != null) {
    	            fileChooser.setSelectedFile(files[i]);
    	        }

    	        break;
    	    }
    	}
    }
    
    /**
     * ファイルチューザを生成します。
     * 
     * @return ファイルチューザ
     */
    private JFileChooser createFileChooser() {
        // The filter keeps directories so the user can navigate. The .xml test is case-sensitive,
        // so a file named a.XML is not listed.
        JFileChooser chooser = new JFileChooser(config.getCurrentDirectory());
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().endsWith(".xml");
            }
            public String getDescription() {
                return "XML files (*.xml)";
            }
        });
        chooser.setDialogTitle(config.getString("common.filechooser.selectInfoFile"));

        return chooser;
    }

    /**
     * ページイベントを処理します。
     * 
     * @param e イベント
     */
    void this_pageEventFired(PageEvent e) {
        // Acts only on PageEvent.PAGE_CLOSING events from a button named NEXT, and only when a converter is set.
        if (e.getID() != PageEvent.PAGE_CLOSING) {
            return;
        }
        if (converter == null) {
            return;
        }

        JButton button = null;
        
        // Events whose source is not a JButton, such as events raised without a button, are
        // ignored.
        if (e.getSource() instanceof JButton) {
            button = (JButton)e.getSource();
        } else {
            return;
        }
        
        if (!button.getName().equals("NEXT")) {
            return;
        }
        
        // パス設定
        try {
            // The typed text is used as a path even if it was never checked for existence. If this
            // throws, the method is called again with null.
            converter.setDriverXml(new File(path.getText()));
        } catch (Exception ex) {
            ex.printStackTrace();
            converter.setDriverXml(null);
        }
    }


    /**
     * ウェルカムページリスナークラス。
     */
    static class WelcomePageListener implements PageListener {
        /**
         * A static nested listener that only forwards events to the package-private handler of the
         * page it wraps.
         */
        Page01Welcome page;
        
        public WelcomePageListener(Page01Welcome page) {
            this.page = page;
        }

        public void pageEventFired(PageEvent e) {
            page.this_pageEventFired(e);
        }
        
    }
}
