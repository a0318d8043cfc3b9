/*
 * Switches the main panel to the page whose title was given to setPageTitle; until a title is set,
 * the action does nothing.
 */
package jp.co.cybelio.queryutil.action;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import jp.co.cybelio.queryutil.MainPanel;

/**
 * ConnectInfoTab上のInfoPageリストに表示する内容をもつアクションクラスです。
 *
 */
public class SelectInfoPageAction extends AbstractQueryUtilAction {
	
	private String pageTitle = null;
	
	public SelectInfoPageAction(MainPanel mainPanel, String name, int mnemonic,
			KeyStroke keyStroke) {
		super(mainPanel, name, mnemonic, keyStroke);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (pageTitle == null) {
			return;
		}
		
		mainPanel.setPage(pageTitle);
	}
	
	/**
	 * Can be called again to point the same action at another page.
	 */
	public void setPageTitle(String title) {
		pageTitle = title;
	}

}
