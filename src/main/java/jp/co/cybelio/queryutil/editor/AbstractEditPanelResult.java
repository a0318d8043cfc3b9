package jp.co.cybelio.queryutil.editor;

import java.util.Iterator;

/**
 * 編集パネル({@link AbstractEditPanel})の戻り値の基底クラス。<br>
 * ShowEditDialogComboBoxはこの型の値を選択項目にせず、ConnectInfoEditorDialogへ渡す。
 */
public abstract class AbstractEditPanelResult {

    /**
     * 戻り値の種類。ConnectInfoEditorDialogの編集ダイアログ種別と同じで、0はライブラリパス、
     * 1はドライバのプロパティ。
     */
    protected int type;

    /** 編集結果の値 */
    protected Object value;

    /**
     * コンストラクタ。
     *
     * @param type 戻り値の種類
     * @param value 編集結果の値
     */
    public AbstractEditPanelResult(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    /**
     * valueが格納している設定値をIteratorで返却する。
     *
     * @return 設定値のIterator
     */
    public abstract Iterator iterator();

    /**
     * valueが格納している設定値の個数を返却する。
     *
     * @return 設定値の個数
     */
    public abstract int size();
}
