/*
 * Static helpers that work on ConnectInfo and DatabaseSection objects: they render a database URL
 * template with parameter names, replace URL parameters or driver properties, and copy fields
 * between a DatabaseSection and a ConnectInfo in both directions. Parameters and properties are
 * handled as key=value strings throughout.
 */
package jp.co.cybelio.vrq.util;

import java.text.MessageFormat;

import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.DatabaseSection;

/**
 * <P>
 * ConnectInfoのユーティリティクラスです。
 * </P>
 */
public class ConnectInfoUtilities {

    /**
     * 接続先データベースURLの書式パラメータ部分をパラメータ名に置き換えた文字列を取得します。
     *
     * @param info ConnectInfo  コネクションオブジェクト
     * @return String   接続先データベースURL
     */

    public static String getDatabaseUrlByParamName(ConnectInfo info) {
        // A null info yields an empty string; with no URL parameters, the stored URL is returned
        // untouched.
        if (info == null) {
            return "";
        }
        String params[] = info.getUrlParameters();
        if (params.length == 0) {
            return info.getDatabaseUrl();
        }
        String[] argParams = new String[params.length];
        for (int i = 0; i < argParams.length; i++) {
            int pos = params[i].indexOf("=");
            if (pos > 0) {
                argParams[i] = "<" + params[i].substring(0, pos) + ">";
            } else {
                argParams[i] = "<???>";
            }
        }
        String databaseUrl = "";
        // A URL that MessageFormat cannot format falls back to the raw URL; MessageFormat also
        // treats single quotes in the URL as quoting.
        try {
            databaseUrl = MessageFormat.format(info.getDatabaseUrl(), argParams);
        } catch (Exception ex) {
            return info.getDatabaseUrl();
        }
        return databaseUrl;
    }

    /**
     * 接続先データベースURLの書式パラメータ部分を指定された文字列配列で置換します。
     *
     * @param info ConnectInfo  コネクションオブジェクト
     * @param params String[][]     置換パラメータ文字列
     */
    public static void replaceUrlParameters(ConnectInfo info, String[][] params) {
        // Each row's first two cells are joined as key=value, so a row shorter than two cells
        // throws ArrayIndexOutOfBoundsException.
        int size = params.length;
        String[] argParams = new String[size];
        for (int i = 0; i < size; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append(params[i][0]);
            sb.append("=");
            sb.append(params[i][1]);
            argParams[i] = sb.toString();
        }
        replaceUrlParameters(info, argParams);
    }

    /**
     * 接続先データベースURLの書式パラメータ部分を指定された文字列配列で置換します。
     *
     * @param info ConnectInfo  コネクションオブジェクト
     * @param params String[]   置換パラメータ文字列
     */

    public static void replaceUrlParameters(ConnectInfo info, String[] params) {
        // The existing URL parameters are cleared first, so only the given ones remain.
        info.clearUrlParameters();
        info.setUrlParameters(params);
    }

    /**
     * ドライバプロパティを指定された文字列配列で置換します。
     * キーが[]で囲まれた既存のプロパティを除き、指定されたプロパティを追加します。
     *
     * @param info ConnectInfo  コネクションオブジェクト
     * @param props String[]   置換パラメータ文字列
     */
    public static void replaceDriverProperties(ConnectInfo info, String[] props) {
        String[] oldParams = info.getDriverProperties();

        // Entries whose key is wrapped in square brackets are blanked and left out of the count.
        // For example, old user=a and [opt]=1 with new x=2 yield user=a, x=2.
        int keptSize = oldParams.length;
        for (int i = 0; i < oldParams.length; i++) {
            int pos = oldParams[i].indexOf("=");
            if (pos > 0) {
                String left = oldParams[i].substring(0, pos);
                if (left.startsWith("[") && left.endsWith("]")) {
                    oldParams[i] = "";
                    keptSize--;
                }
            }
        }
        int index = 0;
        String[] newParams = new String[keptSize + props.length];
        for (int i = 0; i < oldParams.length; i++) {
            if (!oldParams[i].equals("")) {
                newParams[index++] = oldParams[i];
            }
        }
        for (int i = 0; i < props.length; i++) {
            newParams[index++] = props[i];
        }
        info.setDriverProperties(newParams);
    }

    /**
     * データベースセクションから接続先管理情報を作成します。
     *
     * @param ds DatabaseSection obj   データベースセクション
     * @return ConnectInfo  接続先管理情報
     */
    public static ConnectInfo createConnectInfo(DatabaseSection ds) {
        if (ds == null) {
            return null;
        }
        ConnectInfo info = new ConnectInfo();
        // The section's jdbc value becomes the entry name, and library embedding is switched on
        // only when at least one path is given.
        info.setName(ds.getJdbc());
        String[] paths = ds.getLibraryPaths();
        info.setLibraryPaths(paths);
        if (paths != null && paths.length > 0) {
            info.setEmbedLibraryPath(true);
        }
        info.setClassName(ds.getClassName());
        info.setDatabaseUrl(ds.getDatabaseUrl());
        info.setUrlParameters(ds.getUrlParameters());
        info.setDriverProperties(ds.getDriverProperties());
        info.setFormat(ds.getFormat());

        // The user name and password are also taken from the user and password driver properties
        // when those are present.
        String user = ds.getDriverProperty("user");
        if (user != null) {
            info.setUserName(user);
        }
        String passwd = ds.getDriverProperty("password");
        if (passwd != null) {
            info.setPassword(passwd);
        }
        return info;
    }

    /**
     * データベースセクションの内容を更新します。
     *
     * @param ds DatabaseSection obj   対象データベースセクション
     * @param info ConnectInfo     接続先管理情報
     */
    public static void updateDatabaseSection(DatabaseSection ds,
        ConnectInfo info) {
        // If either argument is null, nothing is changed.
        if (ds == null) {
            return;
        }
        if (info == null) {
            return;
        }
        ds.setJdbc(info.getName());
        // Library paths are copied only when embedding is on; otherwise the section's paths are
        // set to null.
        if (info.isEmbedLibraryPath()) {
            ds.setLibraryPaths(info.getLibraryPaths());
        } else {
            ds.setLibraryPaths(null);
        }
        ds.setClassName(info.getClassName());
        ds.setDatabaseUrl(info.getDatabaseUrl());
        ds.setUrlParameters(info.getUrlParameters());
        ds.setDriverProperties(info.getDriverProperties());
        ds.setFormat(info.getFormat());
    }
}
