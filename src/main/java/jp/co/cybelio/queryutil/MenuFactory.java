/*
 * Builds the application's menu bar from three menus, File, Operation and Help, whose items are
 * each backed by an Action constructed with the same MainPanel. Every label comes from
 * QueryUtilConfiguration by key and every item icon from config.getImageIcon, so the menus depend
 * on that shared singleton being loaded first. Each item follows one recipe: build the action with
 * a label, key code and accelerator, attach it with setAction, replace the icon, then call
 * Utilities.adjustMnemonicPosition to underline the mnemonic inside the label text. The Operation
 * items differ only in the page title given to SelectInfoPageAction.
 */
package jp.co.cybelio.queryutil;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import jp.co.cybelio.queryutil.action.EndAction;
import jp.co.cybelio.queryutil.action.OpenAction;
import jp.co.cybelio.queryutil.action.OpenNewAction;
import jp.co.cybelio.queryutil.action.OpenVrqAction;
import jp.co.cybelio.queryutil.action.SaveAction;
import jp.co.cybelio.queryutil.action.SaveAsAction;
import jp.co.cybelio.queryutil.action.SelectInfoPageAction;
import jp.co.cybelio.queryutil.action.ShowHelpAction;

/**
 * メニューを作成するファクトリクラス.
 */
public class MenuFactory {

    /** QueryUtility共通設定 inst. */
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /**
     * メニューバーを作成.
     * 
     * @param mainPanel
     *            メインパネル
     * @return メニューバー
     */
    public static JMenuBar createMenuBar(MainPanel mainPanel) {
	JMenuBar menuBar = new JMenuBar();
	// Menus are added in display order, so swapping these calls reorders the bar from left to
	// right.
	menuBar.add(createFileMenu(mainPanel));
	menuBar.add(createOperationMenu(mainPanel));
	menuBar.add(createHelpMenu(mainPanel));
	return menuBar;
    }

    /**
     * ファイルメニューを作成.
     * 
     * @param mainPanel
     *            メインパネル
     * @return ファイルメニュー
     */
    private static JMenu createFileMenu(MainPanel mainPanel) {
	// ファイルメニュー
	JMenu menu = new JMenu(config.getString("connectUtil.menu.file.title"));
	// The mnemonic must be set before adjustMnemonicPosition, which returns at once when the
	// mnemonic is 0; with a title such as "File(F)", "(F)" is found at index 4 and index 5, the F,
	// is underlined.
	menu.setMnemonic('F');
	Utilities.adjustMnemonicPosition(menu);

	// 新規作成
	String actionName = config.getString("connectUtil.menu.file.item.new");
	JMenuItem itemNew = new JMenuItem();
	// KeyStroke.getKeyStroke(String) returns null for a malformed spec such as a misspelt
	// modifier, so these accelerator strings must keep the modifier-space-key form.
	OpenNewAction ona = new OpenNewAction(mainPanel, actionName,
		KeyEvent.VK_N, KeyStroke.getKeyStroke("control N"));
	// setAction copies the action's name and mnemonic onto the item, so it must come before
	// setIcon, which overrides any icon the action carries, and before adjustMnemonicPosition,
	// which reads the text and mnemonic.
	itemNew.setAction(ona);
	itemNew.setIcon(config.getImageIcon(ImageFileLoader.MENU_ITEM_NEW));
	Utilities.adjustMnemonicPosition(itemNew);
	menu.add(itemNew);

	// 開く
	actionName = config.getString("connectUtil.menu.file.item.open");
	JMenuItem itemOpen = new JMenuItem();
	OpenAction oa = new OpenAction(mainPanel, actionName, KeyEvent.VK_O,
		KeyStroke.getKeyStroke("control O"));
	itemOpen.setAction(oa);
	itemOpen.setIcon(config.getImageIcon(ImageFileLoader.MENU_ITEM_OPEN));
	Utilities.adjustMnemonicPosition(itemOpen);
	menu.add(itemOpen);

	// セパレータ
	JSeparator sp1 = new JSeparator();
	// Separators split the File menu into groups: new and open, save and save-as, VRQ, and exit.
	menu.add(sp1);

	// 保存
	actionName = config.getString("connectUtil.menu.file.item.save");
	JMenuItem itemSave = new JMenuItem();
	SaveAction sa = new SaveAction(mainPanel, actionName, KeyEvent.VK_S,
		KeyStroke.getKeyStroke("control S"));
	itemSave.setAction(sa);
	itemSave.setIcon(config.getImageIcon(ImageFileLoader.MENU_ITEM_SAVE));
	Utilities.adjustMnemonicPosition(itemSave);
	menu.add(itemSave);

	// 名前を付けて保存
	actionName = config.getString("connectUtil.menu.file.item.saveAs");
	JMenuItem itemSaveAs = new JMenuItem();
	SaveAsAction saa = new SaveAsAction(mainPanel, actionName,
		KeyEvent.VK_A, KeyStroke.getKeyStroke("control A"));
	itemSaveAs.setAction(saa);
	itemSaveAs.setIcon(config.getImageIcon(ImageFileLoader.MENU_ITEM_SAVEAS));
	Utilities.adjustMnemonicPosition(itemSaveAs);
	menu.add(itemSaveAs);

	// セパレータ
	JSeparator sp2 = new JSeparator();
	menu.add(sp2);

	// VRQを開く
	actionName = config.getString("connectUtil.menu.file.item.openVrq");
	JMenuItem itemOpenVrq = new JMenuItem();
	OpenVrqAction ova = new OpenVrqAction(mainPanel, actionName,
		KeyEvent.VK_Q, KeyStroke.getKeyStroke("control Q"));
	itemOpenVrq.setAction(ova);
	itemOpenVrq.setIcon(config.getImageIcon(ImageFileLoader.MENU_ITEM_VRQ));
	Utilities.adjustMnemonicPosition(itemOpenVrq);
	menu.add(itemOpenVrq);

	// セパレータ
	JSeparator sp3 = new JSeparator();
	menu.add(sp3);

	// 終了
	actionName = config.getString("connectUtil.menu.file.item.end");
	JMenuItem itemEnd = new JMenuItem();
	// The same EndAction class is also run by QueryUtilFrame when its window is closed, so this
	// menu item and the window's close button share one exit path.
	EndAction ea = new EndAction(mainPanel, actionName, KeyEvent.VK_X,
		KeyStroke.getKeyStroke("control X"));
	itemEnd.setAction(ea);
	itemEnd.setIcon(config.getImageIcon(ImageFileLoader.MENU_ITEM_END));
	Utilities.adjustMnemonicPosition(itemEnd);
	menu.add(itemEnd);

	return menu;
    }

