/*
 * Keeps an in-memory set of JDBC connection entries and moves it to and from an XML file whose
 * root element is sqlDriver. load parses the file, rebuilds each driver element through
 * generateConnectInfo and passes the result to add. add numbers the entry and, unless the registry
 * is a template one, registers it with the ConnectionManager singleton and subscribes that manager
 * to the entry's property changes; remove undoes both steps. save writes the set back in the same
 * element layout, so a saved file can be loaded again. The last file loaded or saved is kept in
 * path, which the no-argument save reuses.
 */
package jp.co.cybelio.vrq.om;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import jp.co.cybelio.vrq.connect.ConnectionManager;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * <P>
 * コネクション情報のレジストラです。JDBC接続情報をファイルとして保存／読み込みします。
 * 設定情報をTreeSetとして保持します。
 * </P>
 */
public class ConnectInfoRegistry implements Serializable, Cloneable {
    public static final String REGISTRY_VERSION = "1.0";                            //  バージョン
    public static final String NODE_TOP         = "sqlDriver";                      //  トップノード
    public static final String NODE_DRIVER      = "driver";                         //  JDBCノード
    public static final String NODE_LIBRARY     = "library";                        //  LIBRARYノード
    /**
     * Read only as a fallback when a driver element has no lowercase library child; save always
     * writes the lowercase name.
     */
    public static final String NODE_LIBRARY_OLD = "LIBRARY";                        //  LIBRARYノード(旧バージョン)
    public static final String NODE_PARAMETER   = "parameter";                      //  PARAMETERノード
    public static final String NODE_TITLE       = "title";                          //  タイトル
    public static final String ATTR_VERSION     = "version";                        //  バージョン
    public static final String ATTR_NAME        = "name";                           //  JDBCノード Name属性
    public static final String ATTR_CLASSNAME   = "className";                      //  JDBCノード ClassName属性
    public static final String ATTR_DBURL       = "databaseURL";                    //  JDBCノード DatabaseURL属性
    public static final String ATTR_LIBPATH     = "path";                           //  JDBCノードLIBRARY属性
    public static final String ATTR_SELECTED    = "selected";                       //  JDBCノードSELECTED属性
    public static final String ATTR_PRMVALUE    = "value";                          //  PARAMETERノードVALUE属性
    public static final String ATTR_LANGUAGE    = "language";                       //  タイトル言語

    /**
     * Used as the line separator of the saved XML, so a file takes the separator of the platform
     * it was saved on.
     */
    private static final String CRLF = System.getProperty("line.separator");        //  改行

    /**
     * Holds ConnectInfo entries in a TreeSet with no comparator, so iteration order and duplicate
     * detection follow ConnectInfo's natural ordering, and infoSet.add returns false when an equal
     * entry is already present.
     */
    private TreeSet infoSet = new TreeSet();                                        //  コネクション情報リスト

    private File path = null;                                                       //  ファイルパス

    /**
     * When true, add and remove only change the set and never touch the ConnectionManager
     * singleton.
     */
    private boolean templateRegistry = false;                                       // テンプレート用レジストリかどうか


    /**
     * ConnectInfoRegistryのデフォルトコンストラクタです。
     */
    public ConnectInfoRegistry() {
    }


    /**
     * ConnectInfoRegistryのコンストラクタです。
     * @param template boolean   テンプレート用レジストリならtrue
     */
    public ConnectInfoRegistry(boolean template) {
        this();
        templateRegistry = template;
    }


