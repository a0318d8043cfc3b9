/*
 * Lays out a page with a description label and one start button that opens the add-new wizard on
 * the main panel's registry and window. When the wizard reports completion, the main panel
 * switches to its list page with the new entry selected. The button exists only after
 * lazyInitialize, so setStartButtonEnabled may be called only once the page has been initialized.
 */
package jp.co.cybelio.queryutil;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import jp.co.cybelio.queryutil.addinfo.AddNewWizard;

/**
 * 接続情報の新規登録ウィザードを開始するページです。
 */
public class AddNewInfoPage extends AbstractDialogPage {

    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /**
     * Supplies the registry the wizard adds to, the owner window and the list page shown on
     * success.
     */
    private final MainPanel mainPanel;

    private JButton startButton;

    /**
     * @param title タイトル
     * @param icon アイコン
     * @param mainPanel 登録先の接続情報と親ウィンドウを持つメインパネル
     */
    public AddNewInfoPage(String title, Icon icon, MainPanel mainPanel) {
        super(title, icon);
        this.mainPanel = mainPanel;
    }

    public void lazyInitialize() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(new MultilineLabel(config.getString("mainPanel.add.description")), BorderLayout.NORTH);

        startButton = new JButton(new AbstractAction(config.getString("mainPanel.add.start")) {
            public void actionPerformed(ActionEvent e) {
                start();
            }
        });
        startButton.setMnemonic(KeyEvent.VK_S);
        Utilities.adjustMnemonicPosition(startButton);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.add(startButton);
        // Added without a constraint, so BorderLayout puts the button panel in CENTER, under the
        // label in NORTH.
        add(buttonPanel);
    }

    /**
     * 開始ボタンの有効・無効を設定します。
     */
    public void setStartButtonEnabled(boolean enabled) {
        // startButton is null until lazyInitialize runs, so a call before that throws
        // NullPointerException.
        startButton.setEnabled(enabled);
    }

    private void start() {
        AddNewWizard wizard = new AddNewWizard();
        wizard.setConnectInfoRegistry(mainPanel.getConnectInfoRegistry());
        wizard.setAddNewInfoPage(this);
        // With the main window as owner the wizard is modal, so show returns once it is closed.
        wizard.show(mainPanel.getParentWindow());
        // A cancelled or unfinished wizard leaves the page and the list untouched.
        if (wizard.isComplete()) {
            mainPanel.showConnectInfo(wizard.getConnectInfo());
        }
    }
}
