/*
 * Builds a registry of JDBC connection templates from a fixed table and saves it as an XML file in
 * a given directory, and can check whether that file already exists. Each table row becomes one
 * entry. Its first three cells set the name, driver class and URL pattern, and any further
 * "key=value" cells are parsed into URL parameters or driver properties. The first row, which has
 * no driver or URL, also gets the localized titles. Both methods build the file path the same way,
 * so the check finds exactly the file that create writes.
 */
package jp.co.cybelio.queryutil;

import java.io.File;

import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;
import jp.co.cybelio.vrq.om.DatabaseSectionParameter;

/**
 * JDBCドライバのテンプレートクラスです。
 */
public class DefaultTemplate {

  private static final String FILE_NAME = "sql_default_driver.xml";
  /**
   * Each row holds name, driver class name, a URL with {0}, {1} and {2} placeholders, then zero or
   * more parameter strings in "key=value" form. A row of exactly three cells gets no parameters.
   * The second row has six cells, so it has three parameters.
   */
  private static final String[][] TEMPLATES = {
          {"デフォルトを使用しない", "", ""},
          {
              "DrSumEA", "jp.co.dw_sapporo.JDBC.JDBCDriver",
              "jdbc:dwods:{0}:{1}:{2}", "SERVER=localhost",
              "PORT=6001", "DATABASE=SAMPLE"
          },
          {
              "ORACLE_THIN",
              "oracle.jdbc.OracleDriver",
              "jdbc:oracle:thin:@{0}:{1}:{2}",
              "DBQ=localhost", "PORT=1521",
              "SID=ORCL"
          },
          {
              "DB2_NET",
              "COM.ibm.db2.jdbc.net.DB2Driver",
              "jdbc:db2://{0}:{1}/{2}", "HOST=localhost",
              "PORT=6789", "DBALIAS=SAMPLE"
          },
          {
              "DB2_UNIVERSAL_TYPE4",
              "com.ibm.db2.jcc.DB2Driver",
              "jdbc:db2://{0}:{1}/{2}", "HOST=localhost",
              "PORT=50000", "DBALIAS=SAMPLE"
          },
          {
              "SQLSERVER2000",
              "com.microsoft.jdbc.sqlserver.SQLServerDriver",
              "jdbc:microsoft:sqlserver://{0}:{1};X=Y",
              "HOST=localhost", "PORT=1433",
              "[DatabaseName]=pubs"
          },
          {
              "SQLSERVER2005",
              "com.microsoft.sqlserver.jdbc.SQLServerDriver",
              "jdbc:sqlserver://{0}:{1};DatabaseName={2}",
              "HOST=localhost", "PORT=1433", "DBNAME=pubs"
          },
          {
              "MYSQL", "com.mysql.jdbc.Driver",
              "jdbc:mysql://{0}:{1}/{2}", "SERVER=localhost", "PORT=3306",
              "DATABASE=mysql"
          },
          {
              "POSTGRESQL", "org.postgresql.Driver",
              "jdbc:postgresql://{0}:{1}/{2}", "SERVER=localhost",
              "PORT=5432", "DATABASE=postgresql"
          },

  };
  
  /**
   * Pairs of language code and title. They are applied only to the first template row in create.
   */
  private static final String[][] L10N_TITLES = {
          {"ja", "デフォルトを使用しない"},
          {"zh", "默认不使用"},
          {"en", "Not Use Template"},
          {"", "Not Use Template"},
  };

  /** デフォルトのドライバ設定を作成する */
  public static void create(File dir) {
    ConnectInfoRegistry reg = new ConnectInfoRegistry(false);
    for (int i = 0; i < TEMPLATES.length; i++) {
      ConnectInfo ci = new ConnectInfo();
      String[] parameters = null;
      // The parameter array stays null for rows of three or fewer cells. For a six-cell row it has
      // length 3, and cells 3, 4 and 5 fill indices 0, 1 and 2 through the j - 3 offset.
      if (TEMPLATES[i].length > 3) {
        parameters = new String[TEMPLATES[i].length - 3];
      }
      for (int j = 0; j < TEMPLATES[i].length; j++) {
        if (j == 0) {
          ci.setName(TEMPLATES[i][j]);
        } else if (j == 1) {
          ci.setClassName(TEMPLATES[i][j]);
        } else if (j == 2) {
          ci.setDatabaseUrl(TEMPLATES[i][j]);
        } else {
          parameters[j - 3] = TEMPLATES[i][j];
        }
      }
      if (parameters != null) {
        for (int j = 0; j < parameters.length; j++) {
          DatabaseSectionParameter p = DatabaseSectionParameter
              .parse(parameters[j]);
          // The parsed type decides the destination. URL parameters are stored on the entry by
          // key, and every other type becomes a driver property.
          int type = p.getType();
          // 0: URLパラメータ、それ以外: ドライバプロパティ
          if (type == DatabaseSectionParameter.TYPE_URL_PARAMETER) {
            ci.setUrlParameter(p.getKey(), p.getValue());
          } else {
            ci.setDriverProperty(p.getKey(), p.getValue());
          }
        }
      }
      
      // Only index 0, the empty entry, receives localized titles.
      if (i == 0) {
        for (int j = 0; j < L10N_TITLES.length; j++) {
          ci.setL10nTitle(L10N_TITLES[j][0], L10N_TITLES[j][1]);
        }
      }
      
      reg.add(ci);
    }
    // The path is the directory's string form, the separator and the fixed file name joined
    // together. Any exception from saving is printed and dropped, so create returns normally even
    // when no file was written.
    try {
      File templateFile = new File(dir + QueryUtilConfiguration
          .FILE_SEPARATOR + FILE_NAME);
      reg.save(templateFile);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
  }
  
  /** テンプレートファイルが存在するかどうか */
  public static boolean existsTemplateFile(File dir) {
    // The path is joined exactly as in create, so this reports whether create's output file is
    // present.
    File templateFile = new File(dir + QueryUtilConfiguration
        .FILE_SEPARATOR + FILE_NAME);
    return templateFile.exists();
  }
}