    /**
     * コネクション情報ファイルをロードします。
     * @param path File     コネクション情報ファイルのファイルパス
     * @throws FileNotFoundException   ファイルがない場合
     * @throws IOException             接続情報ファイルのフォーマットが異常の場合
     */
    public void load(File path) throws FileNotFoundException, IOException {
        if (path == null) {                                                         //  ファイル指定なし？
            throw new FileNotFoundException();
        }
        if (!path.exists()) {                                                       //  ファイルが存在しない場合
            throw new FileNotFoundException(path.getAbsolutePath());
        }

        try {
            SAXBuilder builder = new SAXBuilder();
            //  外部エンティティ・外部DTDの読み込みを無効化
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The three features set above stop the parser from fetching external entities or an
            // external DTD while building the document.
            Document doc = builder.build(path);
            Element element = doc.getRootElement();
            String elmName = element.getName();
            // The root name is compared case-sensitively, while the driver children below are
            // matched ignoring case.
            if (!elmName.equals(NODE_TOP)) {
                throw new IOException(path.getAbsolutePath()
                        + ": Not sql_driver file.");
            }
            String ver = element.getAttributeValue(ATTR_VERSION);
            // A missing version attribute is accepted; only a present value other than
            // REGISTRY_VERSION rejects the file.
            if (ver != null && !ver.equals(REGISTRY_VERSION)) {
                throw new IOException(path.getAbsolutePath()
                        + ": unknown version.");
            }
            //
            //  コネクション情報テーブルの取り込み
            //
            Object[] oldInfos = infoSet.toArray();
            // Each old entry goes through remove so that the ConnectionManager drops it as well;
            // the clear that follows empties the set regardless of what remove returned.
            for (int i = 0; i < oldInfos.length; i++) {
                //  旧情報の登録解除 (add が付けたリスナーを外し、登録時のハッシュに戻してから)
                ((ConnectInfo) oldInfos[i]).removePropertyChangeListener(ConnectionManager.getInstance());
                remove((ConnectInfo) oldInfos[i]);
            }
            infoSet.clear();
            // The set is cleared, and its entries deregistered, only after the root and version
            // checks pass, so a rejected file leaves the previous entries in place.
            Iterator it = element.getChildren().iterator();
            int index = 0;
            while (it.hasNext()) {
                element = (Element) it.next();
                elmName = element.getName();
                // Children with any other name are ignored.
                if (elmName.equalsIgnoreCase(NODE_DRIVER)) {
                    //  JDBC情報の形成
                    ConnectInfo info = generateConnectInfo(element);
                    
                    // generateConnectInfo returns null when name, className or databaseURL is
                    // missing, and add then returns false, so such a driver element is skipped.
                    // add also overwrites the sequence number set here with one past the highest
                    // number in the set.
                    if (info != null) {
                        info.setSequenceNumber(index++);
                    }
                    add(info);  //  情報リストに格納
                    index ++;
                }
            }
        } catch (JDOMException je) {
            // Malformed XML surfaces as an IOException with the same message as a wrong root, and
            // path is left unchanged.
            throw new IOException(path.getAbsolutePath()
                    + ": Not sql_driver file.");
        }
        // Reached only after a successful parse, so getPath still names the previous file when
        // loading fails.
        this.path = path; //  コネクション情報ファイルのファイルパス
    }


    /**
     * コネクション情報ファイルのファイルパスを取得します。
     * @return File
     */
    public File getPath() {
        return path;
    }


    /**
     * コネクション情報ファイルのファイルパスを設定します。
     * @param path File
     */
    public void setPath(File path) {
        this.path = path;
    }


    /**
     * コネクション情報リストのサイズを取得します。
     * @return int
     */
    public int size() {
        return infoSet.size();
    }


    /**
     * コネクション情報リストのiteratorを取得します。
     * @return Iterator
     */
    public Iterator iterator() {
        return infoSet.iterator();
    }


    /**
     * コネクション情報リストを初期化します。
     */
    public void init() {
        // Clears the set without calling remove, so the entries keep their ConnectionManager
        // registration and listener.
        path = null;
        infoSet.clear();
    }


    /**
     * コネクション情報を削除します。
     * @param argInfo   ConnectInfo コネクション情報
     * @return boolean  削除できた場合true
     */
    public boolean remove(ConnectInfo argInfo) {
        // The listener is detached only when the manager reports it held the entry; the set
        // removal runs in every case, and its result is what the caller gets.
        if ( !templateRegistry ) {
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            if (connectionManager.remove(argInfo)) {
                argInfo.removePropertyChangeListener(connectionManager);
            }
        }
        return infoSet.remove(argInfo);
    }


