/*
 * Builds the OK and Cancel button row for a popup panel that edits a combo box's value from the
 * connection-info editor dialog, and leaves the editing area to subclasses. The constructor calls
 * initComponents and then createButtonPanel. The OK action has the subclass compute returnValue,
 * selects it in the combo box and fires an item-selected event. The Cancel action cancels and
 * hides the combo popup and disposes the enclosing dialog. As a popup-menu listener the panel
 * calls refresh just before the popup appears.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.PopupPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import jp.co.cybelio.queryutil.ImageFileLoader;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;

/**
 * コンボボックスを編集するためのパネルのうち、ボタンパネルを扱うための機能を提供する抽象クラスです。
 */
public abstract class AbstractEditPanel extends PopupPanel implements PopupMenuListener {

	/** 設定情報のインスタンス */
	protected final static QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

	/** 選択され編集されたアイテム */
	protected Object returnValue;

	/** ConnectInfoEditorDialog参照 */
	protected ConnectInfoEditorDialog dialog;

	/** AbstractComboBox参照 */
	protected AbstractComboBox combo;

	/** OKボタン */
	protected JButton okButton;

	/** キャンセルボタン */
	protected JButton cancelButton;

	/** ヘルプボタン */
	protected JButton helpButton;

	/**
	 * コンボボックスを編集するためのパネルのうち、ボタンパネルを扱うための機能を提供する抽象クラスです。
	 * 
	 * @param dialog コネクション情報を編集するダイアログ
	 * @param combo コンボボックス
	 */
	public AbstractEditPanel(ConnectInfoEditorDialog dialog, AbstractComboBox combo) {

		// Both references are stored before initComponents runs, so a subclass can already use
		// dialog and combo while it builds its components.
		this.dialog = dialog;
		this.combo = combo;

		// This abstract call runs inside this constructor, so a subclass's initComponents runs
		// before that subclass's own field initializers and constructor body. It must not depend
		// on them.
		initComponents();

		// パネルの生成
		createButtonPanel();
	}

	/**
     * ボタンパネルを必要とする場合、<code>true</code>を返します。
     * <p>
     * デフォルトでは<code>false</code>を返します。
     * 
	 * @return ボタンパネルを必要とする場合は<code>true</code>
	 */
	public boolean needsButtons() {
	
		// デフォルトでは、ボタンパネルなし。
		return false;
	}

	/** ボタンパネルの生成 */
	protected void createButtonPanel() {

		// ボタンパネルの生成
		JPanel buttonPanel = new JPanel();

		String caption = config.getString("common.button.ok");
		// OKボタン
		okButton = new JButton(
		// アクションを設定する
		
		new AbstractAction(caption) {
			public void actionPerformed(final ActionEvent e) {

				// Only events whose source is a button are handled, because that button becomes
				// the source of the forwarded ItemEvent.
				if (e.getSource() instanceof AbstractButton) {
					AbstractButton me = (AbstractButton) e.getSource();
					// setReturnValue must assign returnValue before it is read below. The same
					// value is selected in the combo box and passed as the event's item.
					setReturnValue();

					// 選択したアイテムを設定
					combo.setSelectedItem(returnValue);

					// 選択されたことを通知
					fireItemStateChanged(new ItemEvent(me, ItemEvent.ITEM_STATE_CHANGED,
							returnValue, ItemEvent.SELECTED));

				}
			}
		});
		okButton.setIcon(config.getImageIcon(ImageFileLoader.COMMON_OK));
		okButton.setMnemonic('O');
		Utilities.adjustMnemonicPosition(okButton);

		caption = config.getString("common.button.cancel");
		// キャンセルボタン
		cancelButton = new JButton(
		// アクションを設定する

		new AbstractAction(caption) {
			public void actionPerformed(final ActionEvent e) {

				// Without a combo box, Cancel does nothing at all, and the dialog stays open.
				if (combo == null) {
					return;
				}

				// The event's source is this action, not the button. The combo box is told of the
				// cancel before its popup is hidden.
				combo.popupMenuCanceled(new PopupMenuEvent(this));
				combo.setPopupVisible(false);

				// Only a root window that is a Dialog is disposed. In any other root, Cancel just
				// hides the popup.
				Component c = SwingUtilities.getRoot(cancelButton);
				if (c instanceof Dialog) {
					( (Dialog) c).dispose();
				}
			}
		});
		cancelButton.setIcon(config.getImageIcon(ImageFileLoader.COMMON_CANCEL));
		cancelButton.setMnemonic('C');
		Utilities.adjustMnemonicPosition(cancelButton);

		caption = config.getString("common.button.help");
		helpButton = new JButton(
		// アクションを設定する

		new AbstractAction(caption) {
			public void actionPerformed(final ActionEvent e) {

				// ヘルプ表示
				showHelp();
			}
		});
		helpButton.setMnemonic('H');
		Utilities.adjustMnemonicPosition(helpButton);

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// パネルに配置
		add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * 表示内容を更新します。
	 */
	public abstract void refresh();

	/**
	 * 選択され編集されたアイテムを設定します。
	 */
	protected abstract void setReturnValue();

	/**
	 * コンポーネントを初期化します。
	 */
	protected abstract void initComponents();

	/**
	 * 編集した結果を取得したい場合、<code>true</code>を返します。
	 * 
	 * @return 編集した結果を取得したい場合<code>true</code>
	 */
	public abstract boolean isUpdateData();

	/**
     * 未実装
     */
	public void showHelp() {
		// 未実装
		throw new UnsupportedOperationException("未実装");
	}

	// キャンセルされた場合呼び出されます。
	public void popupMenuCanceled(PopupMenuEvent e) {
		// 特に何もしない
	}

	/**
	 * ポップアップメニューが非表示になる直前に呼び出されます。なにも処理を行いません。
	 * 
	 * @param e <code>PopupMenuEvent</code>
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

		// なにもしない
	}

	/**
	 * ポップアップメニューが表示可能になる直前に呼び出されます。
	 * <code>refresh()</code>メソッドを呼びだし、再描画する。
	 * 
	 * @param e <code>PopupMenuEvent</code>
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	
		// 再描画
		refresh();
	}

}
