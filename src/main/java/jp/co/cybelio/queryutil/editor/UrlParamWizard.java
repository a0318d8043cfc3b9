/*
 * Runs a two-page JIDE wizard for editing a connection URL and its parameters. It works on a clone
 * of the given ConnectInfo, or on a new ConnectInfo if cloning throws. Both pages share one
 * DatabaseURL: the first page fills it when Next is pressed, and the second receives the same
 * instance. show() builds the dialog, makes it visible, and then records the dialog result.
 * Callers read the outcome through getWizardResult, getVrqUrl and getParameters.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.UIManager;

import jp.co.cybelio.queryutil.ImageFileLoader;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * URLのパラメータを編集するためのクラスです。
 *<p>
 * URLとパラメータを設定するウィザードのページを表示します。<br>
 * 設定された内容は任意のコネクションインスタンスへ適用できます。
 */
public class UrlParamWizard {
	/** システム設定の読み込み用オブジェクト */
	protected static final QueryUtilConfiguration config =
									QueryUtilConfiguration.getInstance();

	/** 入力データ受け渡し用コネクション情報 */
	private ConnectInfo connectInfo;
	/** 入力データ受け渡し用DatabaseURL */
	private DatabaseURL dbUrl;
	/** ウィザード画面の結果 */
	private int wizardResult = -1;

	/**
	 * URLパラメータを設定するウィザードのコンストラクタです。
	 *<p>
	 * 編集するコネクション情報を引数に指定します。
	 * @param info	編集するコネクション情報
	 */
	public UrlParamWizard(final ConnectInfo info) {
		// コネクション情報を複製（失敗時は新規作成）
		try {
			// The clone is what the wizard edits and what getConnectInfo returns; if info is null,
			// the NullPointerException is caught here and an empty ConnectInfo is used.
			this.connectInfo = (ConnectInfo) info.clone();
		} catch (final Exception ex) {
			ex.printStackTrace();
			this.connectInfo = new ConnectInfo();
		}
		// DatabaseURLを作成
		this.dbUrl = new DatabaseURL();
	}

