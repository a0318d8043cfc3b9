/*
 * Builds JIDE popups that list a ConnectInfo's driver library paths, URL parameters or driver
 * properties, chosen by a button-name string in createPopup. Paths are shown as one label per row,
 * while parameters and properties are split into read-only name/value tables by
 * createParameterTable. An empty list is replaced by a single "not specified" label, and an
 * unknown name yields a bare, empty popup. Column headings are read from the shared
 * QueryUtilConfiguration once, when the class loads.
 */
package jp.co.cybelio.queryutil;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.NullPanel;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * ポップアップを作成するファクトリクラス.
 */
public class PopupFactory {
    
    // ポップアップの種類
    
    /** ドライバ一覧表示. */
    public static final String POPUP_DRIVERS = "ShowDrivers";
    
    /** パラメータ一覧表示. */
    public static final String POPUP_PARAMETERS = "ShowParams";
    
    /** プロパティ一覧表示. */
    public static final String POPUP_PROPERTIES = "ShowProps";
    
    /** QueryUtility共通設定 inst. */
    private static final QueryUtilConfiguration config = QueryUtilConfiguration
	    .getInstance();
    
    /** ラベル: パラメータ. */
    private static final String[] columnHeader1 = new String[2];

    /** ラベル: プロパティ. */
    private static final String[] columnHeader2 = new String[2];
    static {
	// Both header arrays are filled once at class load, so a later change to the configured label
	// strings is not seen; the value column of both shares one key.
	columnHeader1[0] = config.getString("common.label.paramName");
	columnHeader1[1] = config.getString("common.label.value");
	columnHeader2[0] = config.getString("common.label.propName");
	columnHeader2[1] = config.getString("common.label.value");
    }

    /**
     * 指定されたIDのポップアップを作成.
     * 
     * @param info
     *            接続情報
     * @param buttonName
     *            ポップアップ名称
     * @param owner
     *            jidePopupのowner
     * @return jidePopup
     */
    public static JidePopup createPopup(ConnectInfo info, String buttonName,
	    Component owner) {
	JidePopup popup = null;
	// buttonName must be non-null because equals is called on it; matching is exact and
	// case-sensitive against the three POPUP_ constants.
	if (buttonName.equals(POPUP_DRIVERS)) {
	    popup = createDriversPopup(info, owner);
	} else if (buttonName.equals(POPUP_PARAMETERS)) {
	    popup = createParametersPopup(info, owner);
	} else if (buttonName.equals(POPUP_PROPERTIES)) {
	    popup = createPropertiesPopup(info, owner);
	} else {
	    // Fallback for unrecognised names: a non-movable popup with the given owner and no
	    // content.
	    popup = new JidePopup();
	    popup.setMovable(false);
	    popup.setOwner(owner);
	    popup.setDefaultFocusComponent(popup.getContentPane());
	}

	// Every branch assigns a newly built popup, so callers never receive null.
	return popup;
    }

