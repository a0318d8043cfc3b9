/*
 * Checked exception for VRQ content that cannot become a VrqObject, or cannot be written from one,
 * such as undecodable bytes or a missing save path.
 */
package jp.co.cybelio.vrq;

/**
 * VRQ ファイルの内容を VrqObject として読み書きできない場合の例外です。<br>
 * メッセージはそのまま利用者に表示されます。<br>
 */
public class VrqObjectException extends Exception {

    public VrqObjectException(String message) {
        super(message);
    }

    public VrqObjectException(String message, Throwable cause) {
        super(message, cause);
    }
}
