/*
 * Gives a JIDE combo box whose popup is a small menu of two hyperlink-style buttons for changing
 * or clearing URL parameters, with no item list. Clicking a button stores the Integer 11 or 12 as
 * the selected item, so code watching the selection can react to the choice. The constructor flag
 * picks between two popup layouts: a plain two-row grid, or a grid-bag panel with a spacer and a
 * close button. Before the popup shows, the owning dialog's connection info decides whether the
 * clear button can be pressed. The changeButton and clearButton fields are set only by the panel
 * builders, so popupMenuWillBecomeVisible depends on a panel having been built.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.swing.JideButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * URLパラメータの編集メニューを表示するためのコンボボックスです。
 */
public class ShowUrlParamMenuComboBox extends AbstractComboBox {
	/** メニューの種類「変更」 */
	protected static final int MENU_ITEM_CHANGE = 11;
	/** メニューの種類「解除」 */
	protected static final int MENU_ITEM_CLEAR = 12;

	/** システム設定の読み込み用オブジェクト */
	protected static final QueryUtilConfiguration config =
			QueryUtilConfiguration.getInstance();

	/** コネクション情報編集ダイアログの格納用変数 */
	private ConnectInfoEditorDialog dialog;
	/** メニューパネルのボタン（変更） */
	private JideButton changeButton;
	/** メニューパネルのボタン（解除） */
	private JideButton clearButton;
	/** 選択状態のコンポーネント */
	private EditorComponent editorComp =
			new ShowUrlParamMenuEditorComponent(int.class);
	/** メニュー用ポップアップ形式フラグ（true:createPopupPanel1/false:createPopupPanel2） */
	private boolean usePopup;

	/**
	 * コンストラクタです。
	 * <p>
	 * ポップアップ形式フラグにはfalseを渡します。
	 *
	 * @param dialog	ConnectInfoEditorDialogクラスのインスタンス
	 */
	public ShowUrlParamMenuComboBox(ConnectInfoEditorDialog dialog) {
		// Passes false, so createPopupComponent uses createPopupPanel2, the grid-bag layout that
		// has a close button.
		this(dialog, false);
	}

	/**
	 * コンストラクタです。
	 * <p>
	 * メニュー用ポップアップのタイプを選択できます。
	 *
	 * @param dialog	ConnectInfoEditorDialogクラスのインスタンス
	 * @param popup		メニュー用ポップアップ形式フラグ
	 * 							（true:createPopupPanel1/false:createPopupPanel2）
	 */
	public ShowUrlParamMenuComboBox(ConnectInfoEditorDialog dialog,
											boolean popup) {
		// The base class gets 0 when popup is true and 1 when it is false.
		super((popup ?
					0 :
					1));
		// createPopupComponent reads this flag to choose the layout, so it is stored before
		// initComponent() runs.
		this.usePopup = popup;
		setEditable(false);
		// Stored before initComponent(); popupMenuWillBecomeVisible later reads the connection
		// info through it, and a null dialog skips that check.
		this.dialog = dialog;
		initComponent();
	}

	/**
	 * 選択状態のコンポーネントを返します。
	 * @return	選択状態のコンポーネント
	 */
	public EditorComponent createEditorComponent() {
		// Returns the single editor created when the field was initialised, not a new component on
		// each call.
		return editorComp;
	}

	/**
	 * ユーザが選択しプルダウンに表示されたときのコンポーネントです。
	 *
	 * @return プルダウンに表示されたコンポーネント
	 */
	public PopupPanel createPopupComponent() {
		// If true, a two-row GridLayout panel is built. If false, a GridBagLayout panel is built
		// with a spacer and a close button.
		if (usePopup) {
			return createPopupPanel1();
		} else {
			return createPopupPanel2();
		}
	}

