/*
 * Holds the settings collected by the wizard and rewrites the database section of each selected
 * definition file to the chosen connection. Callers set the target files and connection info
 * (which also sets the embed flag), then call run(), then read getErrorCount() and getLog(). For
 * each file, run() loads it, rejects it if the version is empty, copies the connection fields in,
 * moves the original to a numbered backup and saves the object. Any failure appends a log line,
 * counts one error and moves on to the next file. init() resets every field, including a new
 * registry, so one instance can be reused.
 */
package jp.co.cybelio.queryutil.converter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.io.VrqDefaultIniFileWriter;
import jp.co.cybelio.vrq.io.VrqIniFileReader;
import jp.co.cybelio.vrq.om.ConnectInfo;
import jp.co.cybelio.vrq.om.ConnectInfoRegistry;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.om.VrqObject;

/**
 * VRQ定義ファイルを一括変換するクラス
 */
public class BatchConverter {
    /** 改行 */
    private static final String CRLF = System.getProperty("line.separator");

    /** メッセージセパレータ */
    private static final String MSG_SEPARATOR = ": ";

    // シングルトン
    private static final QueryUtilConfiguration config = QueryUtilConfiguration.getInstance();

    /** SQL接続情報定義ファイル */
    private File driverXml;

    /** SQL抽出条件を定義するファイル */
    private File[] targetFiles;

    /** 対象接続情報 */
    private ConnectInfo targetConnectInfo;

    /** 共有ライブラリを埋め込むかどうか */
    private boolean embedLibraryPath;

    /** SQL接続情報定義ファイル読込ユーティリティ */
    private ConnectInfoRegistry connectInfoRegistry;

    /** エラー件数 */
    private int errorCount;

    /** 変換ログ */
    private String log;

    /**
     * コンストラクタ
     */
    public BatchConverter() {
        // The constructor and the wizard both call init(), so a new instance and a reused one
        // start in the same state.
        init();
    }


    /**
     * 状態を初期化します。
     */
    public void init() {
        driverXml = null;
        targetFiles = new File[0];
        targetConnectInfo = null;
        embedLibraryPath = false;
        connectInfoRegistry = new ConnectInfoRegistry();
        errorCount = 0;
        log = "";
    }

