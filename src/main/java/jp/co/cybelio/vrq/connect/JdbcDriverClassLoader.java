package jp.co.cybelio.vrq.connect;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * JDBC ドライバの jar / zip ファイルからクラスを読み込む ClassLoader です。<br>
 * @see jp.co.cybelio.vrq.connect.JdbcDriverLoader
 * @see jp.co.cybelio.vrq.connect.JdbcNativeLibDriverLoader
 */
public class JdbcDriverClassLoader extends URLClassLoader {

    /**
     * ファイルを持たないローダを生成します。親はシステムクラスローダです。
     */
    public JdbcDriverClassLoader() {
        super(new URL[0]);
    }

    /**
     * @param drivers 存在するドライバのファイル
     * @param parent 親の ClassLoader
     */
    public JdbcDriverClassLoader(File[] drivers, ClassLoader parent) {
        super(new URL[0], parent);
        for (int i = 0; i < drivers.length; i++) {
            try {
                addFile(drivers[i]);
            } catch (MalformedURLException mue) {
                throw new IllegalArgumentException(mue);
            }
        }
    }

    /**
     * ファイルを読み込み対象に追加します。
     * @param f ファイル
     * @throws MalformedURLException ファイルを URL にできない場合
     */
    public void addFile(File f) throws MalformedURLException {
        addURL(f.getAbsoluteFile().toURI().toURL());
    }
}
