package jp.co.cybelio.vrq.connect;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.VrqObject;

/**
 * Connection オブジェクトを管理するクラスです。<br>
 * ドライバのロードや接続操作はすべてここを通して行います。<br>
 * <br>
 * 内部では HashSet&lt;JdbcDriverLoader&gt; Set&lt;JdbcDriverLoader&gt;
 * と Hashtable で管理しており、
 * ConnectInfo を細かく分析してどのドライバを使用するかをチェックします。
 * ドライバは原則的に同じインスタンスを使用します。<br>
 * <br>
 * このクラスはシングルトンです。<br>
 * @see jp.co.cybelio.vrq.connect.JdbcDriverLoader
 */
public class ConnectionManager implements PropertyChangeListener {
    
    /**
     * The single instance is built once when the class loads, so getInstance never creates
     * anything and always returns this same object.
     */
    private static ConnectionManager manager = new ConnectionManager();
    
    /**
     * JDBC の接続ユーザ名を定数化しています。<br>
     * <br>
     * =&quot;user&quot;
     */
    public static final String KEY_USER   = "user";
    
    /**
     * JDBC の接続パスワードを定数化しています。<br>
     * <br>
     * =&quot;password&quot;
     */
    public static final String KEY_PASSWD = "password";
    
    /**
     * ODBC ブリッジを指示するキーワードです。<br>
     * <br>
     * =&quot;ODBC&quot;
     */
    public static final String KEYWORD_ODBC       = "ODBC";
    
    /**
     * ODBC ブリッジのクラス名を定数化しています。<br>
     * <br>
     * =&quot;sun.jdbc.odbc.JdbcOdbcDriver&quot;
     */
    public static final String KEYWORD_ODBC_CLASS = "sun.jdbc.odbc.JdbcOdbcDriver";
    
    /**
     * Several ConnectInfo keys may map to the same loader value. ConnectInfo objects with equal
     * hashCode count as one registration. Native-library types never get an entry here.
     */
    private Hashtable loaderReference;      // key = ConnectInfo のハッシュ値, value = JdbcDriverLoader のハッシュ値
    /**
     * Holds JdbcDriverLoader instances with equality by className, type and path. Each is
     * referenced by at least one value in loaderReference.
     */
    private HashSet   loaderSet;
    /**
     * Holds at most one JdbcNativeLibDriverLoader per type, because registerNLLoader reuses an
     * existing loader of the same type instead of adding another.
     */
    private HashSet   nativeLibLoaderSet;
    
    /**
     * インスタンス取得を制限しています。<br>
     * 呼ばれた時にはすべての内部領域を初期化します。<br>
     */
    private ConnectionManager() {
        super();
        
        // 内部領域初期化
        init();
    }
    
    /**
     * シングルトンで取得したい場合に呼び出します。<br>
     * スレッド間の重複を避けるため
     * synchronized でロックをかけます。<br>
     * @return ConnectionManager シングルトンインスタンス
     */
    public static synchronized ConnectionManager getInstance() {
        return manager;
    }
    
