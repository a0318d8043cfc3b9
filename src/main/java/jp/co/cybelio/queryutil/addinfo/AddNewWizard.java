/*
 * Builds and shows a five-page wizard dialog that fills one ConnectInfo and, on Finish, adds it to
 * the ConnectInfoRegistry given beforehand. show() resets the outcome and creates a fresh
 * ConnectInfo, then hands that same object to every page so each page edits it in place. The first
 * page also receives the names already in the registry for its duplicate check. Finish stores the
 * result of registry.add as the outcome, while Cancel clears the entered data. isComplete and
 * getConnectInfo report that outcome once the dialog has closed. When an AddNewInfoPage is set,
 * the inner adapter disables its start button while the dialog is open and re-enables it on close.
 */
package jp.co.cybelio.queryutil.addinfo;

import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

import jp.co.cybelio.queryutil.AddNewInfoPage;
import jp.co.cybelio.queryutil.ImageFileLoader;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

/**
 * 接続情報の新規登録ウィザードを表します。
 */
public class AddNewWizard {

	private static final QueryUtilConfiguration config =
		QueryUtilConfiguration.getInstance();

	private ConnectInfo connectInfo;
	private ConnectInfoRegistry registry;
	private boolean complete = false;
	private AddNewInfoPage addNewInfoPage;

	/**
	 * インスタンスを作成します。
	 */
	public AddNewWizard() {
		super();
		connectInfo = null;
	}

	/**
	 * 接続情報の登録に使用するConnectInfoRegistryを設定します。
	 * @param registry ConnectInfoRegistry
	 */
	public void setConnectInfoRegistry(ConnectInfoRegistry registry) {
		this.registry = registry;
	}

	/**
	 * 接続情報の登録を行うAddNewInfoPageを設定します。
	 * @param page AddNewInfoPage
	 */
	public void setAddNewInfoPage(AddNewInfoPage page) {
		addNewInfoPage = page;
	}

