/*
 * Standalone main window: it builds a MainPanel with verbose output and the MenuFactory menu bar,
 * registers the panel in QueryUtilConfiguration, and ends the JVM once the frame is closed.
 */
package jp.co.cybelio.queryutil;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jp.co.cybelio.queryutil.action.EndAction;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

/**
 * JFrameを継承したQueryUtilのメイン画面
 */
public class QueryUtilFrame extends JFrame {
    
    /** 共通設定. */
    private static final QueryUtilConfiguration config = 
	QueryUtilConfiguration.getInstance();

    /** メインパネル. */
    private MainPanel mainPanel;

    /**
     * 起動.
     */
    public QueryUtilFrame() {
	this(new ConnectInfoRegistry());
    }

    /**
     * 起動.
     * 
     * @param registry
     *            接続情報の入った ConnectInfoRegistry
     */
    public QueryUtilFrame(ConnectInfoRegistry registry) {
	// 閉じるボタンも終了メニューと同じく更新を確認してから閉じる
	setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	setTitle(config.getString("connectUtil.title"));
	setIconImage(config.getImage(ImageFileLoader.LOGO_IMAGE));

	// Standalone mode is set here and checked again in windowClosed to decide whether user
	// properties are saved.
	config.setStandalone(true);	
	// mainPanelを生成
	mainPanel = new MainPanel();
	mainPanel.setVerbose(true);
	mainPanel.setConnectInfoRegistry(registry);
	mainPanel.setPreferredSize(new Dimension(800, 600));
	mainPanel.prepare(this);

	getContentPane().add(mainPanel);

	// メニューバー生成
	setJMenuBar(MenuFactory.createMenuBar(mainPanel));

	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		// Closing runs the same EndAction as the File menu's exit item, with a null event; because
		// of DO_NOTHING_ON_CLOSE the window stays open unless that action closes it.
		new EndAction(mainPanel, null, 0).actionPerformed(null);
	    }
	    public void windowClosed(WindowEvent e) {
		if (config.isStandalone()) {
		    config.saveUserProperties();
		}

		// The JVM exits after the close handling, whether or not properties were saved.
		System.exit(0);
	    }
	});

	config.setMainPanel(mainPanel);
    }

    /**
     * スタンドアロンで起動する.
     */
    public static void main(String[] args) {
	// The Swing components are built on the event dispatch thread.
	SwingUtilities.invokeLater(() -> {
	    QueryUtilFrame frame = new QueryUtilFrame();
	    frame.pack();
	    frame.setLocationRelativeTo(null);
	    frame.setVisible(true);
	});
    }

    /**
     * mainPanelを返す.
     * 
     * @return mainPanel
     */
    public MainPanel getMainPanel() {
	return this.mainPanel;
    }
}
