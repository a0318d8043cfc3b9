/*
 * Gives actions that could discard or replace the connection info a shared way to ask about
 * unsaved changes and to save them. A subclass calls checkUpdate first and, on RESULT_NEED_SAVE,
 * calls saveConnectInfoRegistry; a false result from that call tells the subclass to stop. The two
 * chooser factories build XML file dialogs for saving and opening. All dialog texts are read once
 * from the shared QueryUtilConfiguration in the static block, and that config also holds the
 * current directory, which saving and opening update and the open dialog starts from.
 */
package jp.co.cybelio.queryutil.action;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

import jp.co.cybelio.queryutil.MainPanel;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

/**
 * 全ての更新チェックを行うアクションクラスの基底クラスです。
 * 
 *
 */
public abstract class AbstractCheckUpdateAction extends
		AbstractQueryUtilAction {
	
	/**
	 * Shared by every subclass; SaveAsAction reads it in its own static block, which works because
	 * this class's static initializer runs before a subclass's.
	 */
	protected final static QueryUtilConfiguration config;
	
	/**
	 * The three RESULT codes are what checkUpdate returns, and callers compare against these
	 * rather than against JOptionPane values.
	 */
	public final static int RESULT_NEED_SAVE = 0;
	
	public final static int RESULT_NOT_NEED_SAVE = 1;
	
	public final static int RESULT_CANCEL = -1;
	
	private final static String CONFIRM_TITLE;
	
	private final static String CONFIRM_MESSAGE;
	
	private final static String ERROR_TITLE;
	
	private final static String ERROR_MESSAGE;
	
	static {
		config = QueryUtilConfiguration.getInstance();
		
		CONFIRM_TITLE = config.getString("common.dialog.title.confirm");
		ERROR_TITLE = config.getString("common.dialog.title.error");
		
		// Each message joins an information line and a question with a newline, so the dialog
		// shows them on two lines.
		CONFIRM_MESSAGE = new StringBuffer()
				.append(config.getString("message.info.hasUpdated"))
				.append("\n").append(
						config.getString("message.confirm.saveInfoFile"))
				.toString();
		ERROR_MESSAGE = new StringBuffer()
				.append(config.getString("message.error.saveInfoFileFailed"))
				.append("\n").append(config.getString("message.confirm.continue"))
				.toString();
	}
	
	public AbstractCheckUpdateAction() {
	}
	
	public AbstractCheckUpdateAction(MainPanel mainPanel) {
		super(mainPanel);
	}
	
	public AbstractCheckUpdateAction(MainPanel mainPanel, String name) {
		super(mainPanel, name);
	}
	
	public AbstractCheckUpdateAction(MainPanel mainPanel, String name, int mnemonic) {
		super(mainPanel, name, mnemonic);
	}
	
	public AbstractCheckUpdateAction(MainPanel mainPanel, String name,	int mnemonic, KeyStroke keyStroke) {
		super(mainPanel, name, mnemonic, keyStroke);
	}
	
	/**
	 * 更新確認を行います。<br>
	 * 接続情報に変更がある場合は、保存する必要があるかどうかをダイアログ表示して確認します。
	 * 
	 * @return 接続情報に変更があり、接続情報の保存が必要な場合は<code>RESULT_NEED_SAVE</code>、
	 * 保存が不要な場合は<code>RESULT_NOT_NEED_SAVE</code>、処理をキャンセルする場合は<code>RESULT_CANCEL</code>
	 */
	protected int checkUpdate() {
		// Unchanged connection info needs no save, so no dialog appears; changed info with verbose
		// off is treated as needing a save without asking.
		if (mainPanel.isUpdate()) {
			if (mainPanel.isVerbose()){
				int tmp = JOptionPane
						.showConfirmDialog(mainPanel.getParentWindow(), CONFIRM_MESSAGE, CONFIRM_TITLE, JOptionPane.YES_NO_CANCEL_OPTION);
				if (tmp == JOptionPane.YES_OPTION) {
					return RESULT_NEED_SAVE;
				} else if (tmp == JOptionPane.NO_OPTION) {
					return RESULT_NOT_NEED_SAVE;
				} else {
					// Both Cancel and closing the dialog window, which JOptionPane reports as
					// CLOSED_OPTION, end up here as RESULT_CANCEL.
					return RESULT_CANCEL;
				}
			}
			return RESULT_NEED_SAVE;
		}
		return RESULT_NOT_NEED_SAVE;
	}
	
	/**
	 * ConnectInfoRegistryオブジェクトを保存します。<br>
	 * 保存できなかった場合は処理に応じ、ダイアログを表示します。
	 * 
	 * @return ConnectInfoRegistryオブジェクトの保存に成功した場合、または保存に失敗しても処理を続行する場合は<code>true</code>
	 */
	protected boolean saveConnectInfoRegistry() {
		// Returning false makes callers such as EndAction and OpenAction stop their own work.
		if (mainPanel == null) {
			return false;
		}
		
		ConnectInfoRegistry registry = mainPanel.getConnectInfoRegistry();
		// A registry that is empty but already has a file path is still written, so an emptied
		// file is saved over.
		if (registry.size() == 0) {
			if (registry.getPath() == null) {
				// データが存在しない場合は保存しない
				return false;
			}
		}
		
		File path;
		// Without a stored path the user picks a file, and that file's parent becomes the config's
		// current directory for later dialogs.
		if ((path = registry.getPath()) == null) {
			JFileChooser chooser = createSaveFileChooser();
			
			int ret = chooser.showSaveDialog(mainPanel.getParentWindow());
			
			if (ret == JFileChooser.CANCEL_OPTION) {
				// キャンセル時は保存しない
				return false;
			}
			
			File selectedFile = chooser.getSelectedFile();
			if (selectedFile == null) {
				return false;
			}
			
			path = selectedFile;
			
			// ディレクトリを更新
			config.setCurrentDirectory(selectedFile.getParentFile());
		}
		
		
		// If the save fails, the user is asked whether to go on: Yes returns true so the caller
		// continues despite the failure, and No returns false.
		try {
			mainPanel.saveAs(path);
		} catch (Exception ex) {
			// 続行するかどうかを返す
			return JOptionPane.showConfirmDialog(mainPanel.getParentWindow(),
					ERROR_MESSAGE, ERROR_TITLE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		}
		
		return true;
	}
	
	/**
	 * 接続情報の保存用のファイル選択ダイアログを作成します。
	 * 
	 * @return ファイル選択ダイアログ
	 */
	protected JFileChooser createSaveFileChooser() {
		
		ConnectInfoRegistry registry = config.getMainPanel().getConnectInfoRegistry();
		File path = registry.getPath();
		
		if (path == null) {
			// With no stored path the chooser starts in the working directory: new File(".") made
			// absolute, for example /work/., has the parent /work.
			path = new File(".").getAbsoluteFile().getParentFile();
		}
		
		final JFileChooser chooser = new JFileChooser(path);
		
		// filterの登録
		chooser.setFileFilter(new FileFilter() {
			
			// Directories are accepted so the user can navigate. The .xml test is case-sensitive,
			// so a file named a.XML is not listed.
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				
				if (f.getName().endsWith(".xml")) {
					return true;
				}
				
				return false;
			}
			
			public String getDescription() {
				return "XML files (*.xml)";
			}
			
		});
		
		chooser.setDialogTitle(config.getString("common.filechooser.saveInfoFile"));
		
		// Pre-fills the name sql_driver.xml, which the user can change.
		chooser.setSelectedFile(new File("sql_driver.xml"));
		
		return chooser;
		
	}
	
	/**
	 * 接続情報のファイルオープン用のファイル選択ダイアログを作成します。
	 * 
	 * @return ファイル選択ダイアログ
	 */
	protected JFileChooser createOpenFileChooser() {
		// ディレクトリを取得
		final JFileChooser chooser = new JFileChooser(config
				.getCurrentDirectory());
		
		// filterの登録
		chooser.setFileFilter(new FileFilter() {
			
			// Same filter as the save chooser. This dialog starts in the config's current
			// directory, which saveConnectInfoRegistry and OpenAction keep updated.
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				
				if (f.getName().endsWith(".xml")) {
					return true;
				}
				
				return false;
			}
			
			public String getDescription() {
				return "XML files (*.xml)";
			}
			
		});
		
		chooser.setDialogTitle(config.getString("common.filechooser.openInfoFile"));
		
		chooser.setSelectedFile(new File("sql_driver.xml"));
		
		return chooser;
	}
	

}