    /**
     * 操作メニューを作成.
     * 
     * @param mainPanel
     *            メインパネル
     * @return 操作メニュー
     */
    private static JMenu createOperationMenu(MainPanel mainPanel) {
	// 操作メニュー
	JMenu menu = new JMenu(config
	    .getString("connectUtil.menu.operation.title"));
	menu.setMnemonic('O');
	Utilities.adjustMnemonicPosition(menu);

	// 一覧
	JMenuItem itemList = new JMenuItem();
	// All three Operation items use SelectInfoPageAction; only the MainPanel title constant passed
	// to setPageTitle tells them apart, so a new page entry needs its own instance with its own
	// title.
	SelectInfoPageAction sipa1 = new SelectInfoPageAction(mainPanel,
		config.getString("connectUtil.menu.operation.item.list"),
		KeyEvent.VK_L, KeyStroke.getKeyStroke("control L"));
	sipa1.setPageTitle(MainPanel.TITLE_LIST);
	itemList.setAction(sipa1);
	itemList.setIcon(config.getImageIcon(ImageFileLoader.MENU_ITEM_LIST));
	Utilities.adjustMnemonicPosition(itemList);
	menu.add(itemList);

	// 追加
	JMenuItem itemInsert = new JMenuItem();
	SelectInfoPageAction sipa2 = new SelectInfoPageAction(mainPanel,
		config.getString("connectUtil.menu.operation.item.add"),
		KeyEvent.VK_I, KeyStroke.getKeyStroke("control I"));
	sipa2.setPageTitle(MainPanel.TITLE_ADD);
	itemInsert.setAction(sipa2);
	itemInsert.setIcon(config.getImageIcon(ImageFileLoader.MENU_ITEM_ADD));
	Utilities.adjustMnemonicPosition(itemInsert);
	menu.add(itemInsert);

	// バッチ実行
	JMenuItem itemBatch = new JMenuItem();
	SelectInfoPageAction sipa3 = new SelectInfoPageAction(mainPanel,
		config.getString("connectUtil.menu.operation.item.batch"),
		KeyEvent.VK_B, KeyStroke.getKeyStroke("control B"));
	sipa3.setPageTitle(MainPanel.TITLE_BATCH);
	itemBatch.setAction(sipa3);
	itemBatch.setIcon(config.getImageIcon(ImageFileLoader.MENU_ITEM_BATCH));
	Utilities.adjustMnemonicPosition(itemBatch);
	menu.add(itemBatch);

	return menu;
    }

    /**
     * ヘルプメニューを作成.
     * 
     * @param mainPanel
     *            メインパネル
     * @return ヘルプメニュー
     */
    private static JMenu createHelpMenu(MainPanel mainPanel) {
	// ヘルプメニュー
	JMenu menu = new JMenu(config.getString("connectUtil.menu.help.title"));
	menu.setMnemonic('H');
	Utilities.adjustMnemonicPosition(menu);

	// info
	JMenuItem itemInfo = new JMenuItem();
	ShowHelpAction sha = new ShowHelpAction(mainPanel, config
	    .getString("connectUtil.menu.help.item.info"), KeyEvent.VK_V, null);
	sha.setHelpIndex(ShowHelpAction.TYPE_VERSION_INFO);
	itemInfo.setAction(sha);
	itemInfo.setIcon(config.getImageIcon(ImageFileLoader.MENU_ITEM_VERSION));
	Utilities.adjustMnemonicPosition(itemInfo);
	menu.add(itemInfo);

	return menu;
    }
}