	/**
	 * ウィザード画面を開きます。
	 * @param	owner	オーナーとなるダイアログウィンドウ
	 */
	public void show(final JDialog owner) {
		// ウィザードスタイルを設定
		WizardStyle.setStyle(2);
		// 結果フラグを初期化
		this.wizardResult = -1;
		// wizardのダイアログ化
		final WizardDialog wizard
									= new WizardDialog(owner,
													   config.getString(
													   		"urlParameterWizard"
										   					+ ".title"));
		// Disposed both by the close operation and by the listener below, so closing the window
		// ends the dialog either way.
		wizard.setDefaultCloseOperation(WizardDialog.DISPOSE_ON_CLOSE);
		wizard.setDefaultGraphic(config.getImage(ImageFileLoader.WIZARD_IMAGE));
		wizard.addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e) {
				super.windowClosing(e);
				wizard.dispose();
			}
		});

		// WizardPageの生成
		final PageList model = new PageList();
		// The first page gets the connection copy and the shared DatabaseURL; on Next it fills
		// that DatabaseURL from the URL text and the copy's parameters.
		final UrlParamWizard01 wizard1
									= new UrlParamWizard01(
											 			this.connectInfo,
														this.dbUrl);
		// Receives the same DatabaseURL instance that page one fills.
		final UrlParamWizard02 wizard2
									= new UrlParamWizard02(
															this.dbUrl);
		// PageListへの登録
		model.append(wizard1);
		model.append(wizard2);

		wizard.setFinishAction(
				new AbstractAction(
					config.getString(
							"common.button.finish")) {
					public void actionPerformed(final ActionEvent e) {
						// If the current page refuses to close, the dialog stays open and no
						// result is set; otherwise the result becomes RESULT_AFFIRMED and the
						// dialog is disposed.
						if (wizard.closeCurrentPage()) {
							// 終了ボタンが押されたときの処理
							wizard.setDialogResult(WizardDialog
																.RESULT_AFFIRMED);
							wizard.dispose();
						}
					}
				});

		wizard.setCancelAction(new AbstractAction(
					config.getString(
							"common.button.cancel")) {
					// Cancel goes through the same closeCurrentPage check as Finish, but records
					// RESULT_CANCELLED.
					public void actionPerformed(final ActionEvent e) {
						if (wizard.closeCurrentPage()) {
							// キャンセルボタンが押されたときの処理
							wizard.setDialogResult(WizardDialog
																.RESULT_CANCELLED);
							wizard.dispose();
						}
					}
				});
		// Alt+C selects Cancel; the icon comes from the configuration's image table.
		wizard.getCancelAction().putValue(Action.MNEMONIC_KEY,
				new Integer(KeyEvent.VK_C));
		wizard.getCancelAction().putValue(Action.SMALL_ICON,
				config.getImageIcon(
						19));

		// モデルをセットし、ニーモニックの位置を補正
		wizard.setPageList(model);
		wizard.pack();

		// The CANCEL and FINISH buttons are looked up by name after the page list is set and the
		// dialog is packed; a lookup that is not an AbstractButton, including null, is skipped.
		Component c = wizard.getButtonPanel().getButtonByName(
				"CANCEL");
		if (c instanceof AbstractButton) {
			Utilities.adjustMnemonicPosition((AbstractButton) c);
		}
		c = wizard.getButtonPanel().getButtonByName(
				"FINISH");
		if (c instanceof AbstractButton) {
			Utilities.adjustMnemonicPosition((AbstractButton) c);
		}

		// ダイアログサイズを変える
		final String lafName =
				UIManager.getLookAndFeel().getClass().getName();
		// LAFがメタルのときは640x360のサイズで表示
		final String lafMetal =
				UIManager.getCrossPlatformLookAndFeelClassName();

		// With the cross-platform Metal look and feel the window is 640×360, otherwise 560×360;
		// either size replaces the one pack() computed.
		if (lafName.equals(lafMetal)) {
			wizard.setSize(new Dimension(640, 360));
		} else {
			wizard.setSize(new Dimension(560, 360));
		}
		wizard.setResizable(true);
		// 中央に表示
		JideSwingUtilities.globalCenterWindow(wizard);
		// show
		wizard.setVisible(true);
		// 結果をセットする
		this.wizardResult = wizard.getDialogResult();
	}

	/**
	 * ウィザードのダイアログ結果が返却されます。
	 *
	 * @return ダイアログの結果（<br>
	 *  WizardDialog.RESULT_AFFIRMED:終了ボタンを押下<br>
	 *  WizardDialog.RESULT_CANCELLED:CANCELボタンを押下）
	 */
	public int getWizardResult() {
		// -1 before show() is called, and reset to -1 at the start of each show().
		return this.wizardResult;
	}

	/**
	 * 設定されたコネクション情報が返却されます。
	 * @return 設定されたコネクション情報
	 */
	public ConnectInfo getConnectInfo() {
		// Returns the copy made in the constructor; the caller's own ConnectInfo object is not the
		// one handed to the pages.
		return this.connectInfo;
	}

	/**
	 * 設定されたURLが返却されます。
	 * @return 接続URL
	 */
	public String getVrqUrl() {
		// Gives back whatever the DatabaseURL holds after the pages have run; page one fills it
		// only if Next was pressed.
		return this.dbUrl.getVrqUrl();
	}

	/**
	 * パラメータとその値を含む二次配列を返します。
	 *
	 * @return パラメータとその値
	 */
	public String[][] getParameters() {
		// Comes straight from the shared DatabaseURL; page one initialises its pairs from the
		// connection's "name=value" parameters.
		return this.dbUrl.getParameters();
	}

}
