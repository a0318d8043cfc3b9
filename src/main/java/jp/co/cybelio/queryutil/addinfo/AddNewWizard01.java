/*
 * First wizard page: it asks for a registration name and whether to base the connection on a
 * template read from an XML file in the configured template directory. A listener on the name
 * field enables Next only when the text is non-empty, matches none of the names passed to
 * setNames4DupCheck exactly, and does not begin, ignoring case, with a prohibited prefix.
 * Page01Listener sends page-opened events to this_pageOpened, which on a return via Back records
 * the current template choice. It sends page-closing events to this_pageClosing, which on Next
 * resets and refills the shared ConnectInfo from the chosen template unless that choice is
 * unchanged, then copies the name.
 */
package jp.co.cybelio.queryutil.addinfo;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.NullPanel;
import com.jidesoft.wizard.WelcomeWizardPage;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;

public class AddNewWizard01 extends WelcomeWizardPage {

	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String COMMAND_USE_TEMPLATE = "UseTemplate";
	private static final String COMMAND_NOT_USE_TEMPLATE = "NotUseTemplate";
	private static final String DEFAULT_DRIVER_XML = "sql_default_driver.xml";
	/** 登録名として使用できない名前の接頭辞 */
	private static final String[] PROHIBITED_NAME = { "ODBC" };

	/** QueryUtil固有のリソースバンドルへのリファレンス */
	private static final QueryUtilConfiguration config =
		QueryUtilConfiguration.getInstance();

	/**
	 * Replaced by the caller's object in the one-argument constructor; the no-argument form edits
	 * this private instance.
	 */
	private ConnectInfo connectInfo = new ConnectInfo();
	private ConnectInfoRegistry templates = new ConnectInfoRegistry(true);
	private JTextField textName;
	private JComboBox combo;
	private ButtonGroup group;
	/**
	 * Stays null until setNames4DupCheck is called; the name check then throws inside its try
	 * block, so any non-empty name only disables Next.
	 */
	private String[] names4DupCheck;
	/**
	 * Set when the page is reopened via Back and compared on the next Next to decide whether the
	 * ConnectInfo must be rebuilt.
	 */
	private String prevTemplateCommand;
	private String prevTemplateName;

	/**
	 * インスタンスを作成します。
	 */
	public AddNewWizard01() {
		super(config.getString("addWizard.page01.title"),
			config.getString("addWizard.page01.description1"));
		addPageListener(new Page01Listener(this));	//ページオープニングとクローズのリスナーを設定
	}

	/**
	 * インスタンスを作成します。
	 * @param info 接続情報
	 */
	public AddNewWizard01(ConnectInfo info) {
		// this() runs first, so the title, description and page listener are in place before the
		// shared ConnectInfo replaces the default.
		this();
		this.connectInfo = info;
	}

	/**
	 * ボタン初期化
	 * 登録名が未入力の場合は「次へ」ボタンを無効にする。
	 */
	public void setupWizardButtons() {
		// Works from the name already stored in connectInfo, not the text field, so reopening the
		// page after a Next with a saved name leaves Next enabled.
		super.setupWizardButtons();
		String name = connectInfo.getName();
		if ((name == null) || (name.length() == 0)) {
			fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");	//「次へ」ボタンを無効化
		} else {
			fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");	//「次へ」ボタンを有効化
		}
	}

	/**
	 * initContentPane
	 */
	protected void initContentPane() {
		super.initContentPane();

		addText(config.getString("addWizard.page01.description2"));

		addComponent(createMainPanel());
	}

	/**
	 * メインパネルの作成
	 *
	 * @return パネル
	 */
	protected JPanel createMainPanel() {

		// Every component sits in column 0, rows 0 to 6, stacked top to bottom.
		JPanel mainPanel = new JPanel(new GridBagLayout());
		mainPanel.setOpaque(false);

		//表示名Label
		GridBagConstraints nameLabelConstraints = new GridBagConstraints();
		nameLabelConstraints.gridx = 0;
		nameLabelConstraints.gridy = 0;
		nameLabelConstraints.gridwidth = 1;
		nameLabelConstraints.gridheight = 1;
		nameLabelConstraints.weightx = 1.0;
		nameLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
		nameLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		final JLabel labelName = new JLabel(config.getString("addWizard.page01.name"));
		mainPanel.add(labelName, nameLabelConstraints);

		//表示名TextField
		GridBagConstraints nameFieldConstraints = new GridBagConstraints();
		nameFieldConstraints.gridx = 0;
		nameFieldConstraints.gridy = 1;
		nameFieldConstraints.gridwidth = 1;
		nameFieldConstraints.gridheight = 1;
		nameFieldConstraints.weightx = 1.0;
		nameFieldConstraints.insets = new Insets(3, 15, 0, 0);
		nameFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
		nameFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
		textName = new JTextField();
		// Uses the family and size of the configured title bar font, forced to plain style.
		textName.setFont(new Font(config.getTitleBarFont().getName()
			, Font.PLAIN, config.getTitleBarFont().getSize()));
		Document doc = textName.getDocument();
		doc.addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				charLengthCheck(e);
			}

