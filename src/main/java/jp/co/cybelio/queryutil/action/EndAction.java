/*
 * Closes the application window after giving the user a chance to save changed connection info. It
 * does not close if the save is cancelled, or if the save fails and the user declines to continue.
 */
package jp.co.cybelio.queryutil.action;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

import jp.co.cybelio.queryutil.MainPanel;

/**
 * QueryUtilのアプリケーションを終了するアクションクラスです。
 *
 */
public class EndAction extends AbstractCheckUpdateAction {
	
	public EndAction(MainPanel mainPanel, String name, int mnemonic) {
		super(mainPanel, name, mnemonic);
	}
	
	public EndAction(MainPanel mainPanel, String name, int mnemonic,
			KeyStroke keyStroke) {
		super(mainPanel, name, mnemonic, keyStroke);
	}
	
	public void actionPerformed(ActionEvent e) {
		int ret = checkUpdate();
		if (ret == RESULT_NEED_SAVE) {
			// 保存をキャンセルした場合、または保存に失敗して続行しない場合は閉じない
			if (!saveConnectInfoRegistry()) {
				return;
			}
		} else if (ret == RESULT_NOT_NEED_SAVE) {
			// no-op
		} else if (ret == RESULT_CANCEL) {
			return;
		}
		
		if (mainPanel != null) {
			// フレームを閉じる
			mainPanel.getParentWindow().setVisible(false);
			mainPanel.getParentWindow().dispose();
			mainPanel.setParentWindow(null);
			
			// Clearing the config's main panel also clears the reference that code such as
			// createSaveFileChooser reads through config.getMainPanel().
			config.setMainPanel(null);
		}
	}
	
}