    /**
     * コネクション情報を追加します。
     * @param info ConnectInfo  追加対象コネクション情報
     * @return boolean      情報を追加できた場合true、できなかった場合false
     */
    public boolean add(ConnectInfo info) {
        if (info == null) {
            return false;
        }
        //  エントリ名未設定の場合、追加しない
        String name = info.getName();
        // An entry without a name is rejected before any numbering or registration takes place.
        if ((name == null) || (name.length() == 0)) {
            return false;
        }

        // The new number is one past the highest in the set. With 0, 3 and 1 present, i becomes 1,
        // then 4, and stays 4, so the entry gets 4; on an empty set it gets 0.
        int i = 0, no = 0;
        ConnectInfo ci = null;
        Iterator it = infoSet.iterator();
        while (it.hasNext()) {
            ci = (ConnectInfo) it.next();
            no = ci.getSequenceNumber();
            if (i <= no) {
                i = no + 1;
            }
        }
        info.setSequenceNumber(i);

        if ( !templateRegistry ) {
            ConnectionManager connectionManager = ConnectionManager.getInstance();
            // The manager is subscribed to the entry only when it accepted the registration.
            if (connectionManager.register(info)) {
                info.addPropertyChangeListener(connectionManager);
            }
        }
        return infoSet.add(info);
    }


