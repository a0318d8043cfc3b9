package jp.co.cybelio.vrq.connect;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * Driver と ClassLoader のセットを保持します。<br>
 * @see jp.co.cybelio.vrq.connect.ConnectionManager
 * @see jp.co.cybelio.vrq.connect.JdbcNativeLibDriverLoader
 */
public class JdbcDriverLoader {
    
    /**
     * 自己の状態が無効であることを簡易判定するための状態値です。<br>
     * <br>
     */
    public static final int TYPE_UNKNOWN      = -1;
    
    /**
     * 基本型の JDBC ドライバを示します。<br>
     * <br>
     */
    public static final int TYPE_BASIC        = 0;
    
    /**
     * 以降に TYPE_NL_* を定数化します。<br>
     * 数値の判定基準として
     * 状態値が 100 以降になっている場合は
     * JdbcNativeLibDriverLoader 型に
     * キャストが可能であることを示します。<br>
     * <br>
     */
    public static final int TYPE_NL_COMMON    = 100;
    
    /**
     * JDBC ドライバを OCI ドライバで使用することを示します。<br>
     * HINT_ORACLE_OCI_URL の値からスタティックに判定します。<br>
     * <br>
     */
    public static final int TYPE_NL_ORACLE_OCI   = TYPE_NL_COMMON + 1;
    
    /**
     * DB2 のネイティブアプリ版ドライバを使用する場合の状態を示します。<br>
     * HINT_DB2_APP_CLASS のクラス名と決め打ちで判定を行います。<br>
     * <br>
     */
    public static final int TYPE_NL_DB2_APP      = TYPE_NL_COMMON + 2;
    
    /**
     * HSQLDB を使用する場合の状態を示します。<br>
     * ローカルの DB ファイルを使って接続している場合に有効になります。<br>
     * <br>
     */
    public static final int TYPE_NL_HSQLDB_FILE  = TYPE_NL_COMMON + 3;
    
    /**
     * TYPE_NL_ORACLE_OCI などが持つ、
     * URL による判定キーを定数化しています。<br>
     * <br>
     */
    protected static final String HINT_ORACLE_OCI_URL   = "jdbc:oracle:oci";
    
    /**
     * TYPE_NL_DB2_APP が持つ、
     * JDBC ドライバクラス指定による判定キーを定数化しています。<br>
     * <br>
     */
    protected static final String HINT_DB2_APP_CLASS = "COM.ibm.db2.jdbc.app.DB2Driver";
    
    /**
     * TYPE_NL_HSQLDB_FILE が持つ、
     * URL による判定キーを定数化しています。<br>
     * <br>
     */
    protected static final String HINT_HSQLDB_FILE_URL = "jdbc:hsqldb:file:";
    
    /**
     * Built from Object's identity hash, so it differs per instance even for equal loaders.
     * ConnectionManager keys on hashCode(), not on this value.
     */
    protected String id;
    protected int    type;
    protected String className;
    protected String path[];
    protected ClassLoader classLoader;
    protected boolean enabled;
    
    public JdbcDriverLoader() {
        super();
        
        // 初期化
        init();
    }
    
    /**
     * init must run first, and className and path must be set before createClassLoader, which
     * reads them. In a subclass the overriding createClassLoader runs here, before the subclass
     * constructor body.
     */
    public JdbcDriverLoader(ConnectInfo info) {
        this();
        
        // ConnectInfo からクラスローダの生成準備
        className = info.getClassName();
        
        // ライブラリ・パスのコピー
        path = info.getLibraryPaths();
        
        // DriverType を解析
        type = JdbcDriverLoader.getDriverType(info);
        
        // クラスローダを生成
        createClassLoader();
    }