    /**
     * SQL接続情報定義ファイルを、SQL抽出条件を定義するファイルに上書きコピーします。
     */
    public void run() {
        // Messages are collected in a buffer and assigned to log only at the end, so getLog()
        // returns the previous log until run() finishes. errorCount is not reset here; it keeps
        // adding up over runs until init() is called.
        StringBuffer msg = new StringBuffer();

        // 対象SQL接続情報のTO作成
        DatabaseSection srcDs = new DatabaseSection();
        // The source section is built once from targetConnectInfo, so that must be set before
        // run(). Its values are then copied into every file.
        srcDs.setJdbc(targetConnectInfo.getName());
        srcDs.setClassName(targetConnectInfo.getClassName());
        srcDs.setDatabaseUrl(targetConnectInfo.getDatabaseUrl());
        srcDs.setLibraryPaths(targetConnectInfo.getLibraryPaths());
        srcDs.setUrlParameters(targetConnectInfo.getUrlParameters());
        srcDs.setDriverProperties(targetConnectInfo.getDriverProperties());

        // With no target files, the loop does not run and log becomes the empty string.
        for (int i = 0; i < targetFiles.length; i++) {
            VrqObject vrqObject  = null;
            // SQL抽出条件定義ファイルを読み込む
            try {
                VrqIniFileReader vrqReader = new VrqIniFileReader();
                // SQL抽出条件定義ファイルを読み込む
                vrqObject = vrqReader.load(targetFiles[i]);

                // アプリケーション定義がバージョンチェック
                if (vrqObject.getApplicationSection().getVersion().equals("")) {
                    // This message uses the File as given, while the other error messages use
                    // getAbsoluteFile().
                    msg.append(targetFiles[i]);
                    msg.append(MSG_SEPARATOR);
                    msg.append(config.getString("message.error.converter.notVrq"));
                    msg.append(CRLF);

                    this.errorCount++;
                    continue;
                }

                // SQL接続情報を更新する（接続情報定義ファイルで更新する項目のみ処理）
                DatabaseSection ds = vrqObject.getDatabaseSection();
                ds.setJdbc(srcDs.getJdbc());
                ds.setClassName(srcDs.getClassName());
                ds.setDatabaseUrl(srcDs.getDatabaseUrl());
                ds.setUrlParameters(srcDs.getUrlParameters());
                ds.setDriverProperties(srcDs.getDriverProperties());
                ds.setConnect(srcDs.getConnect());
                ds.setDbq(srcDs.getDbq());
                // Library paths are written only when embedding is on; otherwise the file's paths
                // are replaced with an empty array.
                if (embedLibraryPath) {
                    ds.setLibraryPaths(srcDs.getLibraryPaths());
                } else {
                    ds.setLibraryPaths(new String[0]);
                }
            } catch (FileNotFoundException fnfe) {
                // All three catch blocks follow the same pattern with different message keys. A
                // VrqObjectException uses its own message text instead.
                fnfe.printStackTrace();

                msg.append(targetFiles[i].getAbsoluteFile());
                msg.append(MSG_SEPARATOR);
                msg.append(config.getString("message.error.converter.fileNotFound"));
                msg.append(CRLF);

                this.errorCount++;
                continue;
            } catch (IOException ioe) {
                ioe.printStackTrace();

                msg.append(targetFiles[i].getAbsoluteFile());
                msg.append(MSG_SEPARATOR);
                msg.append(config.getString("message.error.converter.failedLoadFile"));
                msg.append(CRLF);

                this.errorCount++;
                continue;
            } catch (VrqObjectException voe) {
                voe.printStackTrace();

                msg.append(targetFiles[i].getAbsoluteFile());
                msg.append(MSG_SEPARATOR);
                msg.append(voe.getMessage());
                msg.append(CRLF);

                this.errorCount++;
                continue;
            }

            // The rename uses the path stored in the loaded object, not targetFiles[i].
            String oldPath = vrqObject.getPath();
            // 読み込んだファイルをリネーム（file.vrq -> file.vrq.1~）
            if(!renameVrqFile(new File(oldPath))) {
                // If the rename fails, the save is skipped and the original file stays where it
                // was.
                msg.append(targetFiles[i].getAbsoluteFile());
                msg.append(MSG_SEPARATOR);
                msg.append(config.getString("message.error.converter.failedRenameFile"));
                msg.append(CRLF);

                this.errorCount++;
                continue;
            }

            // SQL抽出条件をiniファイル形式で上書き保存する
            VrqDefaultIniFileWriter vrqWriter = new VrqDefaultIniFileWriter();
            try {
                vrqWriter.save(vrqObject);
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();

                msg.append(targetFiles[i].getAbsoluteFile());
                msg.append(MSG_SEPARATOR);
                msg.append(config.getString("message.error.converter.fileNotFound"));
                msg.append(CRLF);

                this.errorCount++;
                continue;
            } catch (IOException ioe) {
                ioe.printStackTrace();

                msg.append(targetFiles[i].getAbsoluteFile());
                msg.append(MSG_SEPARATOR);
                msg.append(config.getString("message.error.converter.failedWriteFile"));
                msg.append(CRLF);

                this.errorCount++;
                continue;
            } catch (VrqObjectException voe) {
                voe.printStackTrace();

                msg.append(targetFiles[i].getAbsoluteFile());
                msg.append(MSG_SEPARATOR);
                msg.append(voe.getMessage());
                msg.append(CRLF);

                this.errorCount++;
                continue;
            }
            // One success line is written per file that was both renamed and saved.
            msg.append(targetFiles[i].getAbsoluteFile());
            msg.append(MSG_SEPARATOR);
            msg.append(config.getString("message.info.converter.convertFinished"));
            msg.append(CRLF);
        }

        this.log = msg.toString();
    }

    /**
     * SQL接続情報定義ファイルを返します。
     * 
     * @return SQL接続情報定義ファイル
     */
    public File getDriverXml() {
        return this.driverXml;
    }

    /**
     * SQL接続情報定義ファイルを設定します。
     * 
     * @param driverXml SQL接続情報定義ファイル
     */
    public void setDriverXml(File driverXml) {

        // Any exception from loading resets the registry and returns early, so driverXml keeps its
        // previous value. It is only replaced after a successful load.
        try {
            connectInfoRegistry.load(driverXml);
        } catch (Exception e) {
            connectInfoRegistry.init();
            return;
        }

        this.driverXml = driverXml;
    }