    /**
     * XML情報からコネクション情報を形成します。
     * @param element   Element     コネクション情報のXML情報
     * @return ConnectInfo      コネクション情報
     */
    private ConnectInfo generateConnectInfo(Element element) {
        // The name, className and databaseURL attributes are matched ignoring case, and a later
        // attribute of the same kind overwrites an earlier one.
        ConnectInfo info = new ConnectInfo();

        String name = null;
        String className = null;
        String databaseUrl = null;
        String libraryPath[] = null;
        boolean embedLibraryPath = false;

        //  コネクション情報の取得
        Attribute attr = null;
        String attrName = null;
        String attrValue = null;

        Iterator it = element.getAttributes().iterator();
        while (it.hasNext()) {
            attr = (Attribute) it.next();
            attrName = attr.getName();
            attrValue = attr.getValue();

            if (attrName.equalsIgnoreCase(ATTR_NAME)) {
                //  NAME属性
                name = attrValue;
            } else if (attrName.equalsIgnoreCase(ATTR_CLASSNAME)) {
                //  CLASSNAME属性
                className = attrValue;
            } else if (attrName.equalsIgnoreCase(ATTR_DBURL)) {
                //  DATABASEURL属性
                databaseUrl = attrValue;
            }
        }
        //	必須入力項目
        if ((name == null) || (className == null)
                || (databaseUrl == null)) {
            // Only null is checked, so an attribute with an empty value still passes.
            return null;
        }
        //	コネクションインフォ情報の設定
        info.setName(name);
        info.setClassName(className);
        info.setDatabaseUrl(databaseUrl);

        //  LIBRARY属性の取得
        List children = element.getChildren(NODE_LIBRARY);
        if (children.size() == 0) {
            //  旧バージョンノード取得
            children = element.getChildren(NODE_LIBRARY_OLD);
        }
        // The array is sized to the number of library children; a child without a path attribute
        // leaves a null slot at the end.
        libraryPath = new String[children.size()];
        int index = 0;
        it = children.iterator();
        while (it.hasNext()) {
            Element child = (Element) it.next();
            Iterator itAttr = child.getAttributes().iterator();
            while (itAttr.hasNext()) {
                attr = (Attribute) itAttr.next();
                attrName = attr.getName();
                attrValue = attr.getValue();

                // A single selected="TRUE" on any library child turns embedding on for the whole
                // entry; this matches save, which writes the same flag on every library element.
                if (attrName.equalsIgnoreCase(ATTR_LIBPATH)) {
                    //  PATH属性
                    libraryPath[index++] = attrValue;
                } else if (attrName.equalsIgnoreCase(ATTR_SELECTED)
                        && (attrValue.equalsIgnoreCase("TRUE"))) {
                    //  LIBRARYモード
                    embedLibraryPath = true;
                }
            }
        }
        info.setLibraryPaths(libraryPath);
        info.setEmbedLibraryPath(embedLibraryPath);

        //  PARAMETER属性の取得
        children = element.getChildren(NODE_PARAMETER);
        it = children.iterator();
        while (it.hasNext()) {
            Element child = (Element) it.next();
            Iterator itAttr = child.getAttributes().iterator();
            while (itAttr.hasNext()) {
                attr = (Attribute) itAttr.next();
                attrName = attr.getName();
                attrValue = attr.getValue();

                // URL parameters and driver properties are both stored as parameter elements;
                // DatabaseSectionParameter.parse derives the type from the value, and values of
                // any other type are dropped.
                if (attrName.equalsIgnoreCase(ATTR_PRMVALUE)) {
                    //  VALUE属性
                    DatabaseSectionParameter prm = DatabaseSectionParameter
                            .parse(attrValue);
                    if (prm.getType() == DatabaseSectionParameter.TYPE_URL_PARAMETER) {
                        //  URLパラメータ
                        info.setUrlParameter(prm.getKey(), prm.getValue());
                    } else if (prm.getType() == DatabaseSectionParameter.TYPE_DRIVER_PROPERTY) {
                        //  ドライバプロパティ
                        info.setDriverProperty(prm.getKey(), prm.getValue());
                    }
                }
            }
        }

        //  タイトルの取得
        children = element.getChildren(NODE_TITLE);
        it = children.iterator();
        while (it.hasNext()) {
            Element child = (Element) it.next();
            String language = null;
            Iterator itAttr = child.getAttributes().iterator();
            while (itAttr.hasNext()) {
                attr = (Attribute) itAttr.next();
                if (attr.getName().equalsIgnoreCase(ATTR_LANGUAGE)) {
                    //  LANGUAGE属性 (なければ空の言語)
                    language = attr.getValue();
                }
            }
            // Passes null as the language when the child has no language attribute.
            info.setL10nTitle(language, child.getText());
        }
        return info;
    }


    /**
     * 現在指定されているファイルパスにコネクション情報をセーブします。
     */
    public void save() throws IOException {
        // Writes to the last file loaded or saved; with a null path, the FileOutputStream
        // constructor throws NullPointerException.
        save(path);
    }


