/*
 * Holds one key and value of a database section, with a kind that decides its text form. parse
 * reads that form and toString writes it back, so a parsed entry of a known kind gives the same
 * text again.
 */
package jp.co.cybelio.vrq.om;

import java.io.Serializable;

/**
 * データベースセクションのパラメータ 1 件です。<br>
 * 種別 0 は URL パラメータ "KEY=value"（n 番目が URL 書式の {n} に入る）、
 * 種別 1 はドライバプロパティ "[key]=value" です。<br>
 */
public class DatabaseSectionParameter implements Serializable, Cloneable {

    public static final int TYPE_UNKNOWN         = -1;
    public static final int TYPE_URL_PARAMETER   = 0;
    public static final int TYPE_DRIVER_PROPERTY = 1;

    private int    type;
    private String key;
    private String value;

    public DatabaseSectionParameter(int type, String key, String value) {
        this.type = type;
        this.key = (key == null) ? "" : key;
        // Goes through setValue so that a null value is stored as an empty string.
        setValue(value);
    }

    /**
     * 最初の '=' で分割して解析します。<br>
     * どちらの形式でもない文字列は TYPE_UNKNOWN（キーは空、値は文字列全体）になります。<br>
     * @param text "KEY=value" または "[key]=value"
     * @return DatabaseSectionParameter null は返しません
     */
    public static DatabaseSectionParameter parse(String text) {
        int pos = (text == null) ? -1 : text.indexOf('=');
        // pos > 0 requires a non-empty key, so text starting with '=' or without any '=' is
        // unknown.
        if (pos > 0) {
            String k = text.substring(0, pos);
            String v = text.substring(pos + 1);
            boolean open = k.startsWith("["), close = k.endsWith("]");
            // Example: "[user]=sa" gives key "user" and value "sa"; "[]=x" has length 2 and,
            // having brackets, is not a URL parameter either, so it ends up unknown.
            if (open && close && k.length() > 2) {
                return new DatabaseSectionParameter(TYPE_DRIVER_PROPERTY, k.substring(1, k.length() - 1), v);
            }
            // A key with only one bracket, such as in "[user=sa", matches neither form.
            if ( !open && !close) {
                return new DatabaseSectionParameter(TYPE_URL_PARAMETER, k, v);
            }
        }
        return new DatabaseSectionParameter(TYPE_UNKNOWN, "", text);
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = (value == null) ? "" : value;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * parse() で読める形に戻します。
     */
    public String toString() {
        switch (type) {
        case TYPE_URL_PARAMETER:   return key + "=" + value;
        case TYPE_DRIVER_PROPERTY: return "[" + key + "]=" + value;
        // An unknown entry kept its whole text as the value, so it is written back as read (null
        // text comes back as an empty string).
        default:                   return value;
        }
    }
}
