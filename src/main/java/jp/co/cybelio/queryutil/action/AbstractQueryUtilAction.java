package jp.co.cybelio.queryutil.action;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import jp.co.cybelio.queryutil.MainPanel;

/**
 * QueryUtilにおける全てのアクションの基底クラスです。
 *
 */
public abstract class AbstractQueryUtilAction extends AbstractAction {
	
	/**
	 * MainPanelオブジェクト
	 */
	protected MainPanel mainPanel;
	
	/**
	 * コンストラクタです。
	 */
	public AbstractQueryUtilAction() {
		// This constructor leaves mainPanel null; subclasses that dereference it need a panel from
		// another constructor.
		super();
	};
	
	/**
	 * MainPanelを指定するコンストラクタです。
	 *
	 */
	public AbstractQueryUtilAction(MainPanel mainPanel) {
		super();
		this.mainPanel = mainPanel;
	}
	
	/**
	 * nameで指定された表示名を持つAbstractQueryUtilActionを作成します。
	 *
	 * @param name AbstractQueryUtilAction名
	 */
	public AbstractQueryUtilAction(MainPanel mainPanel, String name) {
		super(name);
		this.mainPanel = mainPanel;
	};
	
	/**
	 * nameで指定された表示名とmnemonicで指定されたショートカットを持つAbstractQueryUtilActionを作成します。
	 *
	 * @param name AbstractQueryUtilAction名
	 */
	public AbstractQueryUtilAction(MainPanel mainPanel, String name, int mnemonic) {
		this(mainPanel, name);
		// Runs after this(mainPanel, name), so the name is set before the mnemonic.
		setMnemonic(mnemonic);
	};
	
	/**
	 * AbstractQueryUtilActionを作成します。
	 *
	 * @param name AbstractQueryUtilAction名
	 * @param mnemonic ニーモニックとするキーコード
	 * @param keyStroke アクセラレータキー
	 */
	public AbstractQueryUtilAction(MainPanel mainPanel, String name, int mnemonic, KeyStroke keyStroke) {
		this(mainPanel, name, mnemonic);
		
		// A null keyStroke leaves the action with no accelerator.
		if (keyStroke != null) {
			setAccelerator(keyStroke);
		}
	};
	
	/**
	 * このActionを実行するMainPanelを返します。
	 *
	 * @return このActionを実行するMainPanel
	 */
	protected MainPanel getMainPanel() {
		return mainPanel;
	}
	
	/**
	 * このActionを実行するMainPanelを設定します。
	 *
	 * @param mainPanel このActionを実行するMainPanel
	 */
	protected void setMainPanel(MainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}
	
	/**
	 * ニーモニックを設定します。
	 *
	 * @param mnemonic ニーモニックとして設定するキーコード
	 */
	public void setMnemonic(int mnemonic) {
		// Action values are Objects, so the key code is boxed.
		putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
	}
	
	/**
	 * 入力されたアクセラレータを設定します。
	 *
	 * @param keyStroke アクセラレータキー
	 */
	public void setAccelerator(KeyStroke keyStroke) {
		putValue(Action.ACCELERATOR_KEY, keyStroke);
	}
	
	/**
	 * アイコンを登録します。
	 *
	 * @param icon アクションに登録するアイコン
	 */
	public void setIcon(Icon icon) {
		putValue(Action.SMALL_ICON, icon);
	}
	

}