    /**
     * コネクション情報を指定されたファイルパスにセーブします。
     * @param path File     セーブ対象ファイルのパス
     */
    public void save(File path) throws IOException {
        // An IOException while writing is printed and rethrown, so the path below is recorded only
        // after a successful write. The stream is closed on every exit.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            XMLOutputter outputter = new XMLOutputter();
            Format format = outputter.getFormat();
            format.setLineSeparator(CRLF);
            format.setIndent("  ");
            outputter.setFormat(format);

            Element elmRoot = new Element(NODE_TOP);
            elmRoot.setAttribute(ATTR_VERSION, REGISTRY_VERSION);
            Document doc = new Document(elmRoot);

            Iterator it = infoSet.iterator();
            while (it.hasNext()) {
                ConnectInfo info = (ConnectInfo) it.next();

                Element elmDriver = new Element(NODE_DRIVER);
                elmDriver.setAttribute(ATTR_NAME, info.getName());
                elmDriver.setAttribute(ATTR_CLASSNAME, info.getClassName());
                elmDriver.setAttribute(ATTR_DBURL, info.getDatabaseUrl());

                //  LIBRARY属性の記述
                String libs[] = info.getLibraryPaths();
                // Every library element carries the same selected flag, because embedding is set
                // per entry rather than per library.
                for (int i = 0; i < libs.length; i++) {
                    Element elmLibrary = new Element(NODE_LIBRARY);
                    elmLibrary.setAttribute(ATTR_LIBPATH, libs[i]);
                    elmLibrary.setAttribute(ATTR_SELECTED, (info
                            .isEmbedLibraryPath() ? "TRUE" : "FALSE"));
                    elmDriver.addContent(elmLibrary);
                }

                //  PARAMETER属性の記述
                String params[] = info.getUrlParameters();
                // URL parameters are written first and driver properties after them, both as
                // parameter elements.
                for (int i = 0; i < params.length; i++) {
                    Element elmParam = new Element(NODE_PARAMETER);
                    elmParam.setAttribute(ATTR_PRMVALUE, params[i]);
                    elmDriver.addContent(elmParam);
                }
                //  PARAMETER属性の記述
                params = info.getDriverProperties();
                for (int i = 0; i < params.length; i++) {
                    Element elmParam = new Element(NODE_PARAMETER);
                    elmParam.setAttribute(ATTR_PRMVALUE, params[i]);
                    elmDriver.addContent(elmParam);
                }
                //  タイトルの記述
                params = info.getTitleLanguages();
                for (int i = 0; i < params.length; i++) {
                    String lang = params[i];
                    String desc = info.getL10nTitle(lang);
                    // Languages with no title text are skipped, and an empty language is written
                    // without a language attribute, which load then reads back as an
                    // attribute-less title.
                    if (desc != null) {
                        Element elmParam = new Element(NODE_TITLE);
                        if (lang.length() > 0) {
                            elmParam.setAttribute(ATTR_LANGUAGE, lang);
                        }
                        elmParam.addContent(desc);
                        elmDriver.addContent(elmParam);
                    }
                }
                elmRoot.addContent(elmDriver);
            }
            outputter.output(doc, fos);
            fos.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
        this.path = path;
    }


    /**
     * Built from the path, each entry's toString in set order and the template flag, so the value
     * changes whenever any of these changes.
     */
    public int hashCode() {
        StringBuffer sb = new StringBuffer();
        if (path != null) {
            sb.append(path.toString());
        }
        Iterator it = iterator();
        while (it.hasNext()) {
            ConnectInfo ci = (ConnectInfo) it.next();
            sb.append(ci.toString());
        }
        sb.append(templateRegistry);
        return sb.toString().hashCode();
    }


    /**
     * Compares toString results, which embed hashCode, so two registries are equal when the hash
     * of their path text, entry strings and template flag matches.
     */
    public boolean equals(Object o) {
        // An object of another type is never equal.
        ConnectInfoRegistry reg = o instanceof ConnectInfoRegistry ? (ConnectInfoRegistry) o : null;
        if (reg == null) {  // 対象オブジェクトがnullの場合はfalseにする。
            return false;
        }
        String str = reg.toString();
        if (str == null) {
            if (toString() != null) {
                return false;
            }
        } else {
            if (!toString().equals(str)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Entries are cloned straight into a fresh set, bypassing add, so the copies are not
     * registered with the ConnectionManager and keep their sequence numbers.
     */
    public final Object clone() throws CloneNotSupportedException {
        ConnectInfoRegistry reg = (ConnectInfoRegistry) super.clone();
        //　現在設定されている接続情報を複製して新しい集合を作成する。
        reg.infoSet = new TreeSet();
        Iterator it = infoSet.iterator();
        while (it.hasNext()) {
            ConnectInfo ci = (ConnectInfo) it.next();
            reg.infoSet.add(ci.clone());
        }
        if (path == null) {
            reg.path = null;
        } else {
            reg.path = new File(path.getAbsolutePath());
        }
        return reg;
    }


    /**
     * Always the class name plus the hex of the contents-based hashCode, which equals relies on.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("@");
        sb.append(Integer.toHexString(hashCode()));
        return sb.toString();
    }

}