	/**
	 * 接続情報の新規登録ウィザードを表示します。<br>
	 * ウィンドウ内の処理が完了し<code>isComplete()</code>がtrueを返した時には、
	 * <code>getConnectInfo()</code>メソッドで登録済みの接続情報を取得できます。<br>
	 *
	 */
	public void show(Window owner) {

		complete = false;
		// A new object per call, so the ConnectInfo returned after an earlier run is not the one
		// the pages now edit.
		connectInfo = new ConnectInfo();

		WizardStyle.setStyle(2);
		final WizardDialog wizard;
		// Any owner that is neither a JFrame nor a JDialog, including null, gets an ownerless
		// dialog whose title is set separately.
		if (owner instanceof JFrame) {
			wizard = new WizardDialog((JFrame)owner, config.getString("addWizard.title"));
		} else if (owner instanceof JDialog) {
			wizard = new WizardDialog((JDialog)owner, config.getString("addWizard.title"));
		} else {
			wizard = new WizardDialog();
			wizard.setTitle(config.getString("addWizard.title"));
		}
		wizard.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		wizard.setDefaultGraphic(config.getImage(ImageFileLoader.WIZARD_IMAGE));
		wizard.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				wizard.dispose();
			}
		});

		// Checked at show time, so a page set after the dialog opens does not get its button
		// toggled for that dialog.
		if (addNewInfoPage != null) {
			wizard.addWindowListener(new AddNewWizardDialogAdapter());
		}

		PageList model = new PageList();
		AddNewWizard01 page01 = new AddNewWizard01(connectInfo);
		// The names are read once here, so entries added to the registry while the dialog is open
		// are not checked.
		page01.setNames4DupCheck(getInfoNames());
		AbstractWizardPage page02 = new AddNewWizard02(connectInfo);
		AbstractWizardPage page03 = new AddNewWizard03(connectInfo);
		AbstractWizardPage page04 = new AddNewWizard04(connectInfo);
		AddNewWizard06 page05 = new AddNewWizard06(connectInfo);
		model.append(page01);
		model.append(page02);
		model.append(page03);
		model.append(page04);
		model.append(page05);

		wizard.setFinishAction(new AbstractAction(config.getString("common.button.finish")) {
			public void actionPerformed(ActionEvent e) {
				// Runs only when the current page agrees to close; otherwise the dialog stays
				// open. registry must have been set by now, since it is dereferenced without a
				// check.
				if (wizard.closeCurrentPage()) {
					// A rejected add leaves complete false even though the dialog still closes.
					complete = registry.add(connectInfo);
					wizard.dispose();
				}
			}
		});

		wizard.setCancelAction(new AbstractAction(config.getString("common.button.cancel")) {
			public void actionPerformed(ActionEvent e) {
				if (wizard.closeCurrentPage()) {
					// Clears what the pages wrote, so getConnectInfo returns an emptied object
					// after a cancel.
					connectInfo.init();
					complete = false;
					wizard.dispose();
				}
			}
		});
		wizard.getCancelAction().putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
		wizard.getCancelAction().putValue(Action.SMALL_ICON, config.getImageIcon(ImageFileLoader.COMMON_CANCEL));

		wizard.setPageList(model);
		wizard.pack();

		// Buttons are looked up by name; a missing or non-button component fails the instanceof
		// test and is skipped.
		Component button = wizard.getButtonPanel().getButtonByName("CANCEL");
		if (button instanceof AbstractButton) {
			Utilities.adjustMnemonicPosition((AbstractButton)button);
		}
		button = wizard.getButtonPanel().getButtonByName("FINISH");
		if (button instanceof AbstractButton) {
			Utilities.adjustMnemonicPosition((AbstractButton)button);
		}
		//ダイアログの画面設定をする。
		String lafName = UIManager.getLookAndFeel().getClass().getName();
		String lafMetal = UIManager.getCrossPlatformLookAndFeelClassName();
		// Under the cross-platform look and feel the dialog is 640 by 400, under any other 560 by
		// 400.
		if (lafName.equals(lafMetal)) {
			wizard.setSize(new Dimension(640, 400));
		} else {
			wizard.setSize(new Dimension(560, 400));
		}
		wizard.setResizable(true);	//ウィザードの画面をリサイズ可能とする
		JideSwingUtilities.globalCenterWindow(wizard);

		wizard.setVisible(true);
	}

	/**
	 * Collects the registered names in iteration order, or an empty array when no registry has
	 * been set. The array is sized from size(), so it assumes the iterator yields exactly that
	 * many entries.
	 */
	private String[] getInfoNames() {
		if (registry == null) {
			return new String[0];
		}
		String[] ret = new String[registry.size()];
		int index = 0;
		Iterator it = registry.iterator();
		while(it.hasNext()) {
			ConnectInfo info = (ConnectInfo)it.next();
			ret[index++] = info.getName();
		}
		return ret;
	}

	/**
	 * ウィンドウが閉じられるまでの処理が完了したか否かを返します。
	 * @return 処理が完了した時はtrue
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * 新規登録された接続情報を返します。
	 * @return 新規登録された接続情報
	 */
	public ConnectInfo getConnectInfo() {
		return connectInfo;
	}

	/**
	 * <code>AddNewWizardDialogAdapter</code>は、
	 * <code>AddNewWizard</code>の実行状況を
	 * <code>AddNewInfoPage</code>へのボタンに反映させるための
	 * WindowAdapterです。
	 *
	 * @see AddNewWizard#setAddNewInfoPage(AddNewInfoPage)
	 */
	public class AddNewWizardDialogAdapter extends WindowAdapter {
		/**
		 * 実行している時は<code>AddNewInfoPage</code>へのボタンを無効にします。
		 * @param e WindowEvent
		 */
		public void windowOpened(WindowEvent e) {
			// Fires when the wizard window first opens, so the start button cannot launch a second
			// wizard meanwhile.
			if (addNewInfoPage != null) {
				addNewInfoPage.setStartButtonEnabled(false);
			}
		}

		/**
		 * 実行が完了した時は<code>AddNewInfoPage</code>へのボタンを有効にします。
		 * @param e WindowEvent
		 */
		public void windowClosed(WindowEvent e) {
			// Fires after dispose(), which the Finish, Cancel and window-closing paths all call.
			if (addNewInfoPage != null) {
				addNewInfoPage.setStartButtonEnabled(true);
			}
		}
	}
}