    /**
     * ドライバパスプロパティのポップアップの作成.
     * 
     * @param info
     *            接続情報
     * @param owner
     *            jidePopupのowner
     * @return jidePopup
     */
    private static JidePopup createDriversPopup(ConnectInfo info,
	    Component owner) {
	JidePopup popup = new JidePopup();
	popup.setBorder(BorderFactory.createEmptyBorder(5, 5, 3, 5));
	popup.setMovable(false);
	popup.setOwner(owner);
	popup.getContentPane().setLayout(new BorderLayout());

	StyledLabel title = new StyledLabel(config
	    .getString("connectUtil.infolist.popup.title.path"));
	title.addStyleRange(new StyleRange(Font.BOLD, Color.BLACK, StyleRange.STYLE_UNDERLINED, Color.BLACK));
	popup.getContentPane().add(title, BorderLayout.NORTH);

	// JDBCドライバの一覧を表示
	NullPanel mainPanel = new NullPanel();
	String[] path = info.getLibraryPaths();
	// info.getLibraryPaths() must return an array, not null; an empty one still gets a one-cell
	// grid so the popup is not blank.
	if (path.length == 0) {
	    mainPanel.setLayout(new GridLayout(1, 1));
	    JLabel labelNoPath = new JLabel(config
		.getString("connectUtil.infolist.popup.notSpecified"));
	    labelNoPath.setBorder(BorderFactory.createEmptyBorder(3, 10, 5, 5));
	    mainPanel.add(labelNoPath, 0);
	} else {
	    // One grid row per path, each added at index i so the rows keep the array's order.
	    mainPanel.setLayout(new GridLayout(path.length, 1));
	    for (int i = 0; i < path.length; i++) {
		JLabel labelPath = new JLabel(path[i]);
		labelPath.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 5));
		mainPanel.add(labelPath, i);
	    }
	}

	popup.getContentPane().add(mainPanel, BorderLayout.CENTER);
	popup.setDefaultFocusComponent(mainPanel);

	return popup;
    }

    /**
     * JDBCドライバ接続パラメータのポップアップを作成.
     * 
     * 
     * @param info
     *            接続情報
     * @param owner
     *            jidePopupのowner
     * @return jidePopup
     */
    public static JidePopup createParametersPopup(ConnectInfo info,
	    Component owner) {
	JidePopup popup = new JidePopup();
	popup.setBorder(BorderFactory.createEmptyBorder(5, 5, 3, 5));
	popup.setMovable(false);
	popup.setOwner(owner);

	popup.getContentPane().setLayout(new BorderLayout());

	StyledLabel title = new StyledLabel(config
	    .getString("connectUtil.infolist.popup.title.param"));
	title.addStyleRange(new StyleRange(Font.BOLD, Color.BLACK, StyleRange.STYLE_UNDERLINED, Color.BLACK));
	popup.getContentPane().add(title, BorderLayout.NORTH);

	// JDBCドライバに渡すパラメータの数が0個の時にはパラメータがない、という
	// ラベルを表示
	NullPanel mainPanel = new NullPanel();

	String[] params = info.getUrlParameters();
	if (params.length == 0) {
	    mainPanel.setLayout(new GridLayout(1, 1));
	    JLabel labelNoParams = new JLabel(config
		.getString("connectUtil.infolist.popup.notSpecified"));
	    labelNoParams.setBorder(BorderFactory.createEmptyBorder(3, 10, 5, 5));
	    mainPanel.add(labelNoParams, 0);
	} else {
	    // The fixed 200x130 size is set only in the table case, letting the scroll pane absorb
	    // long lists; the empty-label case keeps its natural size.
	    popup.setPreferredSize(new Dimension(200, 130));
	    mainPanel.setLayout(new BorderLayout());

	    JTable table = createParameterTable(params, POPUP_PARAMETERS);
	    JScrollPane jsp = new JScrollPane(table);
	    // The scroll bars and the table itself are non-focusable, so the popup's default focus
	    // lands on mainPanel as set below.
	    jsp.getVerticalScrollBar().setFocusable(false);
	    jsp.getHorizontalScrollBar().setFocusable(false);
	    mainPanel.add(jsp, BorderLayout.CENTER);
	}

	popup.getContentPane().add(mainPanel, BorderLayout.CENTER);
	popup.setDefaultFocusComponent(mainPanel);

	return popup;
    }

    /**
     * JDBCドライバプロパティのポップアップを作成.
     * 
     * 
     * @param info
     *            接続情報
     * @param owner
     *            jidePopupのowner
     * @return jidePopup
     */
    public static JidePopup createPropertiesPopup(ConnectInfo info,
	    Component owner) {
	JidePopup popup = new JidePopup();
	popup.setBorder(BorderFactory.createEmptyBorder(5, 5, 3, 5));
	popup.setMovable(false);
	popup.setOwner(owner);

	popup.getContentPane().setLayout(new BorderLayout());

	StyledLabel title = new StyledLabel(config
	    .getString("connectUtil.infolist.popup.title.prop"));
	title.addStyleRange(new StyleRange(Font.BOLD, Color.BLACK, StyleRange.STYLE_UNDERLINED, Color.BLACK));
	popup.getContentPane().add(title, BorderLayout.NORTH);

	// JDBCドライバに渡すプロパティの数が0個の時にはプロパティがない、という
	// ラベルを表示
	NullPanel mainPanel = new NullPanel();

	String[] props = info.getDriverProperties();
	// Same layout rules as the parameter popup; only the title key, the source array and the type
	// passed to createParameterTable differ.
	if (props.length == 0) {
	    mainPanel.setLayout(new GridLayout(1, 1));
	    JLabel labelNoParams = new JLabel(config
		.getString("connectUtil.infolist.popup.notSpecified"));
	    labelNoParams.setBorder(BorderFactory.createEmptyBorder(3, 10, 5, 5));
	    mainPanel.add(labelNoParams, 0);
	} else {
	    popup.setPreferredSize(new Dimension(200, 130));
	    mainPanel.setLayout(new BorderLayout());

	    JTable table = createParameterTable(props, POPUP_PROPERTIES);
	    JScrollPane jsp = new JScrollPane(table);
	    jsp.getVerticalScrollBar().setFocusable(false);
	    jsp.getHorizontalScrollBar().setFocusable(false);
	    mainPanel.add(jsp, BorderLayout.CENTER);
	}

	popup.getContentPane().add(mainPanel, BorderLayout.CENTER);
	popup.setDefaultFocusComponent(mainPanel);

	return popup;
    }

    /**
     * パラメータとプロパティの一覧を表示するTableを作成.
     * 
     * @param data
     *            データ
     * @param type
     *            種類
     * @return table パラメータとプロパティの一覧を表示するJTable
     */
    private static JTable createParameterTable(String[] data, String type) {
	String[] header;
	// Only POPUP_PARAMETERS picks the parameter headings; any other type, including
	// POPUP_PROPERTIES, gets the property headings.
	if (type.equals(POPUP_PARAMETERS)) {
	    header = columnHeader1;
	} else {
	    header = columnHeader2;
	}

	// パラメータの数だけの配列を作成し、名前と値とを分けて格納する
	String[][] tableData = new String[data.length][2];

	for (int i = 0; i < data.length; i++) {
	    // Entries are split at the first "=", so "url=a=b" gives name "url" and value "a=b"; an
	    // entry with no "=" shows "????" as its name and the whole entry as its value.
	    int pos = data[i].indexOf("=");
	    if (pos < 0) {
		tableData[i][0] = "????";
		tableData[i][1] = data[i];
	    } else {
		String name = data[i].substring(0, pos);
		if (name.length() == 0) {
		    // An entry beginning with "=" has an empty name, which is shown as "????" instead.
		    name = "????";
		}
		if (type.equals(POPUP_PROPERTIES)) {
		    // Property names lose their first and last character, so "<key>" becomes "key" and
		    // "????" becomes "??"; a one-character name throws StringIndexOutOfBoundsException
		    // here, since substring(1, 0) has its end before its start.
		    name = name.substring(1, name.length() - 1);
		}
		tableData[i][0] = name;
		tableData[i][1] = data[i].substring(pos + 1);
	    }
	}

	JTable table = new JTable(tableData, header) {
	    // Overriding isCellEditable makes every cell read-only, while one row at a time can still
	    // be selected.
	    public boolean isCellEditable(int row, int column) {
		return false;
	    }
	};
	table.setFocusable(false);
	table.getSelectionModel().setSelectionMode(
	    ListSelectionModel.SINGLE_SELECTION);

	return table;
    }
}
