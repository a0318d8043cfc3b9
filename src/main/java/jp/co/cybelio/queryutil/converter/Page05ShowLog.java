/*
 * Final page of the batch-conversion wizard; it reports the outcome held by the shared
 * BatchConverter. When the converter reports errors, the page shows a warning and a details
 * button. That button opens a LogDialog showing converter.getLog in a scrollable text area.
 * Otherwise the page shows an info line with the number of target files. Back is disabled and
 * Cancel hidden, so the wizard can only be finished from here.
 */
package jp.co.cybelio.queryutil.converter;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.wizard.CompletionWizardPage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import jp.co.cybelio.queryutil.ImageFileLoader;
import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.queryutil.Utilities;

/**
 * 一括変換：ページ05   実行ログ出力
 *
 */
public class Page05ShowLog extends CompletionWizardPage {

    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /** コンバータ */
    private BatchConverter converter;

    /**
     * デフォルトコンストラクタ
     */
    public Page05ShowLog() {
        super(config.getString("converter.wizard.page05.title"),
            config.getString("converter.wizard.page05.description"));
    }

    /**
     * コンストラクタ
     * @param converter コンバータ
     */
    public Page05ShowLog(BatchConverter converter) {
        this();
        this.converter = converter;
    }

    /**
     * 「戻る」「キャンセル」の初期化
     */
    @Override
    public void setupWizardButtons() {
    	// super runs first to keep the completion page's button setup; this method then disables
    	// BACK so the user cannot return to the confirm page, whose NEXT runs the conversion.
    	super.setupWizardButtons();
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.HIDE_BUTTON, "CANCEL");
    }

    /**
     * ページ初期化
     * @see com.jidesoft.wizard.AbstractWizardPage#initContentPane()
     */
    @Override
    protected void initContentPane() {
    	super.initContentPane();
        // Any error count above zero selects the warning-and-log path; zero selects the success
        // message.
        if(converter.getErrorCount() > 0) {
            addWarning(config.getString("converter.wizard.page05.warning"));
            addComponent(createLogPanel());
        } else {
            // The success text gets the target file count as argument 0; for example, five files
            // give {5}.
            Object[] arg = { Integer.valueOf(converter.getTargetFiles().length) };
            String text =
                MessageFormat.format(
                    config.getString("converter.wizard.page05.success"),
                    arg);
            addInfo(text);
        }
    }

    /**
     * ログ表示パネル作成
     * @return パネル
     */
    private JPanel createLogPanel() {
    	JPanel panel = new JPanel(new GridBagLayout());

        if(converter == null) {
            return panel;
        }

		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.gridx = 0;
		gbc2.gridy = 0;

		gbc2.gridwidth = 1;
		// Anchored EAST with no fill and a right inset of 10, so the button keeps its natural size
		// at the cell's right side.
		gbc2.insets = new Insets(0, 0, 0, 10);
		gbc2.anchor = GridBagConstraints.EAST;
		gbc2.fill = GridBagConstraints.NONE;
		JButton detailButton = new JButton();
		panel.add(detailButton, gbc2);
		detailButton.setAction(new AbstractAction(
			config.getString("common.button.detail")) {
			public void actionPerformed(ActionEvent evt) {
				// A new dialog is made on each click, so its content reads the converter's log
				// afresh each time.
				LogDialog dialog = new LogDialog();
				dialog.pack();
				JideSwingUtilities.globalCenterWindow(dialog);
				dialog.setVisible(true);
			}
		});
		detailButton.setMnemonic('D');
        Utilities.adjustMnemonicPosition(detailButton);

		// ダミー
		GridBagConstraints gbc3 = new GridBagConstraints();
		gbc3.gridx = 0;
		gbc3.gridy = 1;
		// This empty label's weightx of 1.0 stretches column 0 to the panel width, which pushes
		// the EAST-anchored button in row 0 to the right edge.
		gbc3.weightx = 1.0;
		gbc3.gridwidth = 1;
		gbc3.insets = new Insets(0, 0, 0, 0);
		gbc3.anchor = GridBagConstraints.WEST;
		gbc3.fill = GridBagConstraints.HORIZONTAL;
		JLabel dummy = new JLabel();
		panel.add(dummy, gbc3);

		return panel;
	}

    /**
     * ログダイアログ
     *
     */
	public class LogDialog extends StandardDialog {
        /**
         * デフォルトコンストラクタ
         */
		public LogDialog() {
			// No owner frame is given, so the dialog is not tied to the wizard window.
			super(
                (Frame)null, config.getString("converter.wizard.page05.log"));
		}

		@Override
		public JComponent createBannerPanel() {
			BannerPanel bannerPanel = new BannerPanel(
				config.getString("converter.wizard.page05.log"),
				config.getString("converter.wizard.page05.logdescription"));
			bannerPanel.setFont(new Font("Tahoma", Font.PLAIN, 11));
			bannerPanel.setBackground(Color.WHITE);
			bannerPanel.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.LOWERED));
			return bannerPanel;
		}

		@Override
		public ButtonPanel createButtonPanel() {
			ButtonPanel buttonPanel = new ButtonPanel();

			// 閉じるボタン
			JButton closeButton = new JButton();
            closeButton.setName(config.getString("common.button.close"));
			// Added under the CANCEL slot; its visible text and behaviour come from the action set
			// below, not from the name.
			buttonPanel.addButton(closeButton, "CANCEL");
			closeButton.setAction(new AbstractAction(
                UIManager.getString("InternalFrameTitlePane.closeButtonText")) {
				public void actionPerformed(ActionEvent evt) {
					// Marks the result as cancelled before hiding and disposing, so a caller
					// reading the dialog result sees a cancel.
					setDialogResult(RESULT_CANCELLED);
					setVisible(false);
					dispose();
				}
			});
			closeButton.setMnemonic('C');
			closeButton.setIcon(
                config.getImageIcon(ImageFileLoader.COMMON_CLOSE));
            Utilities.adjustMnemonicPosition(closeButton);
			// The default and cancel actions both point at the close action, so either
			// dialog-level trigger closes the log.
			this.setDefaultCancelAction(closeButton.getAction());
			this.setDefaultAction(closeButton.getAction());

			buttonPanel
					.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			return buttonPanel;
		}

		@Override
		public JComponent createContentPanel() {
			JPanel contentPanel = new JPanel(new BorderLayout());
			contentPanel.setBorder(BorderFactory
					.createEmptyBorder(10, 10, 10, 10));

			JTextArea text = new JTextArea();
			text.setFont(new Font(
				config.getTitleBarFont().getName(),
				Font.PLAIN,
				config.getTitleBarFont().getSize()));
			// The whole log is read once when the content panel is created.
			text.setText(converter.getLog());
			// 50 columns and 20 rows give the text area its preferred size, which pack uses to
			// size the dialog.
			text.setColumns(50);
			text.setRows(20);
			JScrollPane scroller = new JScrollPane();
			scroller.getViewport().add(text);
			contentPanel.add(scroller, BorderLayout.CENTER);

			return contentPanel;
		}
	}
}