    /**
     * 渡された ConnectInfo 情報から接続に必要なドライバとクラスローダをロードします。<br>
     * <br>
     * @param info
     * @return boolean true:ロード成功、false:失敗またはすでに同じ情報が登録されているなどにより作成しなかった
     * @see jp.co.cybelio.vrq.connect.JdbcDriverLoader
     * @see jp.co.cybelio.vrq.connect.JdbcNativeLibDriverLoader
     */
    public boolean register(ConnectInfo info) {
        // Driver Type を解析
        int jdbcDriverType = JdbcDriverLoader.getDriverType(info);
        
        // Native types (100 and above) bypass loaderReference and loaderSet entirely.
        if (jdbcDriverType >= JdbcDriverLoader.TYPE_NL_COMMON) {
            // Native Library Type として登録を行う
            return registerNLLoader(info, jdbcDriverType);
        }
        
        // このクラスが保持するクラスローダと互換性を調べて
        // Driver#connect() を呼び出せるか判定
        String hashId = Integer.toString(info.hashCode());
        // A second register of the same ConnectInfo changes nothing and reports false.
        if (loaderReference.containsKey(hashId)) {
            // 同じ ConnectInfo 情報が登録済み
            return false;
        }
        
        JdbcDriverLoader jdl = null;
        boolean          exists = false;
            
        // まずはセットを走査して ConnectInfo から JdbcDriverLoader の
        // 互換性を調べる
        Iterator it = loaderSet.iterator();
        // The first loader with the same class name and a path list covering the requested paths
        // is shared. The new ConnectInfo only gets a reference to it.
        while (it.hasNext()) {
            jdl = (JdbcDriverLoader) it.next();
            if (jdl.isAvailable(info)) {
                exists = true;
                break;
            }
        }
        
        // イテレータで見つかれば「存在」判定とする
        if ( !exists) {
            // 不存在の場合この時点で新規作成
            jdl = new JdbcDriverLoader(info);
            // A loader that could not build its class loader is neither referenced nor stored.
            if ( !jdl.isEnabled()) {
                // 作成できなかった場合は登録失敗とする
                return false;
            }
        }
        
        // 登録処理開始
        // 参照 Map に登録
        String refValue = Integer.toString(jdl.hashCode());
        // The reference is stored before the set is touched, so a reused loader only needs this
        // entry.
        loaderReference.put(hashId, refValue);
        
        // 既存時は処理しない
        if (exists) {
            return true;
        }
        
        // 項目 Set に登録
        return loaderSet.add(jdl);
    }

    /**
     * ネイティブのコア API（DLLなど）のパスも登録します。
     * @param info
     * @param type
     * @return boolean true:新規に登録した、false:同じタイプが登録済みまたは無効
     */
    protected boolean registerNLLoader(ConnectInfo info, int type) {
        
        JdbcNativeLibDriverLoader jnldl = null;
        
        // A false result here means no new loader was created. It does not mean failure, because
        // the existing loader of this type has just been given the extra paths.
        Iterator it = nativeLibLoaderSet.iterator();
        while (it.hasNext()) {
            jnldl = (JdbcNativeLibDriverLoader) it.next();
            if (type == jnldl.getType()) {
                // タイプが同一のものが見つかったので、パスだけ更新して終了
                jnldl.updatePath(info.getLibraryPaths());
                return false;
            }
        }
        
        // 見つからなかったので新たに作成
        jnldl = new JdbcNativeLibDriverLoader(info);
        
        // 生成時にも Native Library の判定結果がこの機能で有効かチェックする
        if (jnldl.getType() < JdbcDriverLoader.TYPE_NL_COMMON) {
            // 生成したインスタンスが無効な場合
            // 解析上は Native Library だったが ClassName が不適合な場合など
            return false;
        }
        
        // 生成したインスタンスの各種状態を解析して登録
        // ただし、ここでの Enabled 状態は有効・無効を問わず登録する
        nativeLibLoaderSet.add(jnldl);
        return true;
    }
    
    /**
     * ConnectInfo を登録している場合に内部イテレータから削除します。<br>
     * @param info
     * @return boolean true:登録されており削除を完了した、false:未登録状態
     */
    public boolean remove(ConnectInfo info) {
        // ConnectInfo を基に ClassLoader 自体の登録を
        // 解除するかを判定する
        String hashId = Integer.toString(info.hashCode());
        // The reference is dropped first so containsValue below shows whether any other
        // ConnectInfo still shares the same loader.
        Object obj = loaderReference.remove(hashId);
        if (obj == null) {
            // ConnectInfo が未登録
            return false;
        }
        
        // The loader leaves loaderSet only when its last reference is gone.
        if ( !loaderReference.containsValue(obj)) {
            // まだ Reference として利用されている場合を除外
            
            // セットから ClassLoader を検索
            JdbcDriverLoader target = null;
            Iterator it = loaderSet.iterator();
            while (it.hasNext()) {
                target = (JdbcDriverLoader) it.next();
                String tmpId = Integer.toString(target.hashCode());
                if (tmpId.equals(obj.toString())) {
                    // ClassLoader 発見
                    break;
                }
                // Reset so that target is null after the loop when no loader matched.
                target = null;
            }
            
            // 発見したらセットから外す
            if (target != null) {
                return loaderSet.remove(target);
            }
        } else {
            // reference にまだ有効なデータ有り
            return true;
        }
        
        // Also true when the referenced loader was no longer in the set.
        return true;
    }
    
