/*
 * Opens a connection info file chosen by the user. It first runs the shared check for unsaved
 * changes and saves them if asked, then shows the open chooser, records the file's parent as the
 * current directory and hands the file to the main panel.
 */
package jp.co.cybelio.queryutil.action;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

import jp.co.cybelio.queryutil.MainPanel;

/**
 * 接続情報のファイルを開くアクションクラスです。
 * 
 *
 */
public class OpenAction extends AbstractCheckUpdateAction {
	
	public OpenAction(MainPanel mainPanel, String name, int mnemonic, KeyStroke keyStroke) {
		super(mainPanel, name, mnemonic, keyStroke);
	}
	
	public void actionPerformed(ActionEvent e) {
		// 接続情報の更新がある場合は、保存するかを確認
		int ret = checkUpdate();
		if (ret == RESULT_NEED_SAVE) {
			// 保存をキャンセルした場合、または保存に失敗して続行しない場合は開かない
			if (!saveConnectInfoRegistry()) {
				return;
			}
		} else if (ret == RESULT_NOT_NEED_SAVE) {
			// no-op
		} else if (ret == RESULT_CANCEL) {
			return;
		}
		
		// ファイル選択ダイアログを開く
		JFileChooser chooser = createOpenFileChooser();
		ret = chooser.showOpenDialog(mainPanel.getParentWindow());
		
		// Only Cancel is handled here; a null selection is caught just below.
		if (ret == JFileChooser.CANCEL_OPTION) {
			// キャンセル時はなにもしない
			return;
		}
		
		File selectedFile = chooser.getSelectedFile();
		if (selectedFile == null) {
			return;
		}
		
		// ディレクトリを更新
		config.setCurrentDirectory(selectedFile.getParentFile());
		
		// 選択されたパスをオープン
		mainPanel.open(selectedFile);
	}

}
