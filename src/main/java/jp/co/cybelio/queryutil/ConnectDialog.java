/*
 * Shows a modal dialog that takes a connection info's driver class and URL, asks for a user name
 * and password, and on OK starts a worker thread that gets a JDBC driver and connection from the
 * shared connection manager and records database metadata in a Properties sheet. The worker writes
 * connection, inspectionSheet and credentials into the dialog's fields, then hands off to
 * postConnectProcess on the event dispatch thread. That method reports a failure, or on success
 * sets the affirmed result and keeps or closes the connection according to the mode. Callers set
 * the mode, editability and password saving before setVisible(true). Because the dialog is modal,
 * they read results only after it returns, through getters that yield null unless the result was
 * affirmed.
 */
package jp.co.cybelio.queryutil;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.dialog.StandardDialogPane;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.NullPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jp.co.cybelio.queryutil.editor.ConnectInfoEditorDialog;
import jp.co.cybelio.vrq.connect.ConnectionManager;
import jp.co.cybelio.vrq.connect.DriverLoadException;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

/*
 * 独自に作成したJDBC接続情報を使用して接続時に使用されるダイアログに関するクラスです.
 */
public class ConnectDialog extends StandardDialog {
	
    /*
     * JDBCドライバ検査のみ
     */
    public static final int MODE_INSPECTION_ONLY = 1;
    
    /*
     * JDBCドライバ検査＋JDBC接続の確立
     */
    public static final int MODE_GET_CONNECTION = 2;
    
    /*
     * JDBCドライバ検査＋JDBC接続確立＋接続の切断
     */
    public static final int MODE_GET_CONNECTINFO = 3;
    
    /**
     * These five names are the keys that inspect writes into the inspection sheet, which callers
     * read back through getInspectionSheet.
     */
    public static final String DB_NAME = "dbProductName";			// product name for db.
    public static final String DB_VERSION = "dbProductVersion";		// product version for db.
    public static final String DRIVER_NAME = "driverName";			// name for jdbc driver.
    public static final String DRIVER_VER = "driverVersion";		// version for jdbc driver.
    public static final String DB_URL = "url";						// url to jdbc driver use.
    
    /**
     * Both are process-wide singletons shared by every dialog instance; config supplies label text
     * and icons, and manager resolves drivers and connections.
     */
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
    private static final ConnectionManager manager = ConnectionManager.getInstance();
    
	/**
	 * The caller's object is changed in place: the worker stores the typed credentials here, and
	 * postConnectProcess clears them again unless the save box is ticked.
	 */
	private ConnectInfo connectInfo;						// 接続情報
	/**
	 * Both constructors pass null here, so in the code shown the name label and combo box are
	 * always hidden.
	 */
	private ConnectInfoRegistry registry;					// 接続情報ストア
	
	private DefaultComboBoxModel model;
	
	private JComboBox comboBox = new JComboBox();			// 接続情報タイトル
	private JTextField txtDriver = new JTextField();		// ドライバクラス名(読み取り専用)
	private JTextField txtUrl = new JTextField();			// URL(読み取り専用)
	private JTextField txtUser = new JTextField();			// ユーザ名(エディタのみ使用可)
	private JPasswordField txtPasswd = new JPasswordField();// パスワード(エディタのみ使用可)
	/**
	 * Built in createContentPanel, so it is null until the content panel exists;
	 * setEnabledSavePassword checks for that.
	 */
	private JCheckBox savePassword;			// ユーザ名とパスワードの保存有無
	private JButton okButton;								// OKボタン
	private JButton editButton;								// 編集ボタン(条件を満たす場合のみ)
	
	/**
	 * Created by createStatusBar, called from createButtonPanel, and shown and updated by the OK
	 * action and postConnectProcess.
	 */
	private ProgressStatusBarItem progress;			// 進捗状況表示ステータスバー
	private StatusBar statusBar;					// ステータスバー
	
