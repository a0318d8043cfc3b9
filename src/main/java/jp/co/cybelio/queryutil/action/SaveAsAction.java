/*
 * Always asks for a target file, adds an .xml extension when one is missing, confirms before
 * overwriting an existing file and saves the main panel's connection info there. A failed save is
 * reported in an error dialog. Its own message constants hide the base class constants of the same
 * names.
 */
package jp.co.cybelio.queryutil.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import jp.co.cybelio.queryutil.MainPanel;

/**
 * 名前を付けて接続情報を保存するアクションクラスです。
 * 
 *
 */
public class SaveAsAction extends AbstractCheckUpdateAction {
	
	private final static String CONFIRM_TITLE;
	
	private final static String CONFIRM_MESSAGE;
	
	private final static String ERROR_TITLE;
	
	private final static String ERROR_MESSAGE;
	
	static {
		CONFIRM_TITLE = config.getString("common.dialog.title.confirm");
		// The overwrite message is used as a MessageFormat pattern, with the absolute target path
		// passed as argument 0.
		CONFIRM_MESSAGE = new StringBuffer()
				.append(config.getString("message.info.alreadyExists"))
				.append("\n").append(
						config.getString("message.confirm.overwrite"))
				.toString();
		ERROR_TITLE = config.getString("common.dialog.title.error");
		ERROR_MESSAGE = config
				.getString("message.error.saveInfoFileFailed");
	}
	
	public SaveAsAction(MainPanel mainPanel, String name, int mnemonic, KeyStroke keyStroke) {
		super(mainPanel, name, mnemonic, keyStroke);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		JFileChooser chooser = createSaveFileChooser();
		
		int ret = chooser.showSaveDialog(mainPanel.getParentWindow());
		
		if (ret == JFileChooser.CANCEL_OPTION) {
			// キャンセル時は保存しない
			return;
		}
		
		File selectedFile = chooser.getSelectedFile();
		if (selectedFile == null) {
			return;
		}
		
		// 拡張子が.xmlでない場合は付加する
		String name = selectedFile.getName();
		// The check ignores case, so data.XML is kept as it is, while data becomes data.xml.
		if (!name.toLowerCase().endsWith(".xml")) {
			selectedFile = new File(new StringBuffer()
					.append(selectedFile.getPath()).append(".xml").toString());
		}
		
		if (selectedFile.exists()) {
			Object[] obj = { selectedFile.getAbsolutePath() };
			String msg = MessageFormat.format(CONFIRM_MESSAGE, obj);
			
			ret = JOptionPane.showConfirmDialog(mainPanel.getParentWindow(),
					msg, CONFIRM_TITLE, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			
			// Any answer but Yes, including closing the dialog, abandons the save.
			if (ret != JOptionPane.YES_OPTION) {
				return;
			}
		}
		
		try {
			mainPanel.saveAs(selectedFile);
		} catch (Exception ex) {
			// Unlike the base class save, a failure here offers no choice to continue and only
			// reports the error.
			JOptionPane.showMessageDialog(mainPanel.getParentWindow(),
					ERROR_MESSAGE, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
			return;
		}
		
	}
	
}