    /**
     * 渡された ConnectInfo に対して有効な ClassLoader かを判定します。<br>
     * 
     * @param info
     * @return boolean true:利用可能、false:利用不可
     */
    public boolean isAvailable(ConnectInfo info) {
        // The class name match is exact and case-sensitive, while getDriverType compares the DB2
        // class name ignoring case.
        if ( !isEnabled()) {
            return false;
        }
        
        // まず ClassName 判定
        if ( !className.equals(info.getClassName())) {
            // 異なっている
            return false;
        }
        
        // 次に path 比較
        String[] targets = info.getLibraryPaths();
        // The held paths must include every requested path, with order and duplicates ignored.
        // Example: held {a.jar, b.jar} accepts {b.jar} but rejects {a.jar, c.jar}. An info with no
        // paths matches any enabled loader of the same class.
        if (path.length < targets.length) { 
            return false;
        }
        
        boolean exists;
        for (int i = 0; i < targets.length; i++) {
            exists = false;
            for (int j = 0; j < path.length; j++) {
                if (path[j].equals(targets[i])) {
                    exists = true;
                    break;
                }
            }
            
            if ( !exists) {
                // 存在しない
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 識別 ID を取得します。<br>
     * 生成時のインスタンス固有のハッシュ値から作成した文字列を返します。<br>
     * <br>
     * @return String 識別 ID
     */
    public String getId() {
        return id;
    }
    
    /**
     * Driver 種別を取得します。<br>
     * Driver に対応する ClassLoader をライブラリパスからロードして生成しましたが
     * エラーになっている場合はそのエラー状態の型を示します。<br>
     * <br>
     * @return int 型の種別
     */
    public int getType() {
        return type;
    }
    
    /**
     * JDBC Driver Class の Java Class Name を示します。<br>
     * ClassLoader で Driver をインスタンス化する際に Class name として使用します。<br>
     * <br>
     * @return String Java Class Name
     */
    public String getClassName() {
        return className;
    }
    
    /**
     * 保持しているライブラリパスの配列を取得します。<br>
     * <br>
     * @return String[] 配列
     */
    public String[] getPath() {
        if (path == null) {
            return new String[0];
        }
        
        String[] ret = new String[path.length];
        for (int i = 0; i < path.length; i++) {
            ret[i] = path[i];
        }
        
        return ret;
    }
    
    /**
     * この Loader の ClassLoader を取得します。<br>
     * <br>
     * @return ClassLoader
     */
    public ClassLoader getClassLoader() {
        return classLoader;
    }
    
    /**
     * この Loader が状態的に Driver の取得を行える状態かを判定します。<br>
     * <br>
     * @return true 常時利用可能、false 無効状態であり Driver が取得できないことを示します
     */
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * ClassLoader の生成を行います。<br>
     * 生成に成功した場合は有効状態になります。<br>
     */
    protected void createClassLoader() {
        // Without paths or a class name the loader stays disabled and has no class loader.
        if (this.path == null || this.path.length == 0) {
            return;
        }
        
        if (this.className == null || this.className.length() == 0) {
            return;
        }
        
        final File[] drivers = new File[path.length];
        for (int i = 0; i < path.length; i++) {
            drivers[i] = new File(path[i]);
            // Every entry must be an existing regular file. A single missing file or a directory
            // leaves the loader disabled.
            if ( !drivers[i].exists() || !drivers[i].isFile()) {
                // 読み込むファイルを特定できない
                return;
            }
        }
        
        // Runs under this code's own permissions, with the system class loader as parent.
        Object obj = AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return new JdbcDriverClassLoader(drivers, 
                                                 ClassLoader.getSystemClassLoader());
            }
        });
        
        // instanceof では null もチェックする
        if (obj instanceof JdbcDriverClassLoader) {
            this.classLoader = (JdbcDriverClassLoader) obj;
            
            // フラグを有効状態に遷移
            this.enabled = true;
        }
    }
    
    /**
     * 内部状態の初期化を行います。<br>
     * JdbcDriverLoader() から呼び出されます。<br>
     */
    protected void init() {
        // *** 必ず id を最初に再 Hash すること
        id = Integer.toString(super.hashCode());
        
        type        = TYPE_UNKNOWN;
        className = null;
        path        = new String[0];
        classLoader = null;
        
        enabled     = false;
    }
 
