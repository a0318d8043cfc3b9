/*
 * Builds a five-page wizard dialog whose pages all share one BatchConverter, and shows it. The
 * no-argument show() picks an owner window from the main panel and forwards to show(Frame,
 * Dialog), which does all the setup; the other two overloads also only forward. The converter
 * field is kept across calls, and init() resets it before the pages are built, so each run starts
 * from a clean state. Listeners passed to registerWindowListener beforehand are attached to every
 * dialog created by later show calls.
 */
package jp.co.cybelio.queryutil.converter;

import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import jp.co.cybelio.queryutil.ImageFileLoader;
import jp.co.cybelio.queryutil.MainPanel;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;

/**
 * 一括SQL抽出条件変換ウィザード。
 */
public class BatchConvertWizard {
    // シングルトン
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /** WindowListener */
    private Vector windowListeners;

    /** Converterの仮インスタンス */
    private BatchConverter converter = new BatchConverter();


    /**
     * メインパネルの親ウィンドウをオーナーとしてウィザードを表示する。
     */
    public void show() {
        // スタンドアロン起動の場合のみ実行する
        if (!config.isStandalone()) {
            // When the application is not standalone, nothing is shown.
            return;
        }

        // Owner choice: a JFrame parent becomes the Frame owner and a JDialog parent becomes the
        // Dialog owner. A missing main panel, a null parent or any other Window type gives an
        // ownerless dialog.
        MainPanel mainPanel = config.getMainPanel();
        if (mainPanel == null) {
            show(null, null);
        } else {
            Window w = mainPanel.getParentWindow();
            if (w == null) {
                show(null, null);
            } else if(w instanceof JFrame) {
                show((Frame)w, null);
            } else if(w instanceof JDialog) {
                show(null, (Dialog)w);
            } else {
                show(null, null);
            }
        }
    }

    /**
     * ウィザードを表示する。
     * 
     * @param owner オーナーウィンドウ
     */
    public void show(Frame owner) {
        show(owner, null);
    }

    /**
     * ウィザードを表示する。
     * 
     * @param owner オーナーウィンドウ
     */
    public void show(Dialog owner) {
        show(null, owner);
    }

    /**
     * ウィザードを表示する。
     * 
     * @param ownerFrame オーナーウィンドウ
     * @param ownerDialog オーナーウィンドウ
     */
    public void show(Frame ownerFrame, Dialog ownerDialog) {
        // The wizard style is set globally before the dialog is created.
        WizardStyle.setStyle(2);

        // ウィザードダイアログを生成してSQL抽出条件変換ウィザードのタイトルを設定する
        final WizardDialog wizardDialog;
        // If both owners are given, the Frame wins and ownerDialog is ignored.
        if (ownerFrame != null) {
            wizardDialog = new WizardDialog(
                    ownerFrame, config.getString("converter.wizard.title"));
        } else if (ownerDialog != null) {
            wizardDialog = new WizardDialog(
                    ownerDialog, config.getString("converter.wizard.title"));
        } else {
            // The ownerless constructor takes no title, so the title is set separately.
            wizardDialog = new WizardDialog();
            wizardDialog.setTitle(config.getString("converter.wizard.title"));
        }

        // ダイアログの設定
        wizardDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        wizardDialog.setDefaultGraphic(config.getImage(ImageFileLoader.WIZARD_IMAGE));

        // クローズボタンでウィンドウが閉じられた後の処理
        wizardDialog.addWindowListener(new WindowAdapter() {
            // On a close-box click the dialog is also disposed explicitly, in addition to the
            // DISPOSE_ON_CLOSE default.
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                // ウィンドウを破棄する
                wizardDialog.dispose();
            }
        });

        // Converterの仮インスタンスを初期化
        converter.init();

        // ページモデルを作成する
        PageList model = new PageList();
        // All pages get the same converter, so values chosen on earlier pages are visible to later
        // ones. The append order below is the page order.
        Page01Welcome welcome = new Page01Welcome(converter);
        AbstractWizardPage page02 = new Page02SelectDriver(converter);
        AbstractWizardPage page03 = new Page03SelectFolder(converter);
        AbstractWizardPage page04 = new Page04Confirm(converter);
        Page05ShowLog log = new Page05ShowLog(converter);
        model.append(welcome);
        model.append(page02);
        model.append(page03);
        model.append(page04);
        model.append(log);

        // Finishボタンが押されたときの処理
        wizardDialog.setFinishAction(new AbstractAction(config.getString("common.button.finish")) {
            // Finish and Cancel behave the same way. closeCurrentPage() must return true before
            // the dialog is disposed, so the current page can keep the dialog open.
            public void actionPerformed(ActionEvent e) {
                // 入力を終了する
                if(wizardDialog.closeCurrentPage()) {
                    wizardDialog.dispose();
                }
            }
        });

        // Cancelボタンが押されたときの処理
        wizardDialog.setCancelAction(new AbstractAction(config.getString("common.button.cancel")) {
            public void actionPerformed(ActionEvent e) {
                // 入力を終了する
                if(wizardDialog.closeCurrentPage()) {
                    wizardDialog.dispose();
                }
            }
        });

        // Cancelボタンの設定
        wizardDialog.getCancelAction().putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
        // Adds the cancel icon next to the C mnemonic set on the same action.
        wizardDialog.getCancelAction().putValue(Action.SMALL_ICON,
                config.getImageIcon(ImageFileLoader.COMMON_CANCEL));

        // WindowListenerを登録します
        if (windowListeners != null) {
            // Each stored listener is cast back from the raw Vector and added to this dialog only.
            Iterator it = windowListeners.iterator();
            while (it.hasNext()) {
                wizardDialog.addWindowListener((WindowListener)it.next());
            }
        }

        // ページモデルを設定する
        wizardDialog.setPageList(model);

        // ウィザードダイアログのサイズを調整する
        wizardDialog.pack();

        // ボタンニーモニック
        Component c = wizardDialog.getButtonPanel().getButtonByName("CANCEL");
        // Buttons are looked up by name after setPageList and pack. A lookup that does not return
        // an AbstractButton is skipped.
        if (c instanceof AbstractButton) {
            Utilities.adjustMnemonicPosition(((AbstractButton)c));
        }
        c = wizardDialog.getButtonPanel().getButtonByName("FINISH");
        if (c instanceof AbstractButton) {
            Utilities.adjustMnemonicPosition(((AbstractButton)c));
        }

        // Compares the current look-and-feel class with the cross-platform one. If they match, the
        // dialog is 640x360; otherwise it is 560x360. In both cases setSize replaces the size
        // computed by pack().
        String lafName = UIManager.getLookAndFeel().getClass().getName();
        String lafMetal = UIManager.getCrossPlatformLookAndFeelClassName();

        // LookAndFeelがMetalの場合には幅を640にする
        if (lafName.equals(lafMetal)) {
            wizardDialog.setSize(new Dimension(640, 360));
        } else {
            wizardDialog.setSize(new Dimension(560, 360));
        }
        wizardDialog.setResizable(true);
        // ウィザードの表示
        JideSwingUtilities.globalCenterWindow(wizardDialog);

        // Centring is done before the dialog becomes visible.
        wizardDialog.setVisible(true);
    }

    /**
     * ウィザード終了時に呼び出されるリスナーを登録します。
     * 
     * @param l 登録するリスナー
     */
    public void registerWindowListener(WindowListener l) {
        // The Vector is created even when l is null, so show() then iterates an empty list. A null
        // listener is never stored.
        if (windowListeners == null) {
            windowListeners = new Vector();
        }

        if (l == null) {
            return;
        }

        windowListeners.add(l);
    }
}
