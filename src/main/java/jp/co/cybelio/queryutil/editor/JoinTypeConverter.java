/*
 * Maps the join-type codes -1, 0, 1 and 2 to display labels read from configuration, and maps the
 * labels back to those codes.
 */
package jp.co.cybelio.queryutil.editor;

import com.jidesoft.converter.EnumConverter;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;

/**
 * 結合種別を変換するためのクラスです。
 * 
 */
public class JoinTypeConverter extends EnumConverter {
    /** 設定情報。 */
    private static final QueryUtilConfiguration config = QueryUtilConfiguration
            .getInstance();
    
    /** 名称。 */
    private static final String NAME = "JoinType";
    
    /** 設定値。 */
    private static final Object[] VALUES = { new Integer(-1), new Integer(0),
            new Integer(1), new Integer(2) };
    
    /** 文字表現。 */
    private static final String[] STRINGS = {
            config.getString("connectUtil.infolist.joinType.auto"),
            config.getString("connectUtil.infolist.joinType.0"),
            config.getString("connectUtil.infolist.joinType.1"),
            config.getString("connectUtil.infolist.joinType.2") };
    
    /**
     * The constructor.
     */
    public JoinTypeConverter() {
        // The converter is registered under the name JoinType with Integer as the converted type.
        super(NAME, Integer.class, VALUES, STRINGS);
    }
}
