/*
 * Reads the build and version numbers from the versionNumber resource bundle, which is loaded once
 * at class initialisation, and formats them with a configured label as "<label>: <version> (Build:
 * <build>)".
 */
package jp.co.cybelio.queryutil;

import java.util.ResourceBundle;

/**
 * QueryUtilityのバージョン情報などの設定です.
 */
public class Version {

    /** ResourceBundle．versionNumber.propertiesを読み込みます. */
    private static ResourceBundle rb = ResourceBundle
	    .getBundle("jp.co.cybelio.queryutil.versionNumber");

    /**
     * ビルド番号を取得.
     * 
     * @return ビルド番号
     */
    public static String getBuildNumber() {
	// ResourceBundle.getString throws MissingResourceException if the key is absent, so both keys
	// must be present in the bundle.
	return rb.getString("build.number");
    }

    /**
     * バージョン番号を取得.
     * 
     * @return バージョン番号
     */
    public static String getVersionNumber() {
	return rb.getString("version.number");
    }
    
    /**
     * バージョンメッセージの作成.
     * 
     * @return バージョンメッセージ
     */
    public static String getVersionMessage() {
	QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();
	StringBuffer sb = new StringBuffer(config.getString("message.info.version"));
	sb.append(": ");
	sb.append(getVersionNumber());
	sb.append(" (Build: ");
	sb.append(getBuildNumber());
	sb.append(")");
	return sb.toString();
    }
}
