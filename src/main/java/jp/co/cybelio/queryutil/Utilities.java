/*
 * Underlines a button's mnemonic letter inside its label.
 */
package jp.co.cybelio.queryutil;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;

/**
 * QueryUtilityのユーティリティメソッドを扱うクラス
 */
public class Utilities {
    
    /**
     * Mnemonicのついた文字の位置を強調表示する.
     * 
     * テキスト中の末尾側にある"(Key)"形式の文字列を探し、 見つかった場合はその'Key'の位置を
     * コンポーネントの Mnemonic Index に設定する。
     * 
     * @param button
     *            AbstractButton
     */
    public static void adjustMnemonicPosition(AbstractButton button) {
	int mnemonic = button.getMnemonic();
	if (mnemonic == 0) {
	    return;
	}

	String text = button.getText();
	if (text == null || text.length() == 0) {
	    return;
	}

	// Builds "(" + key name + ")"; for mnemonic VK_S and the text "Save(S)" the match is at 4, so
	// index 5, the S, is underlined, while no match leaves the index unchanged.
	StringBuffer sb = new StringBuffer("(");
	sb.append(KeyEvent.getKeyText(mnemonic));
	sb.append(")");

	// ラベルの末尾から"(Key)"を検索する
	int pos = text.lastIndexOf(sb.toString());
	if (pos < 0) {
	    return;
	}

	// 見つかった場合には、その位置(+1)を設定する(Keyがある位置)
	button.setDisplayedMnemonicIndex(pos + 1);
    }
}
