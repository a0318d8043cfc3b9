/*
 * Lets the user enter the connection URL of a ConnectInfo on the second wizard page. Two panels
 * are stacked in a CardLayout: a table of name=value URL parameters when the ConnectInfo has any,
 * otherwise a plain text field. Page02Listener sends page-opened events to this_pageOpened, which
 * picks the card through switchPanel and loads the URL and parameters into it. It sends
 * page-closing events to this_pageClosing, which writes them back only when the Next button closed
 * the page. Next is enabled only when the URL text passes the "jdbc:" prefix check, and
 * createWizardContent must run before setupWizardButtons or any page event because the panels are
 * built there.
 */
package jp.co.cybelio.queryutil.addinfo;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.swing.MultilineLabel;
import com.jidesoft.swing.NullPanel;
import com.jidesoft.wizard.AbstractWizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.text.Document;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * 接続する接続情報の詳細(接続URL)を指定するウィザード第二画面です.
 */
public class AddNewWizard02 extends AbstractWizardPage {
	
	/** ユーティリティ・クラス */
	private static QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
	
	/**
	 * Card keys: the first shows the parameter table and the second the plain URL field;
	 * createWizardContent and switchPanel must use the same strings.
	 */
	private static final String PANEL_NAME_1 = "ParameteredUrlPanel";
	private static final String PANEL_NAME_2 = "Non-ParameteredUrlPanel";
	/**
	 * The lowercase prefix a URL must start with for Next to be enabled; it is also the default
	 * text of the plain URL field.
	 */
	private static final String URL_PREFIX = "jdbc:";
	/**
	 * Header texts of the two table columns, read from configuration when the class loads; column
	 * 0 holds the parameter name and column 1 its value.
	 */
	private static final String[] COLUMN_TITLES = {
		config.getString("common.label.paramName"),
		config.getString("common.label.value")
	};
	
	/** URLパラメータがある場合のUrlPanel */
	private AbstractUrlPanel paramUrlPanel;
	/** URLパラメータがない場合のUrlPanel */
	private AbstractUrlPanel nonParamUrlPanel;
	
	/** このパネルの構造(CardLayout) */
	private JPanel mainPanel;
	private CardLayout cardLayout = new CardLayout();
	/**
	 * Set only by switchPanel and read by getUrlPanel, so it always matches the card being shown.
	 */
	private boolean useParameters = false;
	
	/**
	 * Read when the page opens, written back when it closes through Next, and also updated by the
	 * parameter table on each committed cell edit. Null when the no-argument constructor is used.
	 */
	private ConnectInfo connectInfo;
	
	public AddNewWizard02() {
		super(
			config.getString( "addWizard.page02.title" ),
			config.getString( "addWizard.page02.description" ) 
		);
		// Registered in this constructor, so pages built with either constructor get the open and
		// close dispatching.
		addPageListener( new Page02Listener( this ) );
	}
	
	public AddNewWizard02(ConnectInfo connectInfo) {
		this();
		this.connectInfo = connectInfo;
	}

	/**
	 * Re-evaluates Next from the current panel's URL text and always enables Back.
	 */
	public void setupWizardButtons() {
		checkAllowNextStep();
		fireButtonEvent( ButtonEvent.ENABLE_BUTTON, "BACK" );
	}

	public JComponent createWizardContent() {
		
		mainPanel = new JPanel(cardLayout);
		
		// Both panels are always built, and only the card chosen by switchPanel is visible.
		paramUrlPanel = new ParameteredUrlPanel();
		nonParamUrlPanel = new NonParameteredUrlPanel();
		
		mainPanel.add(paramUrlPanel, PANEL_NAME_1);
		mainPanel.add(nonParamUrlPanel, PANEL_NAME_2);
		
		// Chooses the initial card; this reads connectInfo, so it needs a non-null ConnectInfo.
		switchPanel();
		return mainPanel;
	}
	
	/**
	 * 現在表示されているUrlPanelを取得します.
	 * @return 現在表示されているUrlPanel
	 */
	public AbstractUrlPanel getUrlPanel() {
		if (useParameters) {
			return paramUrlPanel;
		} else {
			return nonParamUrlPanel;
		}
	}
	
