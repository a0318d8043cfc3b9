/*
 * Shows help according to a stored type. For the version type it displays the version message in
 * an information dialog over the main panel's root pane. The topic type, which is the default,
 * produces nothing in actionPerformed.
 */
package jp.co.cybelio.queryutil.action;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import jp.co.cybelio.queryutil.MainPanel;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Version;

/**
 * 
 * QueryUtilのヘルプ情報を表示するアクションクラスです。
 *
 */
public class ShowHelpAction extends AbstractQueryUtilAction {
	
	/**
	 * ヘルプの目次を表示します。
	 */
	public final static int TYPE_TOPIC = 0;
	
	/**
	 * バージョン情報を表示します。
	 */
	public final static int TYPE_VERSION_INFO = 1;
	
	/**
	 * 表示するヘルプの種別を保持します。
	 */
	private int helpIndex = TYPE_TOPIC;
	
	public ShowHelpAction(MainPanel mainPanel, String name, int mnemonic,
			KeyStroke keyStroke) {
		super(mainPanel, name, mnemonic, keyStroke);
	}
	
	public void actionPerformed(ActionEvent e) {
		QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
		
		if (helpIndex != TYPE_TOPIC) {
			JOptionPane.showMessageDialog(mainPanel.getRootPane(), Version
					.getVersionMessage(), config
					.getString("message.info.version"),
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
	}
	
	/**
	 * Any value other than TYPE_TOPIC is stored as TYPE_VERSION_INFO, so setHelpIndex(5) selects
	 * version information.
	 */
	public void setHelpIndex(int index) {
		if (index == TYPE_TOPIC) {
			helpIndex = TYPE_TOPIC;
		} else {
			helpIndex = TYPE_VERSION_INFO;
		}
		return;
	}
	
}