			public void insertUpdate(DocumentEvent e) {
				charLengthCheck(e);
			}

			public void removeUpdate(DocumentEvent e) {
				charLengthCheck(e);
			}

			// Runs on every edit. Example: with names {"dev"}, typing "dev" disables Next, but
			// "Dev" enables it because the match is case-sensitive. "odbc_x" becomes "ODBC_X",
			// starts with "ODBC" and is refused.
			private void charLengthCheck(DocumentEvent e) {
				Document d = e.getDocument();
				if (d.getLength() != 0) {
					try {
						String name = d.getText(0, d.getLength());
						// The duplicate test comes first and returns at the first match, so the
						// prefix test runs only for new names.
						for (int i = 0; i < names4DupCheck.length; i++) {
							if (name.equals(names4DupCheck[i])) {
								//同一の名前を認めない
								fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");	//「次へ」ボタンを無効化
								return;
							}
						}
						String uName = name.toUpperCase();
						for (int i = 0; i < PROHIBITED_NAME.length; i++) {
							if (uName.startsWith(PROHIBITED_NAME[i])) {
								//一般的な接続先の名前を禁止する
								fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");	//「次へ」ボタンを無効化
								return;
							}
						}
					} catch (Exception ex) {
						fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");	//「次へ」ボタンを無効化
						return;
					}
					fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");	//「次へ」ボタンを有効化
					return;
				} else {
					// An empty field always disables Next.
					fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");	//「次へ」ボタンを無効化
				}
			}
		});
		mainPanel.add(textName, nameFieldConstraints);

		//テンプレートLabel
		GridBagConstraints templateLabelConstraints = new GridBagConstraints();
		templateLabelConstraints.gridx = 0;
		templateLabelConstraints.gridy = 2;
		templateLabelConstraints.gridwidth = 1;
		templateLabelConstraints.gridheight = 1;
		templateLabelConstraints.weightx = 1.0;
		templateLabelConstraints.insets = new Insets(15, 0, 0, 0);
		templateLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
		templateLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
		final JLabel labelTemplate = new JLabel(config.getString("addWizard.page01.template"));
		mainPanel.add(labelTemplate, templateLabelConstraints);

		//「テンプレートを使う」RadioButton
		GridBagConstraints useTemplateConstraints = new GridBagConstraints();
		useTemplateConstraints.gridx = 0;
		useTemplateConstraints.gridy = 3;
		useTemplateConstraints.gridwidth = 1;
		useTemplateConstraints.gridheight = 1;
		useTemplateConstraints.weightx = 1.0;
		useTemplateConstraints.insets = new Insets(3, 15, 0, 0);
		useTemplateConstraints.anchor = GridBagConstraints.NORTHWEST;
		useTemplateConstraints.fill = GridBagConstraints.HORIZONTAL;
		final JRadioButton rdUse = new JRadioButton(config.getString("addWizard.page01.useTemplate"));
		rdUse.setActionCommand(COMMAND_USE_TEMPLATE);
		rdUse.setOpaque(false);
		mainPanel.add(rdUse, useTemplateConstraints);

		//テンプレートComboBox
		GridBagConstraints templateComboConstraints = new GridBagConstraints();
		templateComboConstraints.gridx = 0;
		templateComboConstraints.gridy = 4;
		templateComboConstraints.gridwidth = 1;
		templateComboConstraints.gridheight = 1;
		templateComboConstraints.weightx = 0.7;
		// Left inset 45 indents the combo under the radio buttons, which sit at 15; it has lower
		// horizontal weight than the other rows.
		templateComboConstraints.insets = new Insets(3, 45, 0, 20);
		templateComboConstraints.anchor = GridBagConstraints.NORTHWEST;
		templateComboConstraints.fill = GridBagConstraints.HORIZONTAL;
		// The template file is read once, when the panel is built; later changes to the file are
		// not picked up.
		combo = new JComboBox(getTemplateComboBoxModel());
		combo.setRenderer(new TemplateComboBoxCellRenderer());
		mainPanel.add(combo, templateComboConstraints);

		//「テンプレートを使わない」RadioButton
		GridBagConstraints notUseTemplateConstraints = new GridBagConstraints();
		notUseTemplateConstraints.gridx = 0;
		notUseTemplateConstraints.gridy = 5;
		notUseTemplateConstraints.gridwidth = 1;
		notUseTemplateConstraints.gridheight = 1;
		notUseTemplateConstraints.weightx = 1.0;
		notUseTemplateConstraints.insets = new Insets(3, 15, 0, 0);
		notUseTemplateConstraints.anchor = GridBagConstraints.NORTHWEST;
		notUseTemplateConstraints.fill = GridBagConstraints.HORIZONTAL;
		final JRadioButton rdNotUse = new JRadioButton(config.getString("addWizard.page01.notUseTemplate"));
		rdNotUse.setActionCommand(COMMAND_NOT_USE_TEMPLATE);
		rdNotUse.setOpaque(false);
		mainPanel.add(rdNotUse, notUseTemplateConstraints);

		//ButtonGroup
		group = new ButtonGroup();
		group.add(rdUse);
		group.add(rdNotUse);
		// The combo is enabled only while "use template" is chosen; the selection itself is kept
		// when disabled.
		rdUse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				combo.setEnabled(true);
			}
		});
		rdNotUse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				combo.setEnabled(false);
			}
		});
		// setSelected fires no ActionEvent, so the combo keeps its initial enabled state, which
		// matches this default.
		rdUse.setSelected(true);	//デフォルトは「テンプレートを使う」

		//スペーサーの作成
		GridBagConstraints spacerConstraints = new GridBagConstraints();
		spacerConstraints.gridx = 0;
		spacerConstraints.gridy = 6;
		spacerConstraints.gridwidth = 1;
		spacerConstraints.gridheight = 1;
		spacerConstraints.weightx = 1.0;
		// Only this row has vertical weight, so it takes the spare height and keeps the other rows
		// at the top.
		spacerConstraints.weighty = 1.0;
		spacerConstraints.anchor = GridBagConstraints.NORTHWEST;
		spacerConstraints.fill = GridBagConstraints.BOTH;
		NullPanel spacer = new NullPanel();
		spacer.setOpaque(false);
		mainPanel.add(spacer, spacerConstraints);

		return mainPanel;
	}

	/**
	 * テンプレートファイルを読み込み、コンボボックスのモデルを作成します。
	 * @return テンプレートのモデル
	 */
	protected ComboBoxModel getTemplateComboBoxModel() {

		//テンプレートの読み込み
		File dir = config.getConnectInfoTemplateDirectory();
		File templateFile = new File(dir.getAbsolutePath()
			+ FILE_SEPARATOR + DEFAULT_DRIVER_XML);
		// Without the file, the model holds a single message String; because it is not a
		// ConnectInfo, a Next with "use template" then applies no template.
		if (!templateFile.exists()) {
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			model.addElement(config.getString("addWizard.page01.templateNotExists"));
			return model;
		}
		// Entries loaded before a failure stay in templates and still populate the combo.
		try {
			templates.load(templateFile);
		} catch (Exception e) {
			//読み込みに失敗した場合は読み込めた分だけを使う
		}

		return new TemplateComboBoxModel(templates);
	}

	/**
	 * ページクローズリスナー
	 */
	void this_pageClosing(PageEvent e) {
		// Only Next acts: Back, Finish or a non-button source leave connectInfo untouched.
		JButton button = null;
		if (e.getSource() instanceof JButton) {
			button = (JButton)e.getSource();
			if (!button.getName().equals("NEXT")) {
				//「次へ」ボタン以外では何もしない
				return;
			}

			ConnectInfo template = null;
			String command = group.getSelection().getActionCommand();
			if (command.equals(COMMAND_USE_TEMPLATE)) {
				Object obj = combo.getSelectedItem();
				if (obj instanceof ConnectInfo) {
					template = (ConnectInfo)obj;
				}
			}

			// Example: Back recorded "use template" with template "T1"; if Next is pressed with T1
			// still chosen, needInit is false and values typed on later pages survive. Choosing
			// "T2" or switching radio buttons rebuilds them.
			boolean needInit = true;
			if (command.equals(prevTemplateCommand)) {
				if (command.equals(COMMAND_USE_TEMPLATE)) {
					if (template != null && template.getName().equals(prevTemplateName)) {
						needInit = false;
					}
				} else {
					needInit = false;
				}
			}

			if (needInit) {
				//前回と状態が異なっていたので初期化
				prevTemplateCommand = "";
				prevTemplateName = "";
				// init wipes earlier values before the library-path flag and any template values
				// are set.
				connectInfo.init();
				//ライブラリパスを埋め込む設定とする
				connectInfo.setEmbedLibraryPath(true);
				// Only class name, URL, URL parameters and driver properties come from the
				// template; its name is not copied.
				if (command.equals(COMMAND_USE_TEMPLATE) && template != null) {
					//テンプレートを使用
					connectInfo.setClassName(template.getClassName());
					connectInfo.setDatabaseUrl(template.getDatabaseUrl());
					connectInfo.setUrlParameters(template.getUrlParameters());
					connectInfo.setDriverProperties(template.getDriverProperties());
				}
			}
			//接続情報の登録名を変更
			connectInfo.setName(textName.getText());
		} else {
			//ボタン以外からのイベントでは何もしない
			return;
		}
	}

	/**
	 * ページ開始リスナー
	 */
	void this_pageOpened(PageEvent e) {
		// Only a return via Back records the previous choice; a first display or any other source
		// clears it, so the next Next rebuilds.
		Object obj = e.getSource();
		if (obj instanceof JButton) {
			if (!((JButton)obj).getName().equals("BACK")) {
				//「戻る」ボタン以外では何もしない
				return;
			}
			//最後に選択されたテンプレートを保持しておく
			prevTemplateCommand = group.getSelection().getActionCommand();
			if (prevTemplateCommand.equals(COMMAND_USE_TEMPLATE)) {
				Object item = combo.getSelectedItem();
				if (item instanceof ConnectInfo) {
					ConnectInfo template = (ConnectInfo)item;
					prevTemplateName = template.getName();
				}
			} else {
				// A null name never matches a template, but when "do not use" is still chosen,
				// this_pageClosing skips the name comparison.
				prevTemplateName = null;
			}
		} else {
			prevTemplateCommand = "";
			prevTemplateName = null;
		}
	}

	/**
	 * 表示名の同一性をチェックする際に使用する名称群を設定します。
	 * @param names 名称群
	 */
	public void setNames4DupCheck(String[] names) {

		// A null array becomes empty, so no names block. Otherwise the elements are copied into a
		// new array, and later changes to the caller's array are not seen.
		if (names == null) {
			this.names4DupCheck = new String[0];
		} else {
			this.names4DupCheck = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				this.names4DupCheck[i] = names[i];
			}
		}
	}

	/**
	 * テンプレートが入った<code>ComboBoxModel</code>の実装クラス
	 */
	static class TemplateComboBoxModel extends DefaultComboBoxModel {

		ConnectInfoRegistry templates;

		/**
		 * Builds an empty registry and skips setup, giving an empty model.
		 */
		public TemplateComboBoxModel() {
			templates = new ConnectInfoRegistry(true);
		}

		public TemplateComboBoxModel(ConnectInfoRegistry templates) {
			this.templates = templates;
			setup();
		}

		/**
		 * Adds templates in registry order, skipping entries that lack a name.
		 */
		private void setup() {
			Iterator it = templates.iterator();
			while(it.hasNext()) {
				//これは名前含めてテンプレートとして扱える要素が入っている想定
				ConnectInfo tmpl = (ConnectInfo)it.next();
				String name = tmpl.getName();
				if (name == null || name.length() <= 0) {
					continue;
				}
				// A template is kept when it has a class name or a URL; only entries with both
				// empty are skipped.
				if (tmpl.getClassName().length() == 0
					&& tmpl.getDatabaseUrl().length() == 0) {
					//クラス名もURLも持っていない場合は無視する。
					continue;
				}
				this.addElement(tmpl);
			}
		}
	}

	/**
	 * テンプレート用の<code>ComboBoxCellRenderer</code>の実装クラス
	 */
	static class TemplateComboBoxCellRenderer extends DefaultListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

			// ConnectInfo items are shown by name; other values such as the missing-file message
			// keep the default text.
			Component c = super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);

			if (c instanceof JLabel) {
				if (value instanceof ConnectInfo) {
					((JLabel)c).setText(((ConnectInfo)value).getName());
				}
			}

			return c;
		}
	}

	/**
	 * 内部クラス：ページオープニングとクローズのリスナー
	 */
	static class Page01Listener implements PageListener {
		/**
		 * The page that receives the routed opened and closing events.
		 */
		AddNewWizard01 page;
		public Page01Listener(AddNewWizard01 page) {
			this.page = page;
		}

		public void pageEventFired(PageEvent e) {
			int id = e.getID();
			// PageEvent.PAGE_OPENED goes to this_pageOpened and PageEvent.PAGE_CLOSING to this_pageClosing; other event ids are
			// ignored.
			if (id == PageEvent.PAGE_OPENED) {
				page.this_pageOpened(e);
			} else if (id == PageEvent.PAGE_CLOSING) {
				page.this_pageClosing(e);
			}
		}
	}
}