	/**
	 * Shows the table card when the ConnectInfo lists at least one URL parameter and the
	 * text-field card otherwise; for example, an array of length 0 selects the text field.
	 */
	protected void switchPanel() {
		
		String[] parameters = connectInfo.getUrlParameters();
		if (parameters.length == 0) {
			useParameters = false;
			cardLayout.show(mainPanel, PANEL_NAME_2);
		} else {
			useParameters = true;
			cardLayout.show(mainPanel, PANEL_NAME_1);
		}
	}
	
	/**
	 * 「次へ >」ボタンを押下可能な状態にするかどうかをチェックし、ボタンの状態を変化させます.
	 */
	private void checkAllowNextStep() {
		
		// For the table panel this is the template text passed to setUrl; for the text-field panel
		// it is the text as typed.
		String tmpUrl = getUrlPanel().getUrl();
		checkAllowNextStep(tmpUrl);
	}
	
	/**
	 * 「次へ >」ボタンを押下可能な状態にするかどうかをチェックし、ボタンの状態を変化させます.
	 * @param urlValue URL文字列
	 */
	private void checkAllowNextStep(String urlValue) {
		
		// Exactly "jdbc:" in any case, or anything shorter, fires ButtonEvent.DISABLE_BUTTON. A longer value fires ButtonEvent.ENABLE_BUTTON
		// only if it starts with lowercase "jdbc:", e.g. "jdbc:odbc:x". Values like "JDBC:x" or
		// "odbc:x" fire ButtonEvent.DISABLE_BUTTON.
		if ( urlValue.equalsIgnoreCase(URL_PREFIX) ) {
			fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
		} else if ( urlValue.length() > URL_PREFIX.length() ) {
			if ( urlValue.startsWith(URL_PREFIX) ) {
				fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
			} else {
				fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
			}
		} else {
			fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
		}
	}
	
	/**
	 * このページが閉じられようとするときに呼び出されるイベントリスナです.
	 * @param e PageEvent
	 */
	void this_pageClosing(PageEvent e) {
		// With no ConnectInfo there is nothing to save into.
		if (connectInfo == null) {
			return;
		}
		
		boolean nextButton = false;
		Object obj = e.getSource();
		// Only a close caused by a button is handled; any other event source leaves connectInfo
		// untouched.
		if (obj instanceof JButton) {
			if ( ((JButton)obj).getName().equals("NEXT") ) {
				nextButton = true;
			}
			
			// Committing an edit still in progress puts the typed value into the model before it
			// is read below. The commit also runs the table's editingStopped, which writes the
			// parameters into connectInfo whichever button was pressed.
			if (paramUrlPanel != null) {
				if ( paramUrlPanel instanceof ParameteredUrlPanel ) {
					( (ParameteredUrlPanel)paramUrlPanel).stopCellEditing();
				}
			}
			
			// 「次へ」が押された場合のみ更新
			// 「戻る」や「終了」の場合は更新を行わない
			if (nextButton) {
				// Both values come from getUrlPanel, so they come from the card that switchPanel
				// selected when the page opened.
				connectInfo.setDatabaseUrl(getUrlPanel().getUrl());
				connectInfo.setUrlParameters(getUrlPanel().getParameteres());
			}
		}
	}
	
	/**
	 * このページが表示される時に呼び出されるイベントリスナです.
	 * @param e PageEvent
	 */
	void this_pageOpened(PageEvent e) {
		// The card is chosen again on every opening, so it follows the parameters the ConnectInfo
		// holds at that moment.
		switchPanel();
		AbstractUrlPanel panel = getUrlPanel();
		panel.setUrl(connectInfo.getDatabaseUrl());
		panel.setParameters(connectInfo.getUrlParameters());
	}
	
	/**
	 * 「第二画面」のthis(ウィンドウ)のリスナーです.
	 */
	static class Page02Listener implements PageListener {
		
		AddNewWizard02 page;
		
