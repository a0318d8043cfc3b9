/*
 * Holds one database connection definition: a sequence number, a name and a sort name, JDBC driver
 * library paths, a driver class name, a URL pattern with ordered URL parameters, driver
 * properties, a format code, default credentials and per-language titles. Setters turn null into
 * empty strings. Only the name, library paths, class name and URL pattern setters fire a
 * PropertyChangeEvent, and only when the value really changes. getUrl fills the pattern's
 * placeholders with the URL parameter values in list order. The private getParameters,
 * setParameters and setParameter helpers serve both parameter lists. hashCode, toString and equals
 * are chained, so equality follows the string built in hashCode.
 */
package jp.co.cybelio.vrq.om;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * Instances are ordered by compareTo and deep-copied by clone, with each copy getting its own
 * listener support.
 */
public class ConnectInfo implements Comparable, Serializable, Cloneable {
  /**
   * Both sentinels are the only negative values setSequenceNumber keeps as given.
   */
  public static final int UNREGISTERED_NUMBER = -1;
  public static final int PRIVATE_USE_NUMBER = -2;

  private int sequenceNumber;
  private String name;
  private String sortName;
  private ArrayList libraryPaths;
  private String className;
  private String databaseUrl;
  private ArrayList urlParameters;
  private ArrayList driverProperties;
  private int format;
  private boolean embedLibraryPath;
  /**
   * Being transient, the credentials are skipped by default serialization, so a deserialized
   * instance has them as null.
   */
  private transient String userName;
  private transient String password;
  private Hashtable l10nTitles;

  /**
   * Created once and kept by later init calls, so registered listeners survive a reset.
   */
  private PropertyChangeSupport changes;

  public ConnectInfo() {
    init();
  }

  /**
   * Resets every field, reusing the existing lists by clearing them. -99 is a value setFormat
   * never stores, so getFormat returns it only until setFormat is called.
   */
  public void init() {
    sequenceNumber = UNREGISTERED_NUMBER;
    name = "";
    sortName = "";
    if (libraryPaths == null) {
      libraryPaths = new ArrayList();
    } else {
      libraryPaths.clear();
    }
    className = "";
    databaseUrl = "";
    if (urlParameters == null) {
      urlParameters = new ArrayList();
    } else {
      urlParameters.clear();
    }
    if (driverProperties == null) {
      driverProperties = new ArrayList();
    } else {
      driverProperties.clear();
    }
    format = -99;
    embedLibraryPath = false;
    userName = null;
    password = null;
    l10nTitles = null;

    if (changes == null) {
      changes = new PropertyChangeSupport(this);
    }
  }

  /**
   * 接続情報を申請番号から取得する。
   * @return int 申請番号
   */
  public int getSequenceNumber() {
    return sequenceNumber;
  }

  /**
   * 接続情報に申請番号を設定する。
   * @param sequenceNumber int 申請番号
   */
  public void setSequenceNumber(int sequenceNumber) {
    // Any other negative number becomes UNREGISTERED_NUMBER, so -5 is stored as -1, while 0 and
    // above are stored unchanged.
    if (sequenceNumber < 0) {
      if (sequenceNumber == UNREGISTERED_NUMBER ||
          sequenceNumber == PRIVATE_USE_NUMBER) {
        this.sequenceNumber = sequenceNumber;
      } else {
        this.sequenceNumber = UNREGISTERED_NUMBER;
      }
    } else {
      this.sequenceNumber = sequenceNumber;
    }
  }

  /**
   * 接続情報をデータベースの名称から取得する。
   * @return String データベースの名称
   */
  public String getName() {
    return name;
  }

  /**
   * 接続情報にデータベースの名称を設定する。
   * @param name String データベースの名称
   * @throws IllegalArgumentException 設定できない文字列の場合
   */
  public void setName(String name) throws IllegalArgumentException {
    // The message shows the rejected value, for example name[null] or name[].
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException(
        new StringBuffer().append("name[").append(name).append("]").toString());
    }

    // this.name is never null, because init sets "" and null input is rejected above, so this
    // equals call cannot fail.
    if (this.name.equals(name)) {
      return;
    }