    /**
     * ConnectInfo が参照している ClassLoader の破棄を要求された場合の処理です。<br>
     * PropertyChangeListener として登録されている場合は
     * プロパティが変化するタイミングで呼び出されます。<br>
     * <br>
     * @param info
     * @return boolean true:呼び出し成功(ロード成功)、false:失敗
     */
    public boolean rebuild(ConnectInfo info) {
        // まず Driver Type を判定する
        int jdbcDriverType = JdbcDriverLoader.getDriverType(info);
        // Native types are handled like register, so a path change only extends the existing
        // native loader of that type.
        if (jdbcDriverType >= JdbcDriverLoader.TYPE_NL_COMMON) {
            // Native Library を利用した JDBC ドライバ登録を行う
            return registerNLLoader(info, jdbcDriverType);
        }

        String hashId = Integer.toString(info.hashCode());
        Object obj = loaderReference.get(hashId);
        if (obj == null) {
            // ConnectInfo が未登録
            return false;
        }
        
        // 対応するセット内部の ClassLoader を検索
        boolean          available = false;
        JdbcDriverLoader jdl       = null;
        Iterator         it        = loaderSet.iterator();
        // When the loader already referenced still matches the changed info, nothing is rebuilt.
        while (it.hasNext()) {
            jdl = (JdbcDriverLoader) it.next();
            String tmpId = Integer.toString(jdl.hashCode());
            if (tmpId.equals(obj.toString())) {
                // ClassLoader を再利用可能か判定
                if (jdl.isAvailable(info)) {
                    available = true;
                }
                // マッチした時点で走査終了
                break;
            }
            jdl = null;
        }
        
        if (available) {
            // 利用できる場合の動作としては、ただリターンします。
            return true;
        }
        
        // 指示された ClassLoader は既存のものでは利用できない場合（className に差分あり）
        if (jdl != null) {
            // どの ConnectInfo が同一の Loader を多重参照しているかを
            // 判定。
            it = loaderReference.values().iterator();
            // The count includes this ConnectInfo's own entry, so more than one means other
            // registrations still share the loader.
            int cnt = 0;
            while (it.hasNext()) {
                String tmpVal = it.next().toString();
                if (tmpVal.equals(obj.toString())) {
                    // マッチした
                    cnt++;
                }
            }
            
            if (cnt > 1) {
                // 2つ以上参照があれば外すだけ。
                loaderReference.remove(hashId);
            } else {
                // 最後の参照が外れたので、オブジェクト Set からも除外
                loaderReference.remove(hashId);
                loaderSet.remove(jdl);
            }
        } else {
            // 参照だけ残っているパターンから外す
            loaderReference.remove(hashId);
        }
        
        // ここまで来たら再登録処理を行う
        // 利用可能な既存の JdbcDriverLoader があればそれを参照する
        jdl = null;
        // After detaching, the info is re-attached to any matching loader, or a new one is created
        // as in register.
        it = loaderSet.iterator();
        while (it.hasNext()) {
            jdl = (JdbcDriverLoader) it.next();
            if (jdl.isAvailable(info)) {
                break;
            }
            jdl = null;
        }
            
        // イテレータで見つかれば「存在」判定とする
        if (jdl != null) {
            // 同一の判定の JdbcDriverLoader が存在
            // 参照を置いて終わる
            loaderReference.put(hashId, Integer.toString(jdl.hashCode()));
            return true;
        } else {
            // 不存在の場合この時点で新規作成
            jdl = new JdbcDriverLoader(info);
            if (jdl.isEnabled()) {
                // 作成できた場合は新規登録成功とする
                loaderReference.put(hashId, Integer.toString(jdl.hashCode()));
                // 項目 Set に登録
                return loaderSet.add(jdl);
            }
        }
        
        // Reached when a new loader could not be enabled. The reference was already removed, so
        // the info ends up unregistered.
        return false;
    }
    
