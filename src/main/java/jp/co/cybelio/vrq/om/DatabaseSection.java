/*
 * Keeps the connection settings of one database section, turning null into an empty string on each
 * string setter so the getters never return null. URL parameters and driver properties are kept as
 * parsed DatabaseSectionParameter lists. Their setters parse text lines through
 * DatabaseSectionParameter.parse and keep only the matching kind, and their getters turn them back
 * into text through toString. getDriverProperty searches the parsed list directly.
 */
package jp.co.cybelio.vrq.om;

import java.util.ArrayList;
import java.util.List;

/**
 * VRQ ファイルのデータベースセクション（接続情報の部分）です。<br>
 * URL パラメータは "KEY=value"、ドライバプロパティは "[key]=value" の文字列でやり取りします。<br>
 */
public class DatabaseSection {

    private String jdbc        = "";
    private String className   = "";
    private String databaseUrl = "";
    /**
     * An empty array, not null, means no libraries; the setter and the getter both copy the array,
     * so later changes to either array do not reach this field.
     */
    private String[] libraryPaths = new String[0];
    /**
     * Each of the two lists holds parameters of one kind only, as setParameters filters them.
     */
    private List<DatabaseSectionParameter> urlParameters    = new ArrayList<>();
    private List<DatabaseSectionParameter> driverProperties = new ArrayList<>();
    /** -1 は自動（JOIN データ形式）です。 */
    private int    format  = -1;
    private String connect = "";
    private String dbq     = "";

    public String getJdbc() {
        return jdbc;
    }

    public void setJdbc(String jdbc) {
        this.jdbc = nvl(jdbc);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = nvl(className);
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public void setDatabaseUrl(String databaseUrl) {
        this.databaseUrl = nvl(databaseUrl);
    }

    public String[] getLibraryPaths() {
        return libraryPaths.clone();
    }

    /**
     * @param paths null または空配列はライブラリパスなしを表します
     */
    public void setLibraryPaths(String[] paths) {
        libraryPaths = (paths == null) ? new String[0] : paths.clone();
    }

    public String[] getUrlParameters() {
        return toStrings(urlParameters);
    }

    public void setUrlParameters(String[] params) {
        setParameters(urlParameters, DatabaseSectionParameter.TYPE_URL_PARAMETER, params);
    }

    public String[] getDriverProperties() {
        return toStrings(driverProperties);
    }

    public void setDriverProperties(String[] params) {
        setParameters(driverProperties, DatabaseSectionParameter.TYPE_DRIVER_PROPERTY, params);
    }

    /**
     * @param key 括弧なしのキー（"user" など）
     * @return String 値。該当するプロパティがなければ null
     */
    public String getDriverProperty(String key) {
        // Linear scan in stored order, so with duplicate keys the first one wins; the match is
        // case sensitive, and a null key finds nothing because equals(null) is false.
        for (DatabaseSectionParameter p : driverProperties) {
            if (p.getKey().equals(key)) {
                return p.getValue();
            }
        }
        return null;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getConnect() {
        return connect;
    }

    public void setConnect(String connect) {
        this.connect = nvl(connect);
    }

    public String getDbq() {
        return dbq;
    }

    public void setDbq(String dbq) {
        this.dbq = nvl(dbq);
    }

    private static String nvl(String s) {
        return (s == null) ? "" : s;
    }

    private static String[] toStrings(List<DatabaseSectionParameter> list) {
        String[] ret = new String[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i).toString();
        }
        return ret;
    }

    /** 種別の異なるものと解析できないものは捨てます。 */
    private static void setParameters(List<DatabaseSectionParameter> list, int type, String[] params) {
        // Clearing first makes each call replace the whole list; a null array leaves it empty.
        list.clear();
        for (int i = 0; params != null && i < params.length; i++) {
            DatabaseSectionParameter p = DatabaseSectionParameter.parse(params[i]);
            // Example: {"HOST=db1", "[user]=sa", "junk"} given as URL parameters keeps only
            // HOST=db1, dropping the driver property and the unparseable line.
            if (p.getType() == type) {
                list.add(p);
            }
        }
    }
}
