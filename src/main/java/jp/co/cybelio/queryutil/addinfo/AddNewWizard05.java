/*
 * A wizard page with no content or behaviour: createWizardContent returns null and
 * setupWizardButtons does nothing. Its listener is registered in the no-argument constructor, so
 * open and close events reach the handlers either way, but neither handler acts on connectInfo.
 */
package jp.co.cybelio.queryutil.addinfo;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.AbstractWizardPage;

import javax.swing.JComponent;

import jp.co.cybelio.queryutil.QueryUtilConfiguration;
import jp.co.cybelio.vrq.om.ConnectInfo;

/**
 * 接続先の追加ウィザード(5ページ目)。
 */
public class AddNewWizard05 extends AbstractWizardPage {

    /** コンフィグ */
    private static final QueryUtilConfiguration config =
            QueryUtilConfiguration.getInstance();

    /** 接続情報 */
    private ConnectInfo connectInfo = null;

    /**
     * 接続先の追加ダイアログ(5ページ目。 <BR>
     * 内容はなく、遷移のみ行う)。
     *
     */
    public AddNewWizard05() {
        super(config.getString("addWizard.page05.title"),
                config.getString("addWizard.page05.description"));
        addPageListener(new Page05Listener(this));
    }

    public AddNewWizard05(ConnectInfo info) {
        this();
        this.connectInfo = info;
    }

    /**
     * ボタンの設定。 <BR>
     * 何も行わない。
     *
     */
    public void setupWizardButtons() {
    }

    /**
     * コンテンツ部の生成
     *
     * @return コンテンツ部。
     */
    public JComponent createWizardContent() {

        // Returns null rather than a component, so this page adds no content of its own.
        return null;
    }

    /**
     * コンテンツ部の内容をデータとして保存
     *
     * @param e ページイベント
     */
    void this_pageClosing(PageEvent e) {

        if (connectInfo == null) {
            return;
        }

    }

    /**
     * コンテンツ部の描画
     *
     * @param e ページイベント
     */
    void this_pageOpened(PageEvent e) {
    }

    /**
     * コンテンツリスナー。
     *
     */
    static class Page05Listener implements PageListener {

        AddNewWizard05 page;

        public Page05Listener(AddNewWizard05 page) {
            this.page = page;
        }

        public void pageEventFired(PageEvent e) {
            int id = e.getID();
            if (id == PageEvent.PAGE_OPENED) page.this_pageOpened(e);
            else if (id == PageEvent.PAGE_CLOSING) page.this_pageClosing(e);
        }
    }
}