    String oldValue = this.name;
    this.name = name;
    PropertyChangeEvent evt =
        new PropertyChangeEvent(this, "name", oldValue, this.name);
    changes.firePropertyChange(evt);
  }

  /**
   * 接続情報をデータベースの表示用の名称から取得する。
   * @return String データベースの表示用の名称
   */
  public String getSortName() {
    return sortName;
  }

  /**
   * 接続情報にデータベースの表示用の名称を設定する。
   * @param sortName String データベースの表示用の名称
   */
  public void setSortName(String sortName) {
    // The sort name changes silently, with no event.
    if (sortName == null) {
      this.sortName = "";
    } else {
      this.sortName = sortName;
    }
  }

  /**
   * 接続情報からJDBCドライバのライブラリのパスをすべて取得する。
   * @return String[] 接続情報からJDBCドライバのライブラリのパスのアレイ
   */
  public String[] getLibraryPaths() {
    // A fresh array is built on each call, so changing it does not touch the internal list.
    int size = libraryPaths.size();
    String[] ret = new String[size];
    int index = 0;
    for (Iterator it = libraryPaths.iterator(); it.hasNext();) {
      ret[index++] = it.next().toString();
    }
    return ret;
  }

  /**
   * 接続情報にJDBCドライバのライブラリのパスを設定する。
   * @param paths String[] JDBCドライバ
   */
  public void setLibraryPaths(String[] paths) {
    // The old value is taken before clearing so it can be compared with the new one. A null
    // argument empties the list and returns before any event is fired.
    String[] oldValue = getLibraryPaths();

    libraryPaths.clear();
    if (paths == null) {
      return;
    }
    for (int i = 0; i < paths.length; i++) {
      String path = paths[i];
      // Null entries are stored as "" so that the element-wise equals comparison below never meets
      // null.
      if (path == null) {
        path = "";
      }
      libraryPaths.add(path);
    }

    String[] newValue = getLibraryPaths();

    boolean changed = false;
    // Changing {"a.jar"} to {"a.jar"} fires nothing, while changing it to {"a.jar","b.jar"} fires
    // because the lengths differ.
    if (oldValue.length == newValue.length) {
      for (int i = 0; i < oldValue.length; i++) {
        if (!oldValue[i].equals(newValue[i])) {
          changed = true;
          break;
        }
      }
    } else {
      changed = true;
    }

    if (!changed) {
      return;
    }

    PropertyChangeEvent evt =
        new PropertyChangeEvent(this, "libraryPaths", oldValue, newValue);
    changes.firePropertyChange(evt);
  }

  /**
   * 接続情報に指定されたJDBCドライバのライブラリのパスを取得する。
   * @param index int JDBCドライバのライブラリのパスの位置番号
   * @return String JDBCドライバのライブラリのパス
   */
  public String getLibraryPath(int index) {
    // An out-of-range index yields "" instead of an exception.
    if (index < 0 || index >= libraryPaths.size()) {
      return "";
    } else {
      return libraryPaths.get(index).toString();
    }
  }

  /**
   * 接続情報にJDBCドライバのライブラリのパスを追加する。
   * @param path String JDBCドライバ
   */
  public void addLibraryPath(String path) {
    // Null and empty paths are ignored, and appending fires no event.
    if (path == null || path.length() == 0) {
      return;
    }

    libraryPaths.add(path);
  }

  /**
   * 接続情報からJDBCドライバのクラス名を取得する。
   * @return String JDBCドライバのクラス名
   */
  public String getClassName() {
    return className;
  }

  /**
   * 接続情報に指定されたJDBCドライバのクラス名を設定する。
   * @param className String JDBCドライバのクラス名
   */
  public void setClassName(String className) {
    // The null guard makes the equals comparison with the old value below safe.
    if (this.className == null) {
      this.className = "";
    }
    String oldValue = this.className;
    if (className == null) {
      this.className = "";
    } else {
      this.className = className;
    }

    if (oldValue.equals(this.className)) {
      return;
    }

    PropertyChangeEvent evt =
        new PropertyChangeEvent(this, "className", oldValue, this.className);
    changes.firePropertyChange(evt);
  }

  /**
   * 接続情報からURLの書式を取得する。
   * @return String URLの書式
   */
  public String getDatabaseUrl() {
    return databaseUrl;
  }

  /**
   * 接続情報にURLの書式を設定する。
   * @param url String URLの書式
   */
  public void setDatabaseUrl(String url) {
    if (databaseUrl == null) {
      databaseUrl = "";
    }
    String oldValue = databaseUrl;
    if (url == null) {
      databaseUrl = "";
    } else {
      databaseUrl = url;
    }

    if (oldValue.equals(databaseUrl)) {
      return;
    }

    PropertyChangeEvent evt =
        new PropertyChangeEvent(this, "databaseUrl", oldValue, databaseUrl);
    changes.firePropertyChange(evt);
  }

  /**
   * 接続情報からURLを取得する。
   * @return String URL
   */
  public String getUrl() {
    // With no parameters the pattern is returned raw. Only a formatted pattern is subject to
    // MessageFormat quoting rules.
    int size = urlParameters.size();
    if (size == 0) {
      return getDatabaseUrl();
    }

    Object[] args = new Object[size];
    int index = 0;
    for (Iterator it = urlParameters.iterator(); it.hasNext(); ) {
      DatabaseSectionParameter param =
          (DatabaseSectionParameter) it.next();
      args[index++] = param.getValue();
    }

    MessageFormat mf = new MessageFormat(getDatabaseUrl());
    return mf.format(args);
  }

  /**
   * 接続情報からデータベースURLに指定するすべてのパラメーターを取得する。
   * @return String[] データベースURLに指定するすべてのパラメーターのアレイ
   */
  public String[] getUrlParameters() {
    return getParameters(DatabaseSectionParameter.TYPE_URL_PARAMETER);
  }

  /**
   * 接続情報にデータベースURLに指定するすべてのパラメーターを設定する。
   * @param params String[] データベースURLに指定するすべてのパラメーターのアレイ
   */
  public void setUrlParameters(String[] params) {
    setParameters(DatabaseSectionParameter.TYPE_URL_PARAMETER, params);
  }

  /**
   * 接続情報にURLに指定するパラメーターの値を設定する。
   * @param key String キー
   * @param value String 値
   * @return boolean true：設定された、false：設定されない
   */
  public boolean setUrlParameter(String key, String value) {
    return setParameter(DatabaseSectionParameter.TYPE_URL_PARAMETER, key, value);
  }

  /**
   * 接続情報にURLに指定するパラメーターの個数を取得する。
   * @return int パラメーターの個数
   */
  public int getUrlParameterCount() {
    return urlParameters.size();
  }

  /**
   * 接続情報にURLに指定するすべてのパラメーターを削除する。
   */
  public void clearUrlParameters() {
    // Clearing fires no event.
    urlParameters.clear();
  }

  /**
   * 接続情報からJDBCドライバに指定するすべてのプロパティを取得する。
   * @return Properties プロパティ
   */
  public Properties getProperties() {
    // Keys are unique in the list because setParameter and setParameters both update an existing
    // key instead of adding a second one.
    Properties ret = new Properties();
    for (Iterator it = driverProperties.iterator(); it.hasNext(); ) {
      DatabaseSectionParameter param =
          (DatabaseSectionParameter) it.next();
      String key = param.getKey();
      String val = param.getValue();
      ret.put(key, val);
    }
    return ret;
  }

  /**
   * 接続情報からJDBCドライバに指定するすべてのプロパティを取得する。
   * @return String[] JDBCドライバに指定するすべてのプロパティ
   */
  public String[] getDriverProperties() {
    return getParameters(DatabaseSectionParameter.TYPE_DRIVER_PROPERTY);
  }

  /**
   * 接続情報にJDBCドライバに指定するすべてのプロパティを設定する。
   * @param params String[] JDBCドライバに指定するすべてのプロパティ
   */
  public void setDriverProperties(String[] params) {
    setParameters(DatabaseSectionParameter.TYPE_DRIVER_PROPERTY, params);
  }

  /**
   * 接続情報にJDBCドライバに指定されたプロパティの値を設定する。
   * @param key String プロパティのキー
   * @param value String プロパティの値
   * @return boolean true：値が設定された、false：値が設定されなかった
   */
  public boolean setDriverProperty(String key, String value) {
    return setParameter(DatabaseSectionParameter.TYPE_DRIVER_PROPERTY, key, value);
  }

  /**
   * 接続情報にJDBCドライバに指定されたプロパティの個数を取得する。
   * @return int プロパティの個数
   */
  public int getDriverPropertyCount() {
    return driverProperties.size();
  }

  /**
   * 接続情報からJDBCドライバに指定されたすべてのプロパティを削除する。
   */
  public void clearDriverProperties() {
    driverProperties.clear();
  }

  /**
   * 接続情報からURLの書式の種別を取得する。
   * @return URLの書式の種別
   */
  public int getFormat() {
    return format;
  }

  /**
   * 接続情報にURLの書式の種別を設定する。
   * @param format int URLの書式の種別
   */
  public void setFormat(int format) {
    // Accepted codes are -1 through 4. Anything else, such as 7, is stored as 1.
    if (format == -1 ||
        format == 0 ||
        format == 1 ||
        format == 2 ||
        format == 3 ||
        format == 4) {
      this.format = format;
      return;
    }

    // formatがどの方式にも該当しなければ1を設定する
    this.format = 1;
  }

  /**
   * JDBCドライバを接続情報に明示的に書き込むかどうかを取得する。
   * @return boolean true：書き込む、false：書き込まない
   */
  public boolean isEmbedLibraryPath() {
    return embedLibraryPath;
  }

  /**
   * JDBCドライバを接続情報に明示的に書き込むかどうかを設定する。
   * @param embedLibraryPath boolean true：書き込む、false：書き込まない
   */
  public void setEmbedLibraryPath(boolean embedLibraryPath) {
    // Like the credential setters below, this stores the value without firing an event.
    this.embedLibraryPath = embedLibraryPath;
  }

  /**
   * デフォルトのユーザ名を接続情報から取得する。
   * @return String デフォルトのユーザ名
   */
  public String getUserName() {
    return userName;
  }

  /**
   * デフォルトのユーザ名を接続情報に設定する。
   * @param userName String デフォルトのユーザ名
   */
  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * デフォルトのパスワードを接続情報から取得する。
   * @return String デフォルトのパスワード
   */
  public String getPassword() {
    return password;
  }

  /**
   * デフォルトのパスワードを接続情報に設定する。
   * @param password String デフォルトのパスワード
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * 接続情報にプロパティ変更リスナーを追加する。
   * @param listener PropertyChangeListener プロパティ変更リスナー
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  /**
   * 接続情報からプロパティ変更リスナーを登録解除する。
   * @param listener PropertyChangeListener プロパティ変更リスナー
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changes.removePropertyChangeListener(listener);
  }

  /**
   * 接続情報を他の接続情報の順位に応じて比較する。
   * @param o Object
   * @return int
   */
  public int compareTo(Object o) {

    // Passing any object other than a ConnectInfo fails at this cast with a ClassCastException.
    ConnectInfo info = (ConnectInfo)o;

    // Fields are compared in this order: sequence number, sort name, name, class name, URL
    // pattern. Each later field is checked only when all earlier ones are equal.
    if (sequenceNumber == info.getSequenceNumber()) {
      if (sortName.equals(info.getSortName())) {
        if (name.equals(info.getName())) {
          if (className.equals(info.getClassName())) {
            if (databaseUrl.equals(info.getDatabaseUrl())) {
              return 0;
            }
            return databaseUrl.compareTo(info.getDatabaseUrl());
          }
          return className.compareTo(info.getClassName());
        }
        return name.compareTo(info.getName());
      }
      return sortName.compareTo(info.getSortName());
    }
    // The sign of the difference gives the order, so 3 against 5 yields -2 and the first sorts
    // first.
    return sequenceNumber - info.getSequenceNumber();
  }

  /**
   * 接続情報を照会するのに共通ロジックハッシュコードを取得する。
   * @return int ハッシュコード
   */
  public int hashCode() {
    // The fields are concatenated into one string that is then hashed. The localized titles are
    // left out, and each listener's toString is appended, so registering a listener changes the
    // hash just as any setter does.
    StringBuffer sb = new StringBuffer();
    sb.append(sequenceNumber);
    sb.append(name);
    sb.append(sortName);
    for (Iterator it = libraryPaths.iterator(); it.hasNext(); ) {
      sb.append(it.next());
    }
    sb.append(className);
    sb.append(databaseUrl);
    for (Iterator it = urlParameters.iterator(); it.hasNext(); ) {
      sb.append(it.next());
    }
    for (Iterator it = driverProperties.iterator(); it.hasNext(); ) {
      sb.append(it.next());
    }
    sb.append(format);
    sb.append(embedLibraryPath);
    sb.append(userName);
    sb.append(password);

    PropertyChangeListener[] pcls = changes.getPropertyChangeListeners();
    for(int i = 0; i < pcls.length; i++) {
      sb.append(pcls[i]);
    }

    return sb.toString().hashCode();
  }

  /**
   * 接続情報を照会するのに共通ロジック等値比較を実施する。
   * @param obj Object
   * @return boolean true：等しい、false：等しくない
   */
  public boolean equals(Object obj) {
    // Two infos are equal when their toString values match, and toString is the class name plus
    // hashCode. Equality therefore follows every field hashCode reads, including the password and
    // the registered listeners. An object of another type is never equal.
    ConnectInfo info = obj instanceof ConnectInfo ? (ConnectInfo)obj : null;

    if (info == null) {
      return false;
    }

    String str = info.toString();

    if (str == null) {
      if (toString() != null) {
        return false;
      }
    } else if (!toString().equals(str)) {
      return false;
    }
    return true;
  }

  /**
   * 接続情報を複製する。
   * @return Object 複製された接続情報のオブジェクト
   * @throws CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException {
    // super.clone copies the references. The lines below replace each mutable container so that
    // changes to the copy do not reach the original.
    ConnectInfo info = (ConnectInfo)super.clone();

    info.sequenceNumber = sequenceNumber;
    info.name = name;
    info.sortName = sortName;
    info.libraryPaths = new ArrayList();
    for (Iterator it = libraryPaths.iterator(); it.hasNext(); ) {
      String aPath = it.next().toString();
      info.libraryPaths.add(aPath);
    }

    info.className = className;
    info.databaseUrl = databaseUrl;
    info.urlParameters = new ArrayList();
    for (Iterator it = urlParameters.iterator(); it.hasNext(); ) {
      DatabaseSectionParameter aParam = (DatabaseSectionParameter)it.next();
      // Each parameter object is cloned, so changing a value on the copy leaves the original's
      // parameters as they were.
      info.urlParameters.add(aParam.clone());
    }
    info.driverProperties = new ArrayList();
    for (Iterator it = driverProperties.iterator(); it.hasNext(); ) {
      DatabaseSectionParameter aProp = (DatabaseSectionParameter)it.next();
      info.driverProperties.add(aProp.clone());
    }
    info.format = format;
    info.embedLibraryPath = embedLibraryPath;
    info.userName = userName;
    info.password = password;
    if (l10nTitles != null) {
      // The title table is copied as a new Hashtable that shares the same string keys and values.
      info.l10nTitles = (Hashtable)l10nTitles.clone();
    }

    // A new support object makes the copy the source of its own events. The same listener objects
    // are registered on both instances.
    info.changes = new PropertyChangeSupport(info);
    PropertyChangeListener[] pcls = changes.getPropertyChangeListeners();
    for (int i = 0; i < pcls.length; i++) {
      info.changes.addPropertyChangeListener(pcls[i]);
    }

    return info;
  }

  /**
   * 接続情報を文字列に出力する。
   * @return String 接続情報クラス名＋ハッシュコード
   */
  public String toString() {
    // The text holds the runtime class name, "@", and the decimal value of hashCode, for example
    // "jp.co.cybelio.vrq.om.ConnectInfo@12345".
    StringBuffer sb = new StringBuffer(getClass().getName());
    sb.append("@");
    sb.append(hashCode());
    return sb.toString();
  }

  /**
   * The table is created lazily. Null language or title becomes "", and a second call for the same
   * language replaces the earlier title.
   */
  public void setL10nTitle(String lang, String title) {
    if (l10nTitles == null) {
      l10nTitles = new Hashtable();
    }
    String key = lang;
    String val = title;
    if (key == null) {
      key = "";
    }
    if (val == null) {
      val = "";
    }
    l10nTitles.put(key, val);
  }

  /**
   * Language order follows Hashtable key enumeration and is not specified.
   */
  String[] getTitleLanguages() {
    if (l10nTitles == null) {
      return new String[0];
    }

    int size = l10nTitles.size();
    if (size == 0) {
      return new String[0];
    }

    String[] ret = new String[size];
    int index = 0;
    for (Enumeration enu = l10nTitles.keys(); enu.hasMoreElements(); ) {
      ret[index++] = enu.nextElement().toString();
    }
    return ret;
  }

  /**
   * The lookup returns null when no title exists for the language. The table is created on first
   * use even for a lookup.
   */
  String getL10nTitle(String lang) {
    if (l10nTitles == null) {
      l10nTitles = new Hashtable();
    }
    String key = lang;
    if (key == null) {
      key = "";
    }
    Object ret = l10nTitles.get(key);
    if (ret == null) {
      return null;
    } else {
      return ret.toString();
    }
  }

  /**
   * Any type other than TYPE_URL_PARAMETER selects the driver properties.
   */
  private String[] getParameters(int type) {
    ArrayList al;

    if (type == DatabaseSectionParameter.TYPE_URL_PARAMETER) {
      al = urlParameters;
    } else {
      al = driverProperties;
    }

    String[] ret = new String[al.size()];
    int index = 0;
    for (Iterator it = al.iterator(); it.hasNext(); ) {
      ret[index++] = it.next().toString();
    }
    return ret;
  }

  /**
   * The list is cleared first, so a null or empty array leaves it empty. Entries that parse to
   * null or carry the other type are skipped.
   */
  private void setParameters(int type, String[] params) {
    int targetType;
    ArrayList al;

    if (type == DatabaseSectionParameter.TYPE_URL_PARAMETER) {
      targetType = DatabaseSectionParameter.TYPE_URL_PARAMETER;
      al = urlParameters;
    } else {
      targetType = DatabaseSectionParameter.TYPE_DRIVER_PROPERTY;
      al = driverProperties;
    }

    al.clear();
    if (params == null || params.length == 0) {
      return;
    }

    for (int i = 0; i < params.length; i++) {
      DatabaseSectionParameter dsp =
          DatabaseSectionParameter.parse(params[i]);
      if (dsp == null ||
          dsp.getType() != targetType) {
        continue;
      }

      // The search is linear by key. If two entries share key k with values 1 and then 3, k is
      // kept once, at its first position, with value 3.
      boolean exists = false;
      String key = dsp.getKey();
      DatabaseSectionParameter p = null;
      for (Iterator it = al.iterator(); it.hasNext(); ) {
        p = (DatabaseSectionParameter)it.next();
        if (p.getKey().equals(key)) {
          exists = true;
          break;
        }
      }
      if (exists) {
        p.setValue(dsp.getValue());
      } else {
        al.add(dsp);
      }
    }
  }

  /**
   * An empty or null key is rejected with false. A null value is stored as "".
   */
  private boolean setParameter(int type, String key, String value) {
    int targetType;
    ArrayList al;

    if (type == DatabaseSectionParameter.TYPE_URL_PARAMETER) {
      targetType = DatabaseSectionParameter.TYPE_URL_PARAMETER;
      al = urlParameters;
    } else {
      targetType = DatabaseSectionParameter.TYPE_DRIVER_PROPERTY;
      al = driverProperties;
    }

    if (key == null || key.length() == 0) {
      return false;
    }
    String targetValue = "";
    if (value != null) {
      targetValue = value;
    }
    for (Iterator it = al.iterator(); it.hasNext(); ) {
      DatabaseSectionParameter dsp =
          (DatabaseSectionParameter)it.next();
      // An existing key is updated in place, which keeps its list position and therefore its
      // placeholder index.
      if (dsp.getKey().equals(key)) {
        dsp.setValue(targetValue);
        return true;
      }
    }
    DatabaseSectionParameter dsp =
        new DatabaseSectionParameter(targetType, key, targetValue);
    // A new key is appended at the end, so for URL parameters it takes the next placeholder index.
    // No change event is fired for parameter edits.
    return al.add(dsp);
  }
}
