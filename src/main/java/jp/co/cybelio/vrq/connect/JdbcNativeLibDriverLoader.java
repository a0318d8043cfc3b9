/*
 * Handles JDBC drivers that need native libraries. Every driver class loader built here uses one
 * shared parent loader, created once for the class, and more library files can be added after
 * construction. The type set by the superclass is kept only if it is a native type, at
 * TYPE_NL_COMMON or above; otherwise it becomes TYPE_UNKNOWN, and ConnectionManager rejects such
 * an instance. updatePath passes each path to addFile, which appends files that exist and are new
 * to both the class loader and the path array.
 */
package jp.co.cybelio.vrq.connect;

import java.io.File;
import java.net.MalformedURLException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * ネイティブライブラリを利用する JDBC 用の
 * Driver と ClassLoader のセットを保持します。<br>
 * @see jp.co.cybelio.vrq.connect.ConnectionManager
 * @see jp.co.cybelio.vrq.connect.JdbcDriverLoader
 */
public class JdbcNativeLibDriverLoader extends JdbcDriverLoader {
    
    // JDBC Native Library 用の特殊ローダ
    private static final JdbcDriverClassLoader BASE_NATIVE_LIB_LOADER =
        (JdbcDriverClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return new JdbcDriverClassLoader();
            }
        });
    
    public JdbcNativeLibDriverLoader() {
        // With no ConnectInfo there is no path or class name, so no class loader is built and the
        // instance stays disabled while typed TYPE_NL_COMMON.
        super();
        
        // 強制的に TYPE_NL_COMMON を設定
        // このクラスを呼び出した場合はネイティブ判定モードにする
        this.type = TYPE_NL_COMMON;
    }
    
    public JdbcNativeLibDriverLoader(ConnectInfo info) {
        // super(info) runs this class's createClassLoader, so the new loader gets
        // BASE_NATIVE_LIB_LOADER as its parent; that static field is already set by then.
        super(info);
        
        // 上書きされまくっている type を補正
        // ネイティブ判定以外のパターンが取れたら自壊モードにする
        if (this.type < TYPE_NL_COMMON) {
            // Example: a basic URL and class name give TYPE_BASIC (0) from getDriverType, which is
            // below 100, so type becomes -1.
            this.type = TYPE_UNKNOWN;
        }
    }
    
    /**
     * 渡された配列内の Library Path を動的に登録します。<br>
     * すでに登録済みのものに対しては何も行いません。<br>
     * <br>
     * @param argPath Native Library 都合上立場が低いので String 配列で受け取る
     */
    public void updatePath(String[] argPath) {
        // パスをすべて順に新規なら探して登録
        for (int i = 0; i < argPath.length; i++) {
            addFile(new File(argPath[i]));
        }
    }
    
    /**
     * 渡された File を新たなコア API
     * として登録します。<br>
     * すでに自分の手前の ClassLoader に登録済みの場合は何もしません。<br>
     * <br>
     * @param f File オブジェクト
     */
    public void addFile(File f) {
        if (f == null) {
            return;
        }
        
        if ( !f.exists()) {
            // 登録しようとしている Library が存在しない
            return;
        }
        
        // A loader that failed at construction (missing file, empty class name) has no class
        // loader, so nothing is added to it.
        if ( !isEnabled()) {
            // 自分が無効状態
            return;
        }
        
        for (int i = 0; i < path.length; i++) {
            // Duplicates are found by comparing the file's absolute path with each stored path
            // string.
            if (path[i].equals(f.getAbsolutePath())) {
                // すでに登録済み
                return;
            }
        }
        
        try {
            ((JdbcDriverClassLoader) classLoader).addFile(f);
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            
            // たぶん発生しない
            return;
        }
        
        // The array is replaced by a copy one element longer, such as {a.jar} becoming {a.jar,
        // <absolute path>}. hashCode sums the path hashes, so the loader's hash changes with each
        // added file.
        String[] newPath = new String[path.length + 1];
        int      index;
        for (index = 0; index < path.length; index++) {
            newPath[index] = path[index];
        }
        newPath[index] = f.getAbsolutePath();
        
        // 新しい配列に置き換え
        path = newPath;
    }
    
    /**
     * ClassLoader の生成を行います。<br>
     * 親には Native Library 用の特殊ローダを使用します。<br>
     * <br>
     */
    protected void createClassLoader() {
        
        if (this.path == null || this.path.length == 0) {
            return;
        }
        
        if (this.className == null || this.className.length() == 0) {
            return;
        }
        
        final File[] drivers = new File[path.length];
        for (int i = 0; i < path.length; i++) {
            drivers[i] = new File(path[i]);
            if ( !drivers[i].exists() || !drivers[i].isFile()) {
                // 読み込むファイルを特定できない
                return;
            }
        }
        
        Object obj = AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                // Unlike the base class, which uses the system class loader as parent, every
                // loader here delegates to the single shared native-library loader.
                return new JdbcDriverClassLoader(drivers, BASE_NATIVE_LIB_LOADER);
            }
        });
        
        // instanceof では null もチェックする
        if (obj instanceof JdbcDriverClassLoader) {
            this.classLoader = (JdbcDriverClassLoader) obj;
        
            // フラグを有効状態に遷移
            this.enabled = true;
        }
    }
    
}