    /**
     * 内部領域の初期化を行います。<br>
     * コンストラクタから呼ばれます。<br>
     */
    public void init() {
        // JdbcDriverLoader
        if (loaderReference == null) {
            // init is public. Calling it later clears all registrations, including native loaders,
            // while keeping the same collection objects.
            loaderReference = new Hashtable();
        } else {
            loaderReference.clear();
        }
        
        if (loaderSet == null) {
            loaderSet = new HashSet();
        } else {
            loaderSet.clear();
        }
        
        if (nativeLibLoaderSet == null) {
            nativeLibLoaderSet = new HashSet();
        } else {
            nativeLibLoaderSet.clear();
        }
    }
    
    /**
     * JDBC 用の接続を生成して VrqObject を取得します。<br>
     * 未実装のため、常に UnsupportedOperationException をスローします。<br>
     * @param info
     * @param user
     * @param passwd
     * @return VrqObject
     */
    public VrqObject connect(ConnectInfo info, String user, String passwd) {
        throw new UnsupportedOperationException("Not Yet Implement.");
    }
    
    /**
     * 渡された VrqObject と同じ情報で新しい接続を生成して VrqObject
     * で返します。<br>
     * 未実装のため、常に UnsupportedOperationException をスローします。<br>
     * @param vrqObject
     * @param user
     * @param passwd
     * @return VrqObject
     * @see #connect(ConnectInfo, String, String)
     */
    public VrqObject connect(VrqObject vrqObject, String user, String passwd) {
        throw new UnsupportedOperationException("Not Yet Implement.");
    }
    
    /**
     * 渡された ConnectInfo のクラス名から Driver を取得します。<br>
     * ドライバを取得できなかった場合は null を返します。<br> 
     * @param info
     * @return Driver 渡された ConnectInfo に対応する Driver
     * @throws DriverLoadException 内部エラー。クラスパス不正などが含まれます
     */
    public Driver getDriver(ConnectInfo info) throws DriverLoadException {
        Driver driver = null;
        
        // Only the exact, case-sensitive name "ODBC" selects the bridge. The bridge is loaded
        // without any registered loader and yields null if it cannot be created.
        if (info.getName().equals(KEYWORD_ODBC)) {
            driver = getOdbcDriver();
        } else {
            // Any other name needs a prior register (or a native type), otherwise the result is
            // null.
            JdbcDriverLoader jdl = findDriverLoader(info);
            if (jdl == null) {
                // ドライバ未発見
                return null;
            }
            
            try {
                // Driver のインスタンス化
                Class clazz = Class.forName(jdl.getClassName(), true, jdl.getClassLoader());
                driver      = (Driver) clazz.newInstance();
            } catch (Exception e) {
                // Every reflective failure is wrapped. DriverLoadException maps the cause type to
                // a configured message.
                throw new DriverLoadException(e);
            }
        }
        
        return driver;
    }
    
