/*
 * Replaces the connection info with a freshly initialized registry. This happens only after the
 * unsaved-change check passes and any requested save succeeds, or the user chooses to continue
 * after a failed save.
 */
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
			// 保存をキャンセルした場合、または保存に失敗して続行しない場合は初期化しない
			if (!saveConnectInfoRegistry()) {
				return;
			}
		} else if (ret == RESULT_NOT_NEED_SAVE) {
			// no-op
		} else if (ret == RESULT_CANCEL) {
			return;
		}
		
		mainPanel.initConnectInfoRegistry();
		
	}

}
