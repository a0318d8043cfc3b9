/*
 * Saves the connection info straight away, to its existing file or to one chosen in a save dialog,
 * with no unsaved-change prompt; the result of the save is ignored.
 */
package jp.co.cybelio.queryutil.action;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import jp.co.cybelio.queryutil.MainPanel;

/**
 * 接続情報保存用のアクションクラスです。
 * 
 *
 */
public class SaveAction extends AbstractCheckUpdateAction {
	
	public SaveAction(MainPanel mainPanel) {
		super(mainPanel);
	}
	
	public SaveAction(MainPanel mainPanel, String name,	int mnemonic) {
		super(mainPanel, name, mnemonic);
	}
	
	public SaveAction(MainPanel mainPanel, String name, int mnemonic, KeyStroke keyStroke) {
		this(mainPanel, name, mnemonic);
		setAccelerator(keyStroke);
	}
	
	public void actionPerformed(ActionEvent e) {
		saveConnectInfoRegistry();
	}
	

}