    /**
     * 渡された Driver と ConnectInfo の情報から Connection を取得します。<br>
     * ConnectInfo のプロパティにユーザ、パスワードが設定されていない場合は
     * 渡された認証情報を使用します。<br>
     * <br> 
     * @param info
     * @param driver Driver オブジェクト
     * @param user ユーザ情報
     * @param passwd パスワード情報
     * @return Connection Connection が取得できます
     * @throws SQLException 接続エラー
     * @see java.sql.Connection
     */
    public Connection getConnection(ConnectInfo info, Driver driver, 
                                    String user, String passwd) throws SQLException {
        
        Connection conn = null;
        
        try {
            Properties props = info.getProperties();
            
            // ユーザ、パスワードが渡されていない場合に渡された認証情報で設定
            String propUser = props.getProperty(KEY_USER);
            // Values already present in the info's properties win, and the arguments only fill
            // missing or empty ones. Properties rejects null values, so user must be non-null
            // whenever this branch runs.
            if (propUser == null || propUser.length() == 0) {
                props.put(KEY_USER, user);
            }
            String propPasswd = props.getProperty(KEY_PASSWD);
            // Same rule as for user: passwd must be non-null whenever the property is missing or
            // empty.
            if (propPasswd == null || propPasswd.length() == 0) {
                props.put(KEY_PASSWD, passwd);
            }
            
            String url = info.getUrl();
            
            // Per the JDBC Driver contract, connect returns null rather than throwing when the
            // driver does not accept this URL.
            conn = driver.connect(url, props);
        } catch (SQLException sqle) {
            throw sqle;
        }
        
        return conn;
    }
    
    /**
     * 渡された ConnectInfo のクラス名から Driver を取得して Connection を取得します。<br>
     * 利用可能な JdbcDriverLoader が登録されていればそれを使用し、
     * なければこの場で生成します。<br>
     * ネイティブライブラリ型の場合は未登録であれば登録を行います。<br>
     * <br>
     * @param info
     * @param user ユーザ情報
     * @param passwd パスワード情報
     * @return Connection Connection が取得できます
     * @throws DriverLoadException Driver の取得でエラー
     * @throws SQLException 接続エラー
     * @see java.sql.Connection
     */
    public Connection getConnectionTemporarily(ConnectInfo info, String user, String passwd)
        throws DriverLoadException, SQLException {
        
        JdbcDriverLoader jdl = null;
        
        // Driver Type を解析
        int jdbcDriverType = JdbcDriverLoader.getDriverType(info);

        if (jdbcDriverType < JdbcDriverLoader.TYPE_NL_COMMON) {
            // A matching registered loader is reused. Otherwise a new one is built for this call
            // only and is never added to loaderSet.
            Iterator it = loaderSet.iterator();
            while (it.hasNext()) {
                JdbcDriverLoader loader = (JdbcDriverLoader) it.next();
                if (loader.isAvailable(info)) {
                    jdl = loader;
                    break;
                }
            }
            
            if (jdl == null) {
                jdl = new JdbcDriverLoader(info);
            }
            
            if ( !jdl.isEnabled()) {
                // Returns null instead of throwing when no usable class loader could be built.
                return null;
            }
        } else {
            // Native Library の場合はすでに同じタイプのものが登録済みか判定
            jdl = findDriverLoader(info);
            // A native loader is registered on first use, and its paths are merged on later calls.
            // The second lookup picks up the loader just added.
            if (jdl == null) {
                registerNLLoader(info, jdbcDriverType);
            }
            
            jdl = findDriverLoader(info);
            if (jdl == null) {
                // 作成に失敗。ドライバ自体が存在しない場合は作成しない。
                return null;
            }
        }
        
        Driver     driver = null;
        Connection conn       = null;
        
        try {
            Class clazz = Class.forName(jdl.getClassName(), true, jdl.getClassLoader());
            driver      = (Driver) clazz.newInstance();
            
            Properties props = info.getProperties();
            // Unlike getConnection, the arguments always overwrite user and password. Both must be
            // non-null because Properties rejects null values.
            props.put(KEY_USER, user);
            props.put(KEY_PASSWD, passwd);
            
            String url = info.getUrl();
            
            conn = driver.connect(url, props);
        } catch (SQLException sqle) {
            throw sqle;
        } catch (Exception ex) {
            // SQLException passes through unchanged, and everything else from class loading or
            // instantiation is wrapped.
            throw new DriverLoadException(ex);
        }
        
        return conn;
    }