    /**
     * SQL抽出条件を定義するファイルを返します。
     * 
     * @return SQL抽出条件を定義するファイル
     */
    public File[] getTargetFiles() {
        // Returns a new array holding the same File references, so changes to the returned array
        // do not affect this object.
        if (targetFiles == null) {
            return new File[0];
        }

        File[] ret = new File[targetFiles.length];
        for (int i = 0; i < targetFiles.length; i++) {
            ret[i] = targetFiles[i];
        }

        return ret;
    }

    /**
     * SQL抽出条件を定義するファイルを設定します。
     * 
     * @param targetFiles SQL抽出条件を定義するファイル
     */
    public void setTargetFiles(File[] targetFiles) {
        if (targetFiles == null) {
            this.targetFiles = new File[0];
            return;
        }

        // Copies the array so that later changes to the caller's array do not affect run(). A null
        // argument becomes an empty array.
        this.targetFiles = new File[targetFiles.length];
        for (int i = 0; i < targetFiles.length; i++) {
            this.targetFiles[i] = targetFiles[i];
        }
    }

    /**
     * 対象SQL接続情報を返します。
     * 
     * @return 対象SQL接続情報
     */
    public ConnectInfo getTargetConnectInfo() {
        return this.targetConnectInfo;
    }

    /**
     * 対象SQL接続情報を設定します。
     * 
     * @param connectInfo 対象SQL接続情報
     */
    public void setTargetConnectInfo(ConnectInfo connectInfo) {
        this.targetConnectInfo = connectInfo;

        // Setting the connection info overwrites embedLibraryPath. To override the flag, call
        // setEmbedLibraryPath after this method.
        if (connectInfo == null) {
            this.embedLibraryPath = false;
        } else {
            this.embedLibraryPath = connectInfo.isEmbedLibraryPath();
        }
    }

    /**
     * 共有ライブラリを埋め込むかどうかを返します。
     * 
     * @return 共有ライブラリを埋め込むかどうか
     */
    public boolean isEmbedLibraryPath() {
        return this.embedLibraryPath;
    }

    /**
     * 共有ライブラリを埋め込むかどうかを設定します。
     * 
     * @param embedLibraryPath 共有ライブラリを埋め込むかどうか
     */
    public void setEmbedLibraryPath(boolean embedLibraryPath) {
        this.embedLibraryPath = embedLibraryPath;
    }

    /**
     * SQL接続情報定義ファイル読込ユーティリティを返します。
     * 
     * @return SQL接続情報定義ファイル読込ユーティリティ
     */
    public ConnectInfoRegistry getConnectInfoRegistry() {
        // Returns the live registry, which is loaded by setDriverXml and replaced by init().
        return connectInfoRegistry;
    }

    /**
     * エラー件数を返します。
     * 
     * @return エラー件数
     */
    public int getErrorCount() {
        return this.errorCount;
    }

    /**
     * 変換ログを返します。
     * 
     * @return 変換ログ
     */
    public String getLog() {
        return this.log;
    }


    /**
     * SQL抽出条件定義ファイルをリネームします。<br />
     * （test.vrq -> test.vrq.1~）
     * 
     * @param path SQL抽出条件定義ファイル
     * @return 処理結果
     */
    private boolean renameVrqFile(File path) {
        // A missing file returns false without renaming, and run() counts that as a rename
        // failure.
        if (!path.exists()) {
            return false;
        }
        
        File dstFile = null;
        String strPath;
        String srcPath = path.getAbsolutePath();
        // Tries suffixes from 1 upward until a name is free. For example, for test.vrq with
        // test.vrq.1~ already present, the file becomes test.vrq.2~.
        int index = 1;
        while (true) {
            strPath = new StringBuffer()
                    .append(srcPath).append(".").append(index).append("~").toString();
            dstFile = new File(strPath);
            if (!dstFile.exists()) {
                break;
            }
            
            index++;
        }

        // The result is whatever File.renameTo reports.
        return path.renameTo(dstFile);
    }
}