		public Page02Listener(AddNewWizard02 page) {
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
	
	
	/**
	 * このクラスは、ウィザード画面のリソースを提供します.
	 */
	abstract class AbstractUrlPanel extends  JPanel {
		
		/**
		 * コントラクト構築.
		 */
		public AbstractUrlPanel() {
			// Each subclass lays out its components in a single GridBag column.
			super( new GridBagLayout() );
		}
		
		/**
		 * 現在のURLを取得します.
		 * @return 現在のURL
		 */
		public abstract String getUrl();
		
		/**
		 * 指定のURLを設定します.<br>
		 * 有効な設定値が渡された場合は、そのURLを表示し「次へ >」を活性化します.<br>
		 * 無効な設定値の場合は、既定値を表示し「次へ >」は非活性のままです.
		 * @param url URL値
		 */
		public abstract void setUrl(String url);
		
		/**
		 * 現在のURLのパラメータ(配列)を取得します.
		 * @return 現在のURL(配列)
		 */
		public abstract String[] getParameteres();
		
		/**
		 * 指定のURLパラメータを表示します.
		 * @param parameters URLパラメータ
		 */
		public abstract void setParameters(String[] parameters);
	}
	
	
	/**
	 * このクラスは、ウィザード画面のリソースを提供します.<br>
	 * URLにパラメータがある場合のUI.
	 */
	class ParameteredUrlPanel extends AbstractUrlPanel {
		
		/**
		 * Shows the URL built by connectInfo.getUrl(); it is refreshed after parameters are loaded
		 * and after each committed cell edit.
		 */
		MultilineLabel labelUrl;
		/**
		 * Holds the raw URL given to setUrl, shown in dark gray under the built URL.
		 */
		MultilineLabel labelTemplate;
		/**
		 * Each row is a name/value pair, and only the value column can be edited.
		 */
		UrlParameterTableModel model;
		JTable table;
		
		/**
		 * コントラクト構築.
		 */
		public ParameteredUrlPanel() {
			super();
			
			// ----- ラベル(「接続URL文字列」)
			GridBagConstraints c1 = new GridBagConstraints();
			c1.gridx = 0;
			c1.gridy = 0;
			c1.gridwidth = 1;
			c1.gridheight = 1;
			c1.weightx = 1.0;
			c1.insets = new Insets(0, 0, 0, 0);
			c1.anchor = GridBagConstraints.WEST;
			c1.fill = GridBagConstraints.HORIZONTAL;
			
			JLabel label = new JLabel( config.getString("addWizard.page02.label.url") );
			add(label, c1);
			
			// ----- ラベル(接続URL文字列)
			GridBagConstraints c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 1;
			c2.gridwidth = 1;
			c2.gridheight = 1;
			c2.weightx = 1.0;
			c2.insets = new Insets(0, 20, 0, 20);
			c2.anchor = GridBagConstraints.WEST;
			c2.fill = GridBagConstraints.HORIZONTAL;
			
			labelUrl = new MultilineLabel();
			add(labelUrl, c2);
			
			// ----- ラベル([補足])
			GridBagConstraints c3 = new GridBagConstraints();
			c3.gridx = 0;
			c3.gridy = 2;
			c3.gridwidth = 1;
			c3.gridheight = 1;
			c3.weightx = 1.0;
			c3.insets = new Insets(5, 20, 5, 20);
			c3.anchor = GridBagConstraints.WEST;
			c3.fill = GridBagConstraints.HORIZONTAL;
			
			labelTemplate = new MultilineLabel();
			labelTemplate.setForeground( Color.DARK_GRAY );
			add(labelTemplate, c3);
			
			// ----- テーブル(URL-Parameters)
			GridBagConstraints c4 = new GridBagConstraints();
			c4.gridx = 0;
			c4.gridy = 3;
			c4.gridwidth = 1;
			c4.gridheight = 1;
			c4.weightx = 1.0;
			c4.weighty = 1.0;
			c4.insets = new Insets(0, 20, 0, 20);
			c4.anchor = GridBagConstraints.WEST;
			c4.fill = GridBagConstraints.BOTH;
			
			model = new UrlParameterTableModel();
			// The anonymous subclass locks the name column and pushes every committed edit
			// straight into connectInfo.
			table = new JTable( model ) {
				public boolean isCellEditable(int row, int column) {
					if (column == 0) {
						return false;	// column 0 は非編集。
					}
					return true;
				}
				
				public void editingStopped(ChangeEvent e) {
					super.editingStopped(e);
					connectInfo.setUrlParameters( model.getUrlParameters() );	// 確定時のみ更新
					// Refreshes the built URL so the label shows the edited values at once.
					labelUrl.setText( connectInfo.getUrl() );
				}
			};
			// The table, its header and the cell editor share the title bar font face at plain
			// weight.
			table.setFont( new Font(config.getTitleBarFont().getName(), Font.PLAIN, config.getTitleBarFont().getSize()) );
			
			JTableHeader header = table.getTableHeader();
			header.setFont( table.getFont() );
			header.setReorderingAllowed( false );	// Header移動を禁止する。
			// Together with the next two calls, this makes clicks select whole rows, never single
			// cells or columns.
			table.setCellSelectionEnabled( false );
			table.setRowSelectionAllowed( true );
			table.setColumnSelectionAllowed( false );
			
			JTextField txtField = new JTextField();
			txtField.setFont( new Font(config.getTitleBarFont().getName(), Font.PLAIN, table.getFont().getSize()) );
			
			// Set as the editor for every cell, but it only takes effect in column 1 because
			// column 0 is not editable.
			DefaultCellEditor dtce = new DefaultCellEditor( txtField );
			table.setDefaultEditor(
					Object.class,
					dtce
			);
			
			JScrollPane scroll = new JScrollPane( table );
			add(scroll, c4);
		}
		
		/**
		 * 現在のURLを取得します.
		 * @return 現在のURL
		 */
		public String getUrl() {
			// Returns the template passed to setUrl, not the built URL shown in labelUrl.
			return labelTemplate.getText();
		}
		
		/**
		 * 指定のURLを設定します.
		 * @param url URL値
		 */
		public void setUrl(String url) {
			labelTemplate.setText( url );
		}
		
		/**
		 * 現在のURLのパラメータ(配列)を取得します.
		 * @return 現在のURL(配列)
		 */
		public String[] getParameteres() {
			return model.getUrlParameters();
		}
		
		/**
		 * 指定のURLパラメータを表示します.
		 * @param parameters URLパラメータ
		 */
		public void setParameters(String[] parameters) {
			
			// Rows are removed from the last index down, so each remaining index stays valid.
			int size = model.getRowCount();
			
			for (int i=size-1; i>=0; i--) {
				model.removeRow(i);
			}
			
			if (parameters == null || parameters.length == 0) {
				return;
			}
			size = parameters.length;
			
			// Counter for the generated names of entries without a usable '='; it advances only
			// for such entries.
			int index = 1;
			for (int i=0; i<size; i++) {
				String[] ret = {"", ""};
				int pos;
				String left;
				// pos is assigned here for every entry, and only names at least three characters
				// long are tested for the bracket form. For example, "[user]=scott" (pos 6, name
				// "[user]") is skipped, while "[]=x" (pos 2) is kept as a row named "[]".
				if ( (pos=parameters[i].indexOf("=")) > 2 ) {
					if ( (left=parameters[i].substring(0, pos)).startsWith("[") && left.endsWith("]") ) {
						// [ で始まって、 ] で終わっていれば、それは、useridとpassword指定とする。
						continue;
					}
				}
				// With no '=' (pos -1) or a leading '=' (pos 0), the whole entry becomes the
				// value: "abc" gives row untitled1/"abc", then "=x" gives row untitled2/"=x".
				if (pos <= 0) {
					ret[0] = new StringBuffer()
						.append( "untitled" )
						.append( index++ )
						.toString();
					ret[1] = parameters[i];
				} else {
					// Splits at the first '=', so "a=b=c" gives the name "a" and the value "b=c".
					ret[0] = parameters[i].substring(0, pos);
					ret[1] = parameters[i].substring(pos+1);
				}
				model.addRow( ret );
			}
			// Reached only when at least one entry was given; a null or empty array returns before
			// the label is refreshed.
			labelUrl.setText( connectInfo.getUrl() );
		}
		
		/**
		 * <code>CellEditor</code>が編集中の場合、編集を終了させます.
		 */
		public void stopCellEditing() {
			// Does nothing when no cell is being edited.
			if ( table.isEditing() ) {
				table.getCellEditor().stopCellEditing();
			}
		}
	}
	
	
	/**
	 * テーブルモデルのクラスです.
	 */
	static class UrlParameterTableModel extends DefaultTableModel {
		
		/**
		 * コンストラクタです.
		 */
		public UrlParameterTableModel() {
			// Starts with no rows and the two configured column headers.
			super( new String[][]{}, COLUMN_TITLES );
		}
		
		/**
		 * 現在のテーブルモデルから、URLパラメータ配列を取得します.
		 * @return URLパラメータ配列
		 */
		public String[] getUrlParameters() {
			// Rebuilds one "name=value" string per row; for example, the row ("host", "db1") gives
			// "host=db1". Entries that setParameters skipped are not rows, so they are absent
			// here, and with no rows the result is an empty array.
			int size = getRowCount();
			String[] ret = new String[size];
			String name;
			String value;
			for (int i=0; i<size; i++) {
				name = (String) getValueAt( i, 0 );
				value = (String) getValueAt( i, 1 );
				ret[i] = new StringBuffer()
					.append( name )
					.append( "=" )
					.append( value )
					.toString();
			}
			return ret;
		}
	}
	
	
	/**
	 * このクラスは、ウィザード画面のリソースを提供します.<br>
	 * URLにパラメータがない場合のUI.
	 */
	class NonParameteredUrlPanel extends AbstractUrlPanel {
		
		JTextField textUrl;
		
		/**
		 * コントラクト構築.
		 */
		public NonParameteredUrlPanel() {
			super();
			
			// ----- ラベル(「接続URL文字列」)
			GridBagConstraints c1 = new GridBagConstraints();
			c1.gridx = 0;
			c1.gridy = 0;
			c1.gridwidth = 1;
			c1.gridheight = 1;
			c1.weightx = 1.0;
			c1.insets = new Insets(0, 0, 0, 0);
			c1.anchor = GridBagConstraints.WEST;
			c1.fill = GridBagConstraints.HORIZONTAL;
			
			JLabel label = new JLabel( config.getString("addWizard.page02.label.url") );
			add(label, c1);
			
			// ----- テキストフィールド(URL)
			GridBagConstraints c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 1;
			c2.gridwidth = 1;
			c2.gridheight = 1;
			c2.weightx = 1.0;
			c2.anchor = GridBagConstraints.WEST;
			c2.fill = GridBagConstraints.HORIZONTAL;
			
			textUrl = new JTextField();
			// Keeps the field's own font size but uses the title bar font face.
			textUrl.setFont( new Font(config.getTitleBarFont().getName(), Font.PLAIN, textUrl.getFont().getSize()) );
			
			Document doc = textUrl.getDocument();
			// Every insert, removal or attribute change runs the Next check again on the full
			// current text.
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
					try {
						String url = d.getText(0, d.getLength());
						checkAllowNextStep(url);
						
					} catch (Exception ex) {
						// Any failure reading the document fires ButtonEvent.DISABLE_BUTTON.
						fireButtonEvent( ButtonEvent.DISABLE_BUTTON, "NEXT" );
					}
				}
			});
			add(textUrl, c2);
			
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
			add(spacer, c3);
		}
		