    /**
     * Any property change on a ConnectInfo triggers rebuild, whatever the property name. Events
     * from other sources are ignored.
     */
    public void propertyChange(PropertyChangeEvent e) {
        // 必ず ConnectInfo のインスタンスだけを処理する
        if (e.getSource() instanceof ConnectInfo) {
            rebuild((ConnectInfo) e.getSource());
        }
    }

    /**
     * 渡された ConnectInfo に対応する ClassLoader を取得します。<br>
     * @param info
     * @return ClassLoader 対応した ClassLoader が返されます
     */
    public ClassLoader getAvailableClassLoader(ConnectInfo info) {
        // A loader created here is not registered, so a later call builds another one.
        JdbcDriverLoader jdl = findDriverLoader(info);
        if (jdl == null) {
            // 不存在の場合この時点で新規作成
            jdl = new JdbcDriverLoader(info);
            // isAvailable also checks isEnabled, so a loader whose files were missing yields null.
            if ( !jdl.isAvailable(info)) {
                // 作成できなければ失敗とする
                return null;
            }
        }
        
        return jdl.getClassLoader();
    }
    
    /**
     * 渡された ConnectInfo に対応する JdbcDriverLoader を検索します。<br>
     * <br>
     * @param info
     * @return JdbcDriverLoader ConnectInfo に対応する
     * JdbcDriverLoader。JdbcNativeLibDriverLoader の場合もあります
     */
    protected JdbcDriverLoader findDriverLoader(ConnectInfo info) {
        
        // Driver Type を解析
        int jdbcDriverType = JdbcDriverLoader.getDriverType(info);

        // The native lookup also merges the info's library paths into the found loader as a side
        // effect.
        if (jdbcDriverType >= JdbcDriverLoader.TYPE_NL_COMMON) {
            // Native Library Type のロードを行う
            Iterator                 it   = nativeLibLoaderSet.iterator();
            JdbcNativeLibDriverLoader jnldl = null;
            while (it.hasNext()) {
                jnldl = (JdbcNativeLibDriverLoader) it.next();
                
                // 該当するドライバのタイプを発見したら処理終了
                if (jdbcDriverType == jnldl.getType()) {
                    // パスを更新する
                    // もし更新が不要だったら updatePath() 内部で判定
                    jnldl.updatePath(info.getLibraryPaths());
                    return jnldl;
                }
            }
            
            return null;
        }
        
        String hashId = Integer.toString(info.hashCode());
        Object obj = loaderReference.get(hashId);
        if (obj == null) {
            // ConnectInfo が未登録
            return null;
        }
        
        // 対応するセット内部の ClassLoader を検索
        JdbcDriverLoader jdl = null;
        Iterator         it   = loaderSet.iterator();
        while (it.hasNext()) {
            jdl = (JdbcDriverLoader) it.next();
            String target = Integer.toString(jdl.hashCode());
            // The loader is matched by its content hash string, not by identity or by id.
            if (target.equals(obj.toString())) {
                return jdl;
            }
        }
        
        return null;
    }
    
    /**
     * ODBC デフォルトドライバのインスタンスを生成して返します。<br>
     * @return Driver ODBC Driver
     */
    protected Driver getOdbcDriver() {
        Driver driver = null;
        
        try {
            // Loaded through the caller's class loader. Any failure is printed and null is
            // returned instead of throwing.
            Class clazz = Class.forName(KEYWORD_ODBC_CLASS);
            driver      = (Driver) clazz.newInstance();
        } catch (Exception e) {
            // 控えめに出力
            e.printStackTrace();
        }
        
        return driver;
    }
    
}
