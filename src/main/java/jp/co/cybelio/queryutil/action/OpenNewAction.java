package jp.co.cybelio.queryutil.action;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import jp.co.cybelio.queryutil.MainPanel;

/**
 * 新しいConnectInfoRegistryオブジェクトを開くアクションクラスです。
 *
 */
public class OpenNewAction  extends AbstractCheckUpdateAction {
	
	public OpenNewAction(MainPanel mainPanel, String name, int mnemonic, KeyStroke keyStroke) {
		super(mainPanel, name, mnemonic, keyStroke);
	}
	
	public void actionPerformed(ActionEvent e) {
		int ret = checkUpdate();
		if (ret == RESULT_NEED_SAVE) {
			saveConnectInfoRegistry();
		} else if (ret == RESULT_NOT_NEED_SAVE) {
			// no-op
		} else if (ret == RESULT_CANCEL) {
			return;
		}
		
		// Runs whatever the save outcome, so changes are discarded if the save failed or was
		// cancelled.
		mainPanel.initConnectInfoRegistry();
		
	}

}
