/*
 * Provides the first wizard page, which shows the connection's URL in a text field. The Next
 * button is enabled only while the text starts with "jdbc:", ignoring case. When the page closes
 * through the Next button, it splits each of the connection's "name=value" parameters into pairs
 * and passes them with the field's text to the shared DatabaseURL. Page01Listener routes page-open
 * and page-closing events to this_pageOpened and this_pageClosing. textUrl exists only after
 * initContentPane, and setupWizardButtons reads it.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.WelcomeWizardPage;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * コネクション情報編集用ウィザードの１ページ目です。
 * <p>
 * コネクション情報からURLを分解・再構築できるウィザード（１ページ目）です。
 */
public class UrlParamWizard01 extends WelcomeWizardPage {

	/** システム設定の読み込み用オブジェクト */
	protected static final QueryUtilConfiguration config =
									QueryUtilConfiguration.getInstance();

	/** URLのjdbc始まりチェック用部分文字列 */
	private static final String JDBC_URL_PREFIX = "jdbc:";

	/** 入力データ受け渡し用コネクション情報 */
	private ConnectInfo connectInfo;
	/** 入力データ受け渡し用DatabaseURL */
	private DatabaseURL dbUrl;
	/** パネルに配置する入力コンポーネント */
	private JTextField textUrl;

	/**
	 * 入力情報の初期化・変換処理を行うウィザードのコンストラクタです。
	 * @param info		ConnectInfoクラスのインスタンス
	 * @param dbUrl		DatabaseURLクラスのインスタンス
	 */
	public UrlParamWizard01(final ConnectInfo info, final DatabaseURL dbUrl) {
		super(config.getString(
					"urlParameterWizard.page01.title"),
				config.getString(
					"urlParameterWizard.page01.description"));
		this.connectInfo = info;
		this.dbUrl = dbUrl;

		//　イベントリスナの追加
		addPageListener(new Page01Listener(this));
	}

	/**
	 * WizardPageボタンの表示状態のセットアップを行います。
	 */
	public void setupWizardButtons() {
		super.setupWizardButtons();
		// 初期表示のURLにも入力時と同じチェックを行う
		if (!this.textUrl.getText().toLowerCase().startsWith(JDBC_URL_PREFIX)) {
			fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
		}
	}

	/**
	 * WizardPageのコンテンツを初期化します。
	 */
	protected void initContentPane() {
		super.initContentPane();
		// The field starts with the URL from the cloned connection info, and that URL is the
		// starting text for the Next check.
		this.textUrl = new JTextField(this.connectInfo.getUrl());
		// Uses the name and size of the configured title-bar font, with a plain style.
		this.textUrl.setFont(new Font(config.getTitleBarFont().getName(),
				Font.PLAIN, config.getTitleBarFont().getSize()));
		final Document doc = this.textUrl.getDocument();
		// 文字数の変更を判定するため文字数チェックはDocumentListenerで行う
		doc.addDocumentListener(new DocumentListener() {
			// All three change kinds run the same check, so Next always reflects the text
			// currently in the field.
			public void changedUpdate(DocumentEvent e) {
				this.charLengthCheck(e);
			}
			public void insertUpdate(DocumentEvent e) {
				this.charLengthCheck(e);
			}
			public void removeUpdate(DocumentEvent e) {
				this.charLengthCheck(e);
			}
			private void charLengthCheck(final DocumentEvent e) {
				// 入力文字が空か、jdbc:で始まらないときはNEXTボタンを無効にする
				final Document d = e.getDocument();
				// Empty text, unreadable text and text without the prefix all send the same event
				// id, ButtonEvent.DISABLE_BUTTON.
				if (d.getLength() == 0) {
					fireButtonEvent(ButtonEvent.DISABLE_BUTTON,
							"NEXT");
				} else {
					String text = "";
					try {
						// If reading the text throws, Next is disabled and the check stops.
						text = d.getText(0, d.getLength());
					} catch (final Exception e1) {
						fireButtonEvent(ButtonEvent.DISABLE_BUTTON,
								"NEXT");
						return;
					}
					if (!text.toLowerCase().startsWith(JDBC_URL_PREFIX)) {
						fireButtonEvent(ButtonEvent.DISABLE_BUTTON,
								"NEXT");
					} else {
						fireButtonEvent(ButtonEvent.ENABLE_BUTTON,
								"NEXT");
					}
				}
			}
		});

		// テキストボックス配置処理
		this.addComponent(this.textUrl);
		addSpace();
	}

	/**
	 * NEXT/PREVボタン処理（pageClosingイベント）を動作させます。
	 * @param e	PageEvent
	 */
	void this_pageClosing(final PageEvent e) {
		// When there is no connection info, closing does nothing and the DatabaseURL keeps its
		// previous contents.
		if (this.connectInfo == null) {
			return;
		}
		boolean nextButton = false;
		final Object obj = e.getSource();
		// Only an event whose source is a JButton named "NEXT" updates the DatabaseURL; Previous
		// or other sources leave it unchanged.
		if (obj instanceof JButton) {
			// ボタンの判定
			if (((JButton) obj).getName().equals("NEXT")) {
				nextButton = true;
			}
			if (nextButton) {
				// ConnectInfoのURLパラメータからDatabaseURLを初期化
				if (this.connectInfo.getUrlParameterCount() > 0) {
					final String[] prmLine =
											this.connectInfo.getUrlParameters();
					// Holds one row per parameter, each as [name, value], in the same order as
					// getUrlParameters().
					final String[][] argParam = new String[prmLine.length][2];
					for (int i = 0; i < prmLine.length; i++) {
						// The split is at the first "=": "a=b=c" gives name "a" and value "b=c".
						// Both "=x" (pos 0) and "flag" (pos -1) give an empty name and an empty
						// value.
						final int pos = prmLine[i].indexOf("=");
						String name = "";
						String value = "";
						if (pos > 0) {
							name = prmLine[i].substring(0, pos);
							value = prmLine[i].substring(pos + 1);
						}
						argParam[i][0] = name;
						argParam[i][1] = value;
					}
					// The field's current text is passed, not the connection's stored URL, so
					// edits made on this page are carried forward.
					this.dbUrl.setInitUrl(this.textUrl.getText(), argParam);
				} else {
					// When there are no parameters, the one-argument overload is used and no pairs
					// are passed.
					this.dbUrl.setInitUrl(this.textUrl.getText());
				}
			}
		}
	}

	/**
	 * ページ表示時の処理です（処理なし）。
	 * @param e	PageEvent
	 */
	void this_pageOpened(final PageEvent e) {
	}

	/**
	 * ウィザードのページリスナです。
	 */
	static class Page01Listener implements PageListener {

		// ウィザード１ページ目
		UrlParamWizard01 page;

		/**
		 * コンストラクタです。
		 * 
		 * @param page ウィザード1ページ目オブジェクト
		 */
		public Page01Listener(final UrlParamWizard01 page) {
			// The listener keeps this page so it can call the page's package-private handlers.
			this.page = page;
		}

		/**
		 * ページイベントの処理です。
		 * 
		 * @param e PageEvent
		 */
		public void pageEventFired(final PageEvent e) {
			final int id = e.getID();
			// Event ids other than PageEvent.PAGE_OPENED and PageEvent.PAGE_CLOSING are ignored.
			if (id == PageEvent.PAGE_OPENED) {
				//　表示時の処理
				this.page.this_pageOpened(e);
				// Returns early, so an opened event never reaches the closing handler.
				return;
			}
			if (id == PageEvent.PAGE_CLOSING) {
				//　閉じる時の処理
				this.page.this_pageClosing(e);
			}
		}
	}
}