		/**
		 * 現在のURLを取得します.
		 * @return 現在のURL
		 */
		public String getUrl() {
			// Returns the text as typed, without trimming.
			return textUrl.getText();
		}
		
		/**
		 * 指定のURLを設定します.
		 * 有効な設定値が渡された場合は、そのURLを表示し「次へ >」を活性化します。<br>
		 * 無効な設定値の場合は、既定値を表示し「次へ >」は非活性のままです。
		 * @param url URL値
		 */
		public void setUrl(String url) {
			// Null or empty shows just "jdbc:", which the document listener answers with ButtonEvent.DISABLE_BUTTON.
			if ( url == null || url.length() == 0 ) {
				textUrl.setText( URL_PREFIX );
			} else {
				textUrl.setText( url );
			}
		}
		
		/**
		 * 現在のURLのパラメータ(配列)を取得します。<br>
		 * (動作未定義)
		 * @return 長さ「0」の配列
		 */
		public String[] getParameteres() {
			// The text-field card has no parameters, so closing it through Next stores an empty
			// parameter array.
			return new String[0];
		}
		
		/**
		 * 指定のURLパラメータを表示しません。<br>
		 * (動作未定義)
		 * @param parameters 指定無効
		 */
		public void setParameters(String[] parameters) {
		}
	}
}