    /**
     * JdbcDriverLoader についての判定を行います。<br>
     * className, type, path の一致で判定します。<br>
     * <br>
     */
    public boolean equals(Object o) {
        if ( !(o instanceof JdbcDriverLoader)) {
            return false;
        }
        
        JdbcDriverLoader di = (JdbcDriverLoader) o;
        
        // className 比較
        String tmp = di.getClassName();
        if (tmp == null) {
            // 要求する対象自体が null
            if (className != null) {
                return false;
            }
        } else {
            // 要求する対象自体が null でない
            if (className == null) {
                // 自分の className が null
                return false;
            } else {
                if ( !tmp.equals(className)) {
                    // 双方が null ではないが、内容が異なる
                    return false;
                }
            }
        }
        
        // 次は type の比較
        if (di.getType() != type) {
            // type が不一致
            return false;
        }
        
        // 次は path 比較
        // 要素数が一致し、各要素が含まれている必要あり
        String[] work = di.getPath();
        if (work == null) {
            work = new String[0];
        }
        
        // 自分が base になる
        if (path == null && work.length == 0) {
            return true;
        }
        // Paths compare as sets of equal size with order ignored, so {a.jar, b.jar} equals {b.jar,
        // a.jar}.
        if (work.length != path.length) {
            // 数が合わない
            return false;
        }
        
        boolean exists;
        for (int i = 0; i < work.length; i++) {
            exists = false;
            for (int j = 0; j < path.length; j++) {
                if (work[i] == null && path[j] == null) {
                    exists = true;
                    break;
                }
                if (work[i].equals(path[j])) {
                    exists = true;
                    break;
                }
            }
            if ( !exists) {
                // 存在しないパターンが発見
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 目的の設定を一意に識別するための hash を返します。<br>
     * type, className, path の組から生成します。<br>
     * <br>
     * @return int ハッシュ値
     */
    public int hashCode() {
        // type, className, path の組から再hash
        StringBuffer sb = new StringBuffer();
        // The result depends on type, className and the sum of the path hashes, so the order of the
        // paths does not matter, as in equals. Example: type 0, class "x.D", path {"a.jar"} gives
        // 31 + "0x.D".hashCode() + "a.jar".hashCode(). The value changes whenever path grows.
        sb.append(type);
        
        String tmpClassName = className;
        if (tmpClassName == null) {
            tmpClassName = "";
        }
        sb.append(tmpClassName);
        
        int pathHash = 0;
        if (path != null) {
            for (int i = 0; i < path.length; i++) {
                if (path[i] != null) {
                    pathHash += path[i].hashCode();
                }
            }
        }
        
        int hashCode = 1;
        hashCode = 31 * hashCode + sb.toString().hashCode() + pathHash;
        
        return hashCode;
    }
    
    /**
     * 渡された ConnectInfo 情報から Native Library の
     * JDBC ドライバを使用する指定かを判定します。<br>
     * また、DB2 のネイティブアプリ版ドライバも判定処理可能です。<br>
     * <br>
     * @param info
     * @return int 指定が Native Type の場合は定数 TYPE_NL_*** が返ります。<br>
     * 判定の結果、Basic Type の指示の場合は TYPE_BASIC が返ります。
     */
    public static int getDriverType(ConnectInfo info) {
        
        if (info == null) {
            return TYPE_UNKNOWN;
        }
        
        // まず URL が Native Driver を要求しているかをチェック
        String url = info.getUrl();
        // The URL is matched by substring, not prefix. OCI is tested before HSQLDB file, and both
        // are tested before the DB2 class name. The URL and class name must be non-null.
        if (url.indexOf(HINT_ORACLE_OCI_URL) >= 0) {
            // OCI ドライバを要求している
            return TYPE_NL_ORACLE_OCI;
        }
        if (url.indexOf(HINT_HSQLDB_FILE_URL) >= 0) {
            // ローカルファイルパスを要求している
            return TYPE_NL_HSQLDB_FILE;
        }

        // DB2 Native Driver はクラス名で判定
        String clsName = info.getClassName();
        // Case-insensitive, so any capitalisation of the DB2 app driver class selects the native
        // type.
        if (clsName.equalsIgnoreCase(HINT_DB2_APP_CLASS)) {
            // ClassName による DB2 ネイティブドライバ指定
            return TYPE_NL_DB2_APP;
        }
        
        return TYPE_BASIC;
    }
}