	/**
	 * Non-null from the OK press until postConnectProcess finishes, which is what makes repeated
	 * OK presses do nothing while a connect is pending.
	 */
	private ConnectProcess proc = null;				// データベース接続処理実行スレッド
	/**
	 * Read and written only through the synchronized accessors, because the worker thread changes
	 * it while the event dispatch thread may start another worker.
	 */
	private boolean inProcess = false;				// 処理実行中ならばtrue
	
	/**
	 * Chooses what postConnectProcess does with a successful connection: close it, hand it to the
	 * caller, or close it and keep a copy of the connect info.
	 */
	private int mode = MODE_INSPECTION_ONLY;		// 動作モード
	private boolean connectInfoEditable;			// 編集機能提供可否
	private boolean enabledSavePassword = true;		// ユーザ名、パスワードの保存可否
	
	/**
	 * Written by the worker thread and read on the event dispatch thread after invokeLater; all
	 * three result fields are reset at each OK press.
	 */
	private Properties inspectionSheet;				// ドライバ検査結果格納
	private Connection connection;					// Connection
	private ConnectInfo connectedInfo;				// 接続時の接続情報
	
	/**
	 * 指定した親フレームを作成者とするダイアログを構築する
	 * 
	 * @param owner 親フレーム
	 * @param info 接続に使用する接続情報
	 * @throws HeadlessException
	 */
	public ConnectDialog(Frame owner, ConnectInfo info)
			throws HeadlessException {
		
		// The second argument makes the dialog modal, so setVisible(true) blocks the caller until
		// the dialog is hidden.
		super(owner, true);
		localInit(info, null, null);
	}

	/**
	 * 指定した親ダイアログを作成者とするダイアログを構築する
	 * 
	 * @param owner 親ダイアログ
	 * @param info 接続に使用する接続情報
	 * @throws HeadlessException
	 */
	public ConnectDialog(Dialog owner, ConnectInfo info)
			throws HeadlessException {
		
		super(owner, true);
		localInit(info, null, null);
	}
	
	/* (非 Javadoc)
	 * @see com.jidesoft.dialog.StandardDialog#createBannerPanel()
	 */
	public JComponent createBannerPanel() {
		// A thin 300x2 spacer is returned instead of a banner, which fixes the dialog's minimum
		// width without adding a title area.
		NullPanel panel = new NullPanel();
		Dimension d = new Dimension(300, 2);

		panel.setPreferredSize(d);
		panel.setMinimumSize(d);
		panel.setMaximumSize(d);

		return panel;
	}
	
