package jp.co.cybelio.vrq.om;

/**
 * VRQ ファイルのアプリケーションセクションです。<br>
 * バージョンが空の場合、そのファイルは VRQ ファイルではありません。<br>
 */
public class ApplicationSection {

    private String version = "";

    /**
     * @return String バージョン。null にはなりません
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = (version == null) ? "" : version;
    }
}
