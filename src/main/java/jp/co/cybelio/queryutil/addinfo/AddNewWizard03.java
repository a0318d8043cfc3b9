/*
 * Lets the user enter the JDBC driver class name of a ConnectInfo on the third wizard page, using
 * a single text field. Next is enabled exactly when the field is non-empty; this is checked on
 * every document change and in setupWizardButtons. Page03Listener sends page-opened events to load
 * the class name from the ConnectInfo and page-closing events to store the field text back on any
 * close, whichever button caused it. The listener is registered only by the ConnectInfo
 * constructor, and createWizardContent must run before setupWizardButtons because both use
 * textClassName.
 */
package jp.co.cybelio.queryutil.addinfo;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.NullPanel;
import com.jidesoft.wizard.AbstractWizardPage;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * 接続する接続情報の詳細(JDBCクラスファイル)を指定するウィザード第三画面です.
 */
public class AddNewWizard03 extends AbstractWizardPage {
	
	/** ユーティリティ・クラス */
	private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
	
	/**
	 * Stays null unless the ConnectInfo constructor is used.
	 */
	private ConnectInfo connectInfo = null;
	private JTextField textClassName;
	
	public AddNewWizard03() {
		super(
			config.getString( "addWizard.page03.title" ),
			config.getString( "addWizard.page03.description" ) 
		);
	}
	
	public AddNewWizard03(ConnectInfo connectInfo) {
		this();
		this.connectInfo = connectInfo;
		// Open and close handling exists only for pages built with a ConnectInfo; a page from the
		// no-argument constructor never loads or saves.
		addPageListener( new Page03Listener( this ) );
	}

	public void setupWizardButtons() {
		checkAllowNextStep();
		fireButtonEvent( ButtonEvent.ENABLE_BUTTON, "BACK" );
	}

	public JComponent createWizardContent() {
		
		JPanel panel = new JPanel( new GridBagLayout() );
		
		// ----- ラベル
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.gridwidth = 1;
		c1.gridheight = 1;
		c1.weightx = 1.0;
		c1.insets = new Insets(0, 0, 0, 0);
		c1.anchor = GridBagConstraints.WEST;
		c1.fill = GridBagConstraints.HORIZONTAL;
		
		JLabel label = new JLabel( config.getString("addWizard.page03.classname") );
		panel.add(label, c1);
		
		// ----- ラベル(クラス名)
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 1;
		c2.gridwidth = 1;
		c2.gridheight = 1;
		c2.weightx = 1.0;
		c2.insets = new Insets(0, 20, 0, 20);
		c2.anchor = GridBagConstraints.WEST;
		c2.fill = GridBagConstraints.HORIZONTAL;
		
		textClassName = new JTextField();
		// Uses the title bar font face and size at plain weight.
		textClassName.setFont( new Font(config.getTitleBarFont().getName(), Font.PLAIN, config.getTitleBarFont().getSize()) );
		
		Document doc = textClassName.getDocument();
		doc.addDocumentListener( new DocumentListener() {
			
			public void changedUpdate(DocumentEvent e) {
				charLengthCheck(e);
			}
			
			public void insertUpdate(DocumentEvent e) {
				charLengthCheck(e);
			}
			
			public void removeUpdate(DocumentEvent e) {
				charLengthCheck(e);
			}
			
			private void charLengthCheck(DocumentEvent e) {
				Document d = e.getDocument();
				// Any non-empty text enables Next, even text made only of spaces.
				if ( d.getLength() == 0 ) {
					fireButtonEvent( ButtonEvent.DISABLE_BUTTON, "NEXT" );
				} else {
					fireButtonEvent( ButtonEvent.ENABLE_BUTTON, "NEXT" );
				}
			}
		});
		panel.add(textClassName, c2);
		
		// ----- スペーサー
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 2;
		c3.gridwidth = 1;
		c3.gridheight = 1;
		c3.weightx = 1.0;
		c3.weighty = 1.0;
		c3.anchor = GridBagConstraints.WEST;
		c3.fill = GridBagConstraints.BOTH;
		
		NullPanel spacer = new NullPanel();
		// Takes up the remaining vertical space so the label and field stay at the top.
		panel.add(spacer, c3);
		return panel;
	}
	
	/**
	 * 「次へ >」ボタンを押下可能な状態にするかどうかをチェックし、ボタンの状態を変化させます.
	 */
	private void checkAllowNextStep() {
		// Reads textClassName, so createWizardContent must already have built it.
		if ( textClassName.getText().length() == 0 ) {
			fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
		} else {
			fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
		}
	}
	
	/**
	 * このページが閉じられようとするときに呼び出されるイベントリスナです.
	 * @param e PageEvent
	 */
	void this_pageClosing(PageEvent e) {
		if (connectInfo == null) {
			return;
		}
		
		// Stored as typed, without trimming, whichever button closed the page.
		connectInfo.setClassName( textClassName.getText() );
	}
	
	/**
	 * このページが表示される時に呼び出されるイベントリスナです.
	 * @param e PageEvent
	 */
	void this_pageOpened(PageEvent e) {
		if (connectInfo == null) {
			// Clears the field when there is no ConnectInfo to load from.
			textClassName.setText("");
		} else {
			// Replacing the text fires the document listener, so Next follows the loaded value
			// whenever the text changes.
			textClassName.setText( connectInfo.getClassName() );
		}
	}
	
	/**
	 * 「第三画面」のthis(ウィンドウ)のリスナーです.
	 */
	static class Page03Listener implements PageListener {
		
		AddNewWizard03 page;
		
		public Page03Listener(AddNewWizard03 page) {
			this.page = page;
		}
		
		public void pageEventFired(PageEvent e) {
			// Only PAGE_OPENED and PAGE_CLOSING are forwarded; all other page events are ignored.
			int id = e.getID();
			if ( id == PageEvent.PAGE_OPENED ) {
				page.this_pageOpened(e);
			} else if ( id == PageEvent.PAGE_CLOSING ) {
				page.this_pageClosing(e);
			}
		}
	}
}
