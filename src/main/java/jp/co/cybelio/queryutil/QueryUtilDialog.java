/*
 * Hosts a MainPanel in a JIDE StandardDialog so that a JDBC connection can be chosen outside
 * standalone mode, and exposes the chosen ConnectInfo, DatabaseSection, name, driver name and
 * driver version through getters. The shared QueryUtilConfiguration records the one open
 * MainPanel: the constructor disposes any earlier panel's window before registering its own, and
 * closing the window clears that registration. Cancelling resets every connection field and sets
 * RESULT_CANCELLED. The dialog's buttons come from MainPanel's ButtonPanel rather than from
 * createButtonPanel.
 */
package jp.co.cybelio.queryutil;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;

import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;
import jp.co.cybelio.vrq.om.DatabaseSection;

/**
 * JDBC接続情報の設定ダイアログです.
 * 
 * {@link #getConnectedInfo()}で選択された接続情報が返されます。
 */
public class QueryUtilDialog extends StandardDialog {
    
    /** QueryUtility共通設定 inst. */
    private QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /** メインパネル. */
    private MainPanel mainPanel;

    /** 接続情報. 
     * 現在接続中の接続情報を保持します。*/
    private ConnectInfo connectedInfo = null;

    /**接続されているDatabaseSection. */
    private DatabaseSection connectedDatabaseSection = null;

    /** 情報名. 接続が設定された場合は、その名前が設定されます。*/
    private String connectedInfoName = "";

    /** 接続中のドライバ名.  */
    private String connectedDriverName = "";

    /** 接続中のドライババージョン.  */
    private String connectedDriverVersion = "";

    /** 起動. */
    public QueryUtilDialog() {
	// Delegates with an empty registry, then resets the connection fields and the standalone flag
	// after the main constructor has run.
	this(new ConnectInfoRegistry());

	connectedInfo = null;
	connectedDatabaseSection = null;
	connectedInfoName = "";
	connectedDriverName = "";
	connectedDriverVersion = "";
	config.setStandalone(false);
    }

    /**
     * 起動.
     * 
     * @param registry
     *            ConnectInfoRegistry
     */
    public QueryUtilDialog(ConnectInfoRegistry registry) {
	config.setStandalone(false);
	setTitle(config.getString("connectUtil.title"));

	// 既に開かれているメインパネルがあれば、そのウィンドウを閉じる
	MainPanel other = config.getMainPanel();
	if (other != null) {
	    // Only one MainPanel is kept open at a time; the previous one's window is disposed and its
	    // registration cleared before the new panel is built.
	    other.getParentWindow().dispose();
	    config.setMainPanel(null);
	}

	// mainPanelを生成
	config.setStandalone(false);
	mainPanel = new MainPanel();
	mainPanel.setConnectInfoRegistry(registry);
	mainPanel.setPreferredSize(new Dimension(600, 480));
	mainPanel.prepare(this);

	ButtonPanel buttonPanel = mainPanel.getButtonPanel();
	// The ButtonPanel must contain a JButton named "CANCEL"; otherwise the cast here or the
	// getAction call below fails.
	JButton closeButton = (JButton) buttonPanel.getButtonByName("CANCEL");
	setDefaultCancelAction(new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
		connectedInfo = null;
		connectedDatabaseSection = null;
		connectedInfoName = "";
		connectedDriverName = "";
		connectedDriverVersion = "";

		// Because the fields are cleared first, getConnectedInfo returns null after a cancel,
		// whatever was selected earlier.
		setDialogResult(RESULT_CANCELLED);
		dispose();
	    }
	});

	// The dialog's default action reuses the CANCEL button's own action, not the resetting cancel
	// action above.
	setDefaultAction(closeButton.getAction());

	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		// Unlinking the panel and clearing config's main panel keeps a later QueryUtilDialog from
		// trying to dispose this window again in its constructor check.
		mainPanel.setParentWindow(null);
		config.setMainPanel(null);
	    }
	});

	config.setMainPanel(mainPanel);
    }

    public JComponent createBannerPanel() {
	return null;
    }

    public ButtonPanel createButtonPanel() {
	return null;
    }

    public JComponent createContentPanel() {
	return mainPanel;
    }

    /**
     * メインパネルを返す.
     * 
     * @return メインパネル
     */
    public MainPanel getMainPanel() {
	return mainPanel;
    }

    /**
     * 選択された接続情報を返す.
     * 
     * @return 接続情報
     */
    public ConnectInfo getConnectedInfo() {
	return connectedInfo;
    }

    /**
     * 接続情報を設定.
     * 
     * @param info
     *            接続情報
     */
    void setConnectedInfo(ConnectInfo info) {
	this.connectedInfo = info;
    }

    /**
     * 選択された接続情報のセクションを返す.
     * 
     * @return 接続情報のセクション
     */
    public DatabaseSection getConnectedDatabaseSection() {
	return connectedDatabaseSection;
    }

    /**
     * DatabaseSectionを設定.
     * 
     * @param ds
     *            接続されたDatabaseSection
     */
    void setConnectedDatabaseSection(DatabaseSection ds) {
	this.connectedDatabaseSection = ds;
    }

    /**
     * 選択された接続情報の名前を返す.
     * 
     * @return 接続情報名前.
     */
    public String getConnectedInfoName() {
	return connectedInfoName;
    }

    /**
     * 接続情報の名前を設定.
     * 
     * @param name
     *            接続情報名前
     */
    public void setConnectedInfoName(String name) {
	// null is stored as "", so with the "" initial value and the cancel reset, this getter and the
	// other two string getters never return null.
	if (name == null) {
	    connectedInfoName = "";
	} else {
	    connectedInfoName = name;
	}
    }

    /**
     * 選択された接続ドライバの名前を返す.
     * 
     * @return 接続情報ドライバ名前.
     */
    public String getConnectedDriverName() {
	return connectedDriverName;
    }

    /**
     * 接続ドライバの名前を設定.
     * 
     * @param name
     *            ドライバ名前
     */
    public void setConnectedDriverName(String name) {
	if (name == null) {
	    connectedDriverName = "";
	} else {
	    connectedDriverName = name;
	}
    }

    /**
     * 選択された接続ドライバのバージョンを返す.
     * 
     * @return 接続ドライババージョン.
     */
    public String getConnectedDriverVersion() {
	return connectedDriverVersion;
    }

    /**
     * 接続ドライバのバージョンを設定.
     * 
     * @param ver
     *            ドライババージョン
     */
    public void setConnectedDriverVersion(String ver) {
	if (ver == null) {
	    connectedDriverVersion = "";
	} else {
	    connectedDriverVersion = ver;
	}
    }
}