	/* (非 Javadoc)
	 * @see com.jidesoft.dialog.StandardDialog#createStandardDialogPane()
	 */
	protected StandardDialogPane createStandardDialogPane() {
		// The stacked layout adds statusBar by field, so createButtonPanel, which creates it, must
		// already have run when this layout is performed.
		StandardDialogPane dialogPane = new DefaultStandardDialogPane() {
			protected void layoutComponents(Component bannerPanel, Component contentPanel,
					ButtonPanel buttonPanel) {
				setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS));
				add(bannerPanel);
				add(contentPanel);
				// "fix" keeps the buttons at their preferred height, while "flexible" lets the
				// status bar take any extra vertical space.
				add(buttonPanel, "fix");
				add(statusBar, "flexible");
			}
		};
		return dialogPane;
	}
	
	/* (非 Javadoc)
	 * @see com.jidesoft.dialog.StandardDialog#createContentPanel()
	 */
	public JComponent createContentPanel() {
		
		// Labels go in column 0 and fields in column 1, on rows 0 to 4; weightx 1.0 on the fields
		// makes only column 1 stretch, and the checkbox sits alone in column 1, row 5.
		NullPanel panel = new NullPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));
		
		GridBagConstraints c0 = new GridBagConstraints();
		c0.gridx = 0;
		c0.gridy = 0;
		c0.gridwidth = 1;
		c0.gridheight = 1;
		c0.insets = new Insets(0, 0, 5, 5);
		c0.anchor = GridBagConstraints.WEST;
		c0.fill = GridBagConstraints.NONE;
		JLabel labelName = new JLabel(config.getString("connectDialog.label.name"));
		panel.add(labelName, c0);
		
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 1;
		c1.gridy = 0;
		c1.gridwidth = 1;
		c1.gridheight = 1;
		c1.weightx = 1.0;
		c1.insets = new Insets(0, 0, 5, 0);
		c1.anchor = GridBagConstraints.WEST;
		c1.fill = GridBagConstraints.HORIZONTAL;
		panel.add(comboBox, c1);
		
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 1;
		c2.gridwidth = 1;
		c2.gridheight = 1;
		c2.insets = new Insets(0, 0, 5, 5);
		c2.anchor = GridBagConstraints.WEST;
		c2.fill = GridBagConstraints.NONE;
		JLabel labelDriver = new JLabel(config.getString("connectDialog.label.driverName"));
		panel.add(labelDriver, c2);
		
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 1;
		c3.gridy = 1;
		c3.gridwidth = 1;
		c3.gridheight = 1;
		c3.weightx = 1.0;
		c3.insets = new Insets(0, 0, 5, 0);
		c3.anchor = GridBagConstraints.WEST;
		c3.fill = GridBagConstraints.HORIZONTAL;
		// Driver and URL come only from the connect info, so they are shown read-only and skipped
		// by focus traversal.
		txtDriver.setEditable(false);
		txtDriver.setFocusable(false);
		panel.add(txtDriver, c3);
		
		GridBagConstraints c4 = new GridBagConstraints();
		c4.gridx = 0;
		c4.gridy = 2;
		c4.gridwidth = 1;
		c4.gridheight = 1;
		c4.insets = new Insets(0, 0, 5, 5);
		c4.anchor = GridBagConstraints.WEST;
		c4.fill = GridBagConstraints.NONE;
		JLabel labelUrl = new JLabel(config.getString("connectDialog.label.url"));
		panel.add(labelUrl, c4);
		
		GridBagConstraints c5 = new GridBagConstraints();
		c5.gridx = 1;
		c5.gridy = 2;
		c5.gridwidth = 1;
		c5.gridheight = 1;
		c5.weightx = 1.0;
		c5.insets = new Insets(0, 0, 5, 0);
		c5.anchor = GridBagConstraints.WEST;
		c5.fill = GridBagConstraints.HORIZONTAL;
		txtUrl.setEditable(false);
		txtUrl.setFocusable(false);
		panel.add(txtUrl, c5);
		
		GridBagConstraints c6 = new GridBagConstraints();
		c6.gridx = 0;
		c6.gridy = 3;
		c6.gridwidth = 1;
		c6.gridheight = 1;
		c6.insets = new Insets(0, 0, 5, 5);
		c6.anchor = GridBagConstraints.WEST;
		c6.fill = GridBagConstraints.NONE;
		JLabel labelUser = new JLabel(config.getString("connectDialog.label.userName"));
		panel.add(labelUser, c6);
		
		GridBagConstraints c7 = new GridBagConstraints();
		c7.gridx = 1;
		c7.gridy = 3;
		c7.gridwidth = 1;
		c7.gridheight = 1;
		c7.weightx = 1.0;
		c7.insets = new Insets(0, 0, 5, 0);
		c7.anchor = GridBagConstraints.WEST;
		c7.fill = GridBagConstraints.HORIZONTAL;
		panel.add(txtUser, c7);
		
		GridBagConstraints c8 = new GridBagConstraints();
		c8.gridx = 0;
		c8.gridy = 4;
		c8.gridwidth = 1;
		c8.gridheight = 1;
		c8.insets = new Insets(0, 0, 5, 5);
		c8.anchor = GridBagConstraints.WEST;
		c8.fill = GridBagConstraints.NONE;
		JLabel labelPasswd = new JLabel(config.getString("connectDialog.label.password"));
		panel.add(labelPasswd, c8);
		
		GridBagConstraints c9 = new GridBagConstraints();
		c9.gridx = 1;
		c9.gridy = 4;
		c9.gridwidth = 1;
		c9.gridheight = 1;
		c9.weightx = 1.0;
		c9.insets = new Insets(0, 0, 5, 0);
		c9.anchor = GridBagConstraints.WEST;
		c9.fill = GridBagConstraints.HORIZONTAL;
		panel.add(txtPasswd, c9);
		
		GridBagConstraints c10 = new GridBagConstraints();
		c10.gridx = 1;
		c10.gridy = 5;
		c10.gridwidth = 1;
		c10.gridheight = 1;
		c10.weightx = 1.0;
		c10.anchor = GridBagConstraints.WEST;
		c10.fill = GridBagConstraints.HORIZONTAL;
		savePassword = new JCheckBox();
		// Ticking the box copies the current field text into connectInfo straight away, and
		// unticking nulls both values, so the stored credentials follow the box even before OK is
		// pressed.
		savePassword.setAction(new AbstractAction(){
			
			public void actionPerformed(ActionEvent e) {
				if(connectInfo == null) return;
				
				if(savePassword.isSelected()) {
					connectInfo.setUserName(txtUser.getText());
					connectInfo.setPassword(new String(txtPasswd.getPassword()));
				} else {
					connectInfo.setUserName(null);
					connectInfo.setPassword(null);
				}
			}
		});
		savePassword.setText(config.getString("connectDialog.checkBox.savePasswd"));
		savePassword.setEnabled(enabledSavePassword);
		panel.add(savePassword, c10);
		
		// With no registry there are no names to choose from, so the name row is hidden but keeps
		// its grid cells.
		if(registry == null) {
			labelName.setVisible(false);
			comboBox.setVisible(false);
		}

		// Fields are filled only from non-null values. The box starts ticked when either stored
		// value exists; for example, a stored user with a null password ticks it.
		if(connectInfo != null) {
			txtUrl.setText(connectInfo.getUrl());
			txtDriver.setText(connectInfo.getClassName());
			
			String user = connectInfo.getUserName();
			String passwd = connectInfo.getPassword();
			
			if(user != null) txtUser.setText(user);
			if(passwd != null) txtPasswd.setText(passwd);
			
			if(user != null || passwd != null) savePassword.setSelected(true);
		}
		return panel;
	}
	
	/* (非 Javadoc)
	 * @see com.jidesoft.dialog.StandardDialog#createButtonPanel()
	 */
	public ButtonPanel createButtonPanel() {
		ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.RIGHT);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonPanel.setMinButtonWidth(30);
		buttonPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);

		okButton = new JButton();
		okButton.setName("OK");
		buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
		okButton.setAction(new AbstractAction(config.getString("common.button.connect_O")){

			public void actionPerformed(ActionEvent e) {
				// A pending worker is still running, so this press is ignored.
				if(proc != null) return;
				
				// Clearing the results first means a failed attempt cannot leave values from an
				// earlier successful one.
				inspectionSheet = null;
				connection = null;
				connectedInfo = null;
				
				progress.setIndeterminate(true);
				progress.showProgress();
				
				proc = new ConnectProcess();
				
				// The fields are read here on the event dispatch thread and handed to the worker,
				// which never touches the Swing components.
				proc.user = txtUser.getText();
				proc.passwd = new String(txtPasswd.getPassword());
				
				proc.start();
				// Turned back on by postConnectProcess when the dialog is still visible.
				okButton.setEnabled(false);
			}
		});
		okButton.setMnemonic('O');
		Utilities.adjustMnemonicPosition(okButton);
		
		editButton = new JButton();
		editButton.setName("EDIT");
		buttonPanel.addButton(editButton, ButtonPanel.OTHER_BUTTON);
		editButton.setAction(new AbstractAction(config.getString("common.button.edit")){

			public void actionPerformed(ActionEvent e) {
				ConnectInfoEditorDialog.showInfoEditor(ConnectDialog.this, connectInfo);
			}
		});
		editButton.setMnemonic('E');
		Utilities.adjustMnemonicPosition(editButton);
		// Hidden at first; postConnectProcess shows it after a failed attempt, but only when
		// connectInfoEditable is set.
		editButton.setVisible(false);
		
		JButton cancelButton = new JButton();
		cancelButton.setName("CANCEL");
		buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
		cancelButton.setAction(new AbstractAction(config.getString("common.button.cancel")){

			public void actionPerformed(ActionEvent e) {
				// If a worker is still running, postConnectProcess later sees the dialog hidden
				// and closes whatever connection it obtained.
				setDialogResult(RESULT_CANCELLED);
				setVisible(false);
				dispose();
			}
		});
		cancelButton.setIcon(config.getImageIcon(ImageFileLoader.COMMON_CANCEL));
		cancelButton.setMnemonic('C');
		Utilities.adjustMnemonicPosition(cancelButton);
		
		setDefaultCancelAction(cancelButton.getAction());
		setDefaultAction(okButton.getAction());
		
		// JIDE order codes: affirmative, other, cancel, then help, so OK sits left of Edit and
		// Cancel.
		buttonPanel.setButtonOrder("AOCH");
		
		getRootPane().setDefaultButton(okButton);
		createStatusBar();
		
		return buttonPanel;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		// Any value other than the two higher modes falls back to inspection only; for example
		// setMode(0) or setMode(7) stores MODE_INSPECTION_ONLY.
		if(mode == MODE_GET_CONNECTINFO) {
			this.mode = MODE_GET_CONNECTINFO;
		} else if(mode == MODE_GET_CONNECTION) {
			this.mode = MODE_GET_CONNECTION;
		} else {
			this.mode = MODE_INSPECTION_ONLY;
		}
	}

	public boolean isConnectInfoEditable() {
		return connectInfoEditable;
	}

	public void setConnectInfoEditable(boolean edit) {
		this.connectInfoEditable = edit;
	}

	/**
	 * ユーザ名、パスワードの保存可否を設定する.
	 * 
	 * @param enabled
	 */
	public void setEnabledSavePassword(boolean enabled) {
		this.enabledSavePassword = enabled;
		// Safe to call before or after the content panel is built; before that, the flag alone is
		// applied when the checkbox is created.
		if(savePassword != null) savePassword.setEnabled(enabled);
	}
	
	/**
	 * 接続時の接続情報を取得する.
	 * 
	 * @return 接続時の接続情報
	 */
	public ConnectInfo getConnectedInfo() {
		// Set only by a successful MODE_GET_CONNECTINFO run, as a clone taken while connectInfo
		// still held the typed credentials; it is null in the other modes.
		return connectedInfo;
	}

	/**
	 * Connectionを取得する.
	 * 
	 * @return Connection
	 */
	public Connection getConnection() {
		// キャンセルされた場合は返さない
		return (getDialogResult() == RESULT_AFFIRMED) ? connection : null;
	}
	
	/**
	 * ドライバ検査の結果が格納されたPropertiesを取得する.
	 * 
	 * @return ドライバ検査結果
	 */
	public Properties getInspectionSheet() {
		// キャンセルされた場合は返さない
		return (getDialogResult() == RESULT_AFFIRMED) ? inspectionSheet : null;
	}

	/**
	 * データベース接続情報の再セットを行う.
	 * 
	 * @param info データベース接続情報
	 */
	public void updateConnectInfo(ConnectInfo info) {
		// Has no effect outside MODE_GET_CONNECTINFO. A null info here fails on the next line, so
		// callers must pass a real object.
		if(this.mode != MODE_GET_CONNECTINFO) return;
		this.connectInfo = info;
		
		txtUrl.setText(connectInfo.getUrl());
		txtDriver.setText(connectInfo.getClassName());
		
		String user = connectInfo.getUserName();
		String passwd = connectInfo.getPassword();
		
		// Null values leave whatever text the fields already hold, and the box is only ever ticked
		// here, never unticked.
		if(user != null) txtUser.setText(user);
		if(passwd != null) txtPasswd.setText(passwd);
		
		if(enabledSavePassword && (user != null || passwd != null)) savePassword.setSelected(true);
	}
	
	/*
	 * 処理実行中の場合はtrueを返す.
	 */
	private synchronized boolean isInProcess() {
		// Guards the worker's own check in run, which works alongside the proc check in the OK
		// action.
		return inProcess;
	}
	
	/*
	 * 呼び出し元のスレッドの処理が終了（もしくはエラーが発生した）ことを
	 * 伝える.
	 */
	private synchronized void setInProcess(boolean inProcess) {
		this.inProcess = inProcess;
	}
	
	/*
	 * 非同期処理が終了した際に実行する.
	 * ダイアログが非表示状態だった場合などはこの中で処理しても
	 * 意味が無いので、すぐに処理を終了する.
	 */
	private void postConnectProcess() {
		// A hidden dialog means it was cancelled or closed while the worker ran, so any connection
		// is closed and the result is forced to cancelled.
		if(! isVisible()) {
			setDialogResult(RESULT_CANCELLED);
			closeConnection();
			connection = null;
			inspectionSheet = null;
			proc = null;
			if(! savePassword.isSelected()) {
				this.connectInfo.setUserName(null);
				this.connectInfo.setPassword(null);
			}
			return;
		}
		
		okButton.setEnabled(true);
		progress.setIndeterminate(false);
		// A worker exception takes priority; even so, a connection that was obtained is closed,
		// since the attempt counts as failed.
		if(proc.exception != null) {
			progress.setStatus("Failed.");
			ExceptionDialog exDialog = new ExceptionDialog(this, proc.exception);
			exDialog.pack();
			JideSwingUtilities.globalCenterWindow(exDialog);
			exDialog.setVisible(true);
			proc = null;
			if(! savePassword.isSelected()) {
				this.connectInfo.setUserName(null);
				this.connectInfo.setPassword(null);
			}
			
			if(connection != null) closeConnection();
			if(connectInfoEditable) editButton.setVisible(true);
			return;
		}
		
		// No exception and no connection can happen when the manager returns null, so this is
		// reported as a generic connection error.
		if(connection == null) {
			progress.setStatus("Failed.");
			Throwable t = new Exception(config.getString("message.error.getConnection"));
			ExceptionDialog exDialog = new ExceptionDialog(this, t);
			exDialog.pack();
			JideSwingUtilities.globalCenterWindow(exDialog);
			exDialog.setVisible(true);
			proc = null;
			if(! savePassword.isSelected()) {
				this.connectInfo.setUserName(null);
				this.connectInfo.setPassword(null);
			}
			if(connectInfoEditable) editButton.setVisible(true);
			return;
		}
		
		proc = null;				// 次回処理に備えて
		progress.setStatus("Success.");
		// This is the only place the result becomes affirmed, which is what lets getConnection and
		// getInspectionSheet return non-null values.
		setDialogResult(RESULT_AFFIRMED);
		
		if(mode == MODE_GET_CONNECTINFO) {
			closeConnection();
			connection = null;
			try {
				// The clone is taken before the credentials may be cleared below, so the returned
				// copy keeps the user and password that worked.
				connectedInfo = (ConnectInfo)connectInfo.clone();
				if(! savePassword.isSelected()) {
					this.connectInfo.setUserName(null);
					this.connectInfo.setPassword(null);
				}
			} catch (CloneNotSupportedException cnse) {
				// clone()が使用できない場合はあり得ないので
				connectedInfo = null;
			}
		} else if(mode == MODE_GET_CONNECTION) {
			// Here the connection stays open and passes to the caller through getConnection, who
			// then owns closing it.
			connectedInfo = null;
			if(! savePassword.isSelected()) {
				this.connectInfo.setUserName(null);
				this.connectInfo.setPassword(null);
			}
		} else {
			// Inspection only: the metadata sheet is the result, so the connection is closed at
			// once.
			closeConnection();
			connectedInfo = null;
			connection = null;
			if(! savePassword.isSelected()) {
				this.connectInfo.setUserName(null);
				this.connectInfo.setPassword(null);
			}
		}
		
		setVisible(false);
		if(connectInfoEditable) editButton.setVisible(false);
		dispose();
	}
	
	private void closeConnection() {
		// Close errors are printed and ignored; callers null the field themselves after calling
		// this.
		if(connection == null) return;
		
		try {
			if(! connection.isClosed()) // ConnectionがClose状態ならばするな、のはずだが、一応
				connection.close();
		} catch (SQLException sqle) {
			// この例外は無視しちゃう.
			sqle.printStackTrace();
		}
	}
	
	protected void createStatusBar() {
		statusBar = new StatusBar();
		progress = new ProgressStatusBarItem();
		statusBar.add(progress, "flexible");
	}
	
	private void localInit(ConnectInfo info, ConnectInfoRegistry reg, String infoName) {
		getContentPane().setLayout(new BorderLayout());
		
		inspectionSheet = null;
		connection = null;
		connectedInfo = null;
		
		registry = reg;
		connectInfo = info;
		connectInfoEditable = false;
		
		// The title is the connect info's name when one is given, otherwise a configured default.
		String title = "";
		if(info != null) {
			title = info.getName();
		} else {
			title = config.getString("connectDialog.title");
		}
		setTitle(title);
		
		// The combo model is filled with the registry's names in iteration order, sized to the
		// registry's count.
		if(registry != null) {
			String[] data = new String[registry.size()];
			Iterator it = registry.iterator();
			ConnectInfo ci;
			int index = 0;
			while(it.hasNext()) {
				ci = (ConnectInfo)it.next();
				data[index ++] = ci.getName();
			}
			
			model = new DefaultComboBoxModel(data);
		} else {
			model = new DefaultComboBoxModel();
		}
		comboBox.setModel(model);
		comboBox.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent ex) {
			}
		});
		// Picks the named entry; a name not in the model leaves the selection as the model's
		// default.
		if(infoName != null) {
			comboBox.setSelectedItem(infoName);
		}
	}
	
	/*
	 * 指定した接続情報そのままに接続(JDBCドライバ検査)ダイアログを表示する
	 * 関数です.
	 * 
	 * @param rootWindow 親ウィンドウ
	 * @param info 接続情報
	 * @param savePasswd ユーザ名、パスワードの保存可否
	 * @return ユーザ指定されたドライバ検査結果
	 */
	public static Properties showInspectionDialog(Window rootWindow, ConnectInfo info, boolean savePasswd) {
		Properties ret = null;
		// A null owner, or one that is neither a Frame nor a Dialog, returns null without showing
		// anything.
		if(rootWindow == null) return ret;
		
		ConnectDialog connDialog = null;
		if(rootWindow instanceof Frame) {
			connDialog = new ConnectDialog((Frame)rootWindow, info);
			rootWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		} else if( rootWindow instanceof Dialog ) {
			connDialog = new ConnectDialog((Dialog)rootWindow, info);
			rootWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		} else {
			rootWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return ret;
		}
		
		// These settings must come before setVisible, because the modal call blocks until the
		// dialog closes.
		connDialog.setMode(MODE_INSPECTION_ONLY);
		connDialog.setSize(new Dimension(360, 250));
		connDialog.setResizable(false);
		
		// ユーザ編集不可はここに書く
		connDialog.setConnectInfoEditable(false);
		connDialog.setEnabledSavePassword(savePasswd);
		
		connDialog.validate();
		JideSwingUtilities.globalCenterWindow(connDialog);
		connDialog.setVisible(true);
		
		// Null whenever the user cancelled or the attempt failed, because the getter checks for
		// the affirmed result.
		ret = connDialog.getInspectionSheet();
		
		if(ret == null) {
			rootWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return null;
		}
		rootWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		return ret;
	}
	
	/*
	 * このダイアログでデータ要求等の処理を行うスレッド
	 */
	private class ConnectProcess extends Thread {
		
		/**
		 * Set by the OK action before start; exception stays null unless the connect steps fail.
		 */
		String user = null;
		String passwd = null;
		Throwable exception;
		
		public ConnectProcess() {		
		}
		
		public void run() {
			// 押下された時点でもチェックするが、ここでも確認
			if(isInProcess()) return;
			setInProcess(true);
			
			Driver driver = null;
			connection = null;
			
			try {
				// When no driver is cached, rebuild is tried first and register only if rebuild
				// reports false, then the lookup is repeated.
				driver = manager.getDriver(connectInfo);
				if(driver == null) {
					if(! manager.rebuild(connectInfo)) {
						manager.register(connectInfo);
					}
					driver = manager.getDriver(connectInfo);
				}
				connection = manager.getConnection(connectInfo, driver, user, passwd);
			} catch (SQLException sqle) {
				exception = sqle;
			} catch (DriverLoadException dle) {
				exception = dle;
			} catch (Exception ex) {
				try {
					connection = manager.getConnectionTemporarily(connectInfo, user, passwd);
				} catch (SQLException sqle2) {
					exception = sqle2;
				} catch (Exception ex2) {
					// このダイアログ内で捕捉し得る例外は上記に該当するSQLExceptionの
					// みのはずなので、捕捉されるとは思えない
					exception = ex2;
				}
			}
			
			// 検査を行う
			inspect(driver);
			
			// Credentials are always stored here; postConnectProcess removes them again unless
			// saving is ticked.
			connectInfo.setUserName(user);
			connectInfo.setPassword(passwd);
			
			if(inspectionSheet != null) {
				// The sheet carries the credentials alongside the metadata keys, for the caller's
				// use.
				inspectionSheet.setProperty("user", user);
				inspectionSheet.setProperty("password", passwd);
			}
			
			// Cleared before the handoff, so a new run can start once postConnectProcess has reset
			// proc.
			setInProcess(false);
			
			// ここからUI関連のあれこれをイベントディスパッチスレッドに行う
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					postConnectProcess();
				}
			});
		}
		
		/*
		 * DB_NAME、DB_VERSION、DRIVER_NAME、DRIVER_VER、DB_URLを設定します。
		 */
		private void inspect(Driver driver) {
			if(connection == null) return;
			
			// A metadata error stops at the failing step, so the sheet keeps only the keys set
			// before it, yet is still stored.
			Properties props = new Properties();
			DatabaseMetaData dbMeta;
			String value;
			try {
				dbMeta = connection.getMetaData();
				value = dbMeta.getDatabaseProductName();
				// Product name and version are trimmed; driver name, driver version and URL are
				// stored as returned.
				value = value.trim();
				props.put(DB_NAME, value);
				
				value = dbMeta.getDatabaseProductVersion();
				value = value.trim();
				props.put(DB_VERSION, value);
				
				value = dbMeta.getDriverName();
				props.put(DRIVER_NAME, value);
				
				value = dbMeta.getDriverVersion();
				props.put(DRIVER_VER, value);
				
				value = dbMeta.getURL();
				props.put(DB_URL, value);
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			
			inspectionSheet = props;
		}
	}
}