	/**
	 * ポップアップとしてメニューを表示します。（ポップアップ形式フラグがtrueの場合）
	 *
	 * @return メニューパネル
	 */
	public PopupPanel createPopupPanel1() {
		// Two rows and one column, one row per button; the empty border adds 1 pixel at the top
		// and bottom and 5 pixels on the left.
		PopupPanel panel = new PopupPanel(new GridLayout(2, 1));
		panel.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 0));

		// The label comes from the configuration key
		// connectUtil.editor.callEditorDialog.editUrlParams; clicking selects the Integer
		// MENU_ITEM_CHANGE (11).
		AbstractAction changeAction = new AbstractAction(
								config.getString("connectUtil.editor"
												+ ".callEditorDialog"
												+ ".editUrlParams")) {
			// Besides setting the selection, this turns rollover off on the button held in the
			// changeButton field, so that button does not keep its highlighted look.
			public void actionPerformed(final ActionEvent actionEvent) {
				// 選択状態を変更
				setSelectedItem(new Integer(MENU_ITEM_CHANGE));
				// rolloverの表示を解除
				changeButton.getModel().setRollover(false);
			}
		};
		// Each call to a panel builder overwrites this field, so it always points to the button of
		// the most recently built panel.
		changeButton = new JideButton(changeAction);
		changeButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
		changeButton.setHorizontalAlignment(JButton.LEADING);
		panel.add(changeButton);

		AbstractAction clearAction = new AbstractAction(
								config.getString("connectUtil.editor"
												+ ".callEditorDialog"
												+ ".clearUrlParams")) {
			public void actionPerformed(final ActionEvent actionEvent) {
				// 選択状態を変更
				setSelectedItem(new Integer(MENU_ITEM_CLEAR));
				// rolloverの表示を解除
				clearButton.getModel().setRollover(false);
			}
		};
		// popupMenuWillBecomeVisible enables or disables the button this field holds; a panel
		// built later replaces it.
		clearButton = new JideButton(clearAction);
		clearButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
		clearButton.setHorizontalAlignment(JButton.LEADING);
		panel.add(clearButton);
		return panel;
	}

	/**
	 * ポップアップとしてメニューを表示します。（ポップアップ形式フラグがfalseの場合）
	 *
	 * @return メニューパネル
	 */
	public PopupPanel createPopupPanel2() {
		// Declared final so that the close action's anonymous class can use it to find the
		// enclosing window.
		final PopupPanel panel = new PopupPanel(new GridBagLayout());
		panel.setNeedButtons(false);

		// 配置するコンポーネント（変更用ボタン）を設定します。
		GridBagConstraints changeConstraints =
				new GridBagConstraints(
						0,									// gridx
						0,									// gridy
						1,									// gridwidth
						1,									// gridheight
						1,									// weightx
						0,									// weighty
						GridBagConstraints.NORTH,			// anchor
						GridBagConstraints.HORIZONTAL,		// fill
						new Insets(5, 5, 0, 5),				// insets
						0,									// ipadx
						0);									// ipady

		// 変更用ボタンの設定
		AbstractAction changeAction = new AbstractAction(
								config.getString("connectUtil.editor"
												+ ".callEditorDialog"
												+ ".editUrlParams")) {
			public void actionPerformed(final ActionEvent actionEvent) {
				// 選択状態を変更
				setSelectedItem(new Integer(MENU_ITEM_CHANGE));
				// rolloverの表示を解除
				changeButton.getModel().setRollover(false);
			}
		};
		// Replaces any changeButton made earlier; the action's rollover reset works on whichever
		// button the field holds when the action runs.
		changeButton = new JideButton(changeAction);
		changeButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
		changeButton.setHorizontalAlignment(JButton.LEADING);
		// 配置の設定
		panel.add(changeButton, changeConstraints);

		// 配置するコンポーネント（解除用ボタン）を設定します。
		GridBagConstraints clearConstraints =
				new GridBagConstraints(
						0,									// gridx
						1,									// gridy
						1,									// gridwidth
						1,									// gridheight
						1,									// weightx
						0,									// weighty
						GridBagConstraints.NORTH,			// anchor
						GridBagConstraints.HORIZONTAL,		// fill
						new Insets(5, 5, 0, 5),				// insets
						0,									// ipadx
						0);									// ipady

		// 解除用ボタンの設定
		AbstractAction clearAction = new AbstractAction(
								config.getString("connectUtil.editor"
												+ ".callEditorDialog"
												+ ".clearUrlParams")) {
			public void actionPerformed(final ActionEvent actionEvent) {
				// 選択状態を変更
				setSelectedItem(new Integer(MENU_ITEM_CLEAR));
				// rolloverの表示を解除
				clearButton.getModel().setRollover(false);
			}
		};
		// Same as the change button, except a click selects the Integer MENU_ITEM_CLEAR (12).
		clearButton = new JideButton(clearAction);
		clearButton.setButtonStyle(JideButton.HYPERLINK_STYLE);
		clearButton.setHorizontalAlignment(JButton.LEADING);
		// 配置の設定
		panel.add(clearButton, clearConstraints);

		// 配置するコンポーネント（スペース）を設定します。
		GridBagConstraints spacerConstraints =
				new GridBagConstraints(
						0,									// gridx
						2,									// gridy
						1,									// gridwidth
						1,									// gridheight
						1,									// weightx
						0,									// weighty
						GridBagConstraints.WEST,			// anchor
						GridBagConstraints.HORIZONTAL,		// fill
						new Insets(10, 5, 0, 5),			// insets
						0,									// ipadx
						0);									// ipady

		// スペースの設定
		JPanel spacer = new JPanel();
		// Transparent, so only the space it takes up shows.
		spacer.setOpaque(false);
		// In row 2 this 180×2 panel gives the column a preferred width of at least 180 pixels. The
		// two buttons, with weightx 1 and HORIZONTAL fill, stretch to that width, and the 10-pixel
		// top inset separates them from the close button below.
		spacer.setPreferredSize(new Dimension(180, 2));

		// 配置の設定
		panel.add(spacer, spacerConstraints);

		// 配置するコンポーネント（閉じるボタン）を設定します。
		GridBagConstraints closeConstraints =
				new GridBagConstraints(
						0,									// gridx
						3,									// gridy
						1,									// gridwidth
						1,									// gridheight
						0,									// weightx
						0,									// weighty
						GridBagConstraints.SOUTHEAST,		// anchor
						GridBagConstraints.NONE,			// fill
						new Insets(5, 5, 5, 5),				// insets
						0,									// ipadx
						0);									// ipady

		// 閉じるボタンの設定
		JButton closeButton = new JButton(
								new AbstractAction(
										config.getString("common"
														+ ".button.close")) {
			// Disposes the whole window that holds the panel, found through the component
			// hierarchy, instead of only changing the combo's selection.
			public void actionPerformed(ActionEvent e) {
				Window parent = SwingUtilities.getWindowAncestor(
												panel);
				parent.dispose();
			}
		});
		// Alt+C triggers the close action; the label text comes from the configuration key
		// common.button.close.
		closeButton.setMnemonic(KeyEvent.VK_C);
		Utilities.adjustMnemonicPosition(closeButton);
		// 配置の設定
		panel.add(closeButton, closeConstraints);

		return panel;
	}

	/**
	 * ComboBoxがポップアップしようとしているときに呼ばれます。<br>
	 * コネクション設定を確認し、URLパラメータがなければ解除ボタンを
	 * 押せなくします。
	 *
	 * @param e	PopupMenuEvent
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// The base class handles the event first; when no dialog was given, the clear button keeps
		// whatever enabled state it already had.
		super.popupMenuWillBecomeVisible(e);
		if (dialog == null) return;

		// 編集中のコネクション情報にURLパラメータがなければボタンを押せなくする
		ConnectInfo connectInfo = dialog.getConnectInfo();
		// For example, 3 URL parameters enable the clear button and 0 disables it; the change
		// button is always left enabled.
		if (connectInfo.getUrlParameterCount() > 0) {
			clearButton.setEnabled(true);
		} else {
			clearButton.setEnabled(false);
		}
	}

	/**
	 * 選択状態のコンポーネント用のクラスです。
	 * <p>
	 * 説明用のラベルを表示します。
	 */
	class ShowUrlParamMenuEditorComponent
						extends DefaultTextFieldEditorComponent {
		/** ロケールに応じたメッセージを格納する変数 */
		JLabel description = new JLabel(config.getString(
										"connectUtil.editor"
										+ ".callEditorDialog"
										+ ".cellEditor.text2"),
										JLabel.TRAILING);

		/**
		 * コンストラクタ
		 *
		 * @param clazz	インタフェースEditorComponentで定義されているメソッドの
		 * 				戻り値のクラスを設定します。
		 */
		public ShowUrlParamMenuEditorComponent(Class clazz) {
			// Gives the outer combo box to the text-field editor; clazz is int.class, as passed
			// where the editorComp field is initialised.
			super(ShowUrlParamMenuComboBox.this, clazz);
			// Added after the superclass has built its content, so the description label follows
			// the editor's own components; it is aligned TRAILING.
			add(description);
		}
	}
}
