/*
 * Holds one VRQ file in memory: its path, its raw lines, its line separator and the two section
 * objects. The sections and the line list are final and handed out directly, so callers change
 * them in place rather than setting new ones. The line separator starts as the platform's.
 */
package jp.co.cybelio.vrq.om;

import java.util.ArrayList;
import java.util.List;

/**
 * VRQ ファイル（SQL 抽出条件定義ファイル）1 つ分の内容です。<br>
 * ファイルの全行をそのまま保持し、書き込み時にはデータベースセクションの項目だけを
 * DatabaseSection の内容で置き換えます。<br>
 */
public class VrqObject {

    private String path;
    private final ApplicationSection applicationSection = new ApplicationSection();
    private final DatabaseSection    databaseSection    = new DatabaseSection();
    /** 読み込んだファイルの行（改行なし） */
    private final List<String> lines = new ArrayList<>();
    private String lineSeparator = System.lineSeparator();

    /**
     * @return String 読み込んだファイルの絶対パス。保存先でもあります
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ApplicationSection getApplicationSection() {
        return applicationSection;
    }

    /**
     * @return DatabaseSection 保存時に書き込まれる、このオブジェクトのセクションそのもの
     */
    public DatabaseSection getDatabaseSection() {
        return databaseSection;
    }

    /**
     * @return List 全行のリスト（変更可能）
     */
    public List<String> getLines() {
        return lines;
    }

    public String getLineSeparator() {
        return lineSeparator;
    }

    public void setLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }
}
