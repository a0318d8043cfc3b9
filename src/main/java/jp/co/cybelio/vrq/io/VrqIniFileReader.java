/*
 * Reads a VRQ file as strict UTF-8 text and keeps every line verbatim in the VrqObject for the
 * writer. While walking the lines it tracks the current section and fills the Application version
 * and the Database fields from key lines. Numbered Library and Parameter keys are collected in
 * sorted maps and stored in numeric order after the walk. The static helpers sectionName, keyOf
 * and isDatabaseKey are shared with VrqDefaultIniFileWriter, so both classes classify lines the
 * same way.
 */
package jp.co.cybelio.vrq.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.om.VrqObject;

/**
 * VRQ ファイル（ini 形式）を読み込んで VrqObject を生成します。<br>
 * <pre>
 * [Application]
 * Version=...
 * [Database]
 * JDBC=, ClassName=, DatabaseURL=, Library1..n=, Parameter1..n=, Format=, Connect=, DBQ=
 * </pre>
 * セクション名とキーは大文字小文字を区別しません。その他のセクションとキーは行のまま保持します。<br>
 */
public class VrqIniFileReader {

    /** VRQ ファイルの文字コード（読み書き共通） */
    static final Charset CHARSET = StandardCharsets.UTF_8;

    static final String APPLICATION = "Application";
    static final String VERSION     = "Version";
    static final String DATABASE    = "Database";
    /**
     * The fixed keys the writer regenerates from DatabaseSection; together with NUMBERED_KEY they
     * are the keys isDatabaseKey accepts.
     */
    static final String[] DATABASE_KEYS = {"JDBC", "ClassName", "DatabaseURL", "Format", "Connect", "DBQ"};
    /**
     * At most nine digits, so the number always fits in an int: 999999999 is below
     * Integer.MAX_VALUE. Library01 parses to 1.
     */
    private static final Pattern NUMBERED_KEY =
        Pattern.compile("(Library|Parameter)([0-9]{1,9})", Pattern.CASE_INSENSITIVE);

    /**
     * @param file VRQ ファイル
     * @return VrqObject null は返しません。Version がなければバージョンは ""
     * @throws IOException 読み込みエラー（ファイルがない場合は FileNotFoundException）
     * @throws VrqObjectException 文字コードが不正な場合
     */
    public VrqObject load(File file) throws IOException, VrqObjectException {
        byte[] bytes;
        try (InputStream in = new FileInputStream(file)) {
            bytes = in.readAllBytes();
        }
        String text;
        try {
            // A fresh decoder reports malformed input instead of replacing it, so invalid bytes
            // raise VrqObjectException rather than becoming replacement characters.
            text = CHARSET.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException cce) {
            throw new VrqObjectException(CHARSET.name() + " のテキストとして読めない内容が含まれています。", cce);
        }

        VrqObject obj = new VrqObject();
        obj.setPath(file.getAbsolutePath());
        // CRLF is checked first because a CRLF file also contains LF; with neither, the object
        // keeps its own separator.
        if (text.indexOf("\r\n") >= 0) {
            obj.setLineSeparator("\r\n");
        } else if (text.indexOf('\n') >= 0) {
            obj.setLineSeparator("\n");
        }
        // Limit -1 keeps trailing empty strings; for example "a\nb\n" splits into "a","b","" and
        // count becomes 2, and an empty file gives one empty string and a count of 0.
        String[] lines = text.split("\r\n|\r|\n", -1);
        // The break after the last line is not a line of its own.
        int count = (lines[lines.length - 1].length() == 0) ? lines.length - 1 : lines.length;

        DatabaseSection ds = obj.getDatabaseSection();
        TreeMap<Integer, String> libraries  = new TreeMap<>();
        TreeMap<Integer, String> parameters = new TreeMap<>();
        // Stays null until the first header, so key lines before any section match neither
        // Application nor Database.
        String section = null;
        for (int i = 0; i < count; i++) {
            String line = lines[i];
            obj.getLines().add(line);
            String name = sectionName(line);
            if (name != null) {
                section = name;
                continue;
            }
            String key = keyOf(line);
            if (key == null) {
                continue;
            }
            // The value is everything after the first '=', trimmed, so any later '=' stays part of
            // the value.
            String value = line.substring(line.indexOf('=') + 1).trim();
            if (APPLICATION.equalsIgnoreCase(section) && VERSION.equalsIgnoreCase(key)) {
                obj.getApplicationSection().setVersion(value);
            } else if (DATABASE.equalsIgnoreCase(section)) {
                Matcher m = NUMBERED_KEY.matcher(key);
                if (m.matches()) {
                    TreeMap<Integer, String> map = m.group(1).equalsIgnoreCase("Library") ? libraries : parameters;
                    // Empty numbered values are skipped, so Library3= adds no entry; a repeated
                    // number keeps the last value read.
                    if (value.length() > 0) {
                        map.put(Integer.valueOf(m.group(2)), value);
                    }
                } else if (key.equalsIgnoreCase("JDBC")) {
                    ds.setJdbc(value);
                } else if (key.equalsIgnoreCase("ClassName")) {
                    ds.setClassName(value);
                } else if (key.equalsIgnoreCase("DatabaseURL")) {
                    ds.setDatabaseUrl(value);
                } else if (key.equalsIgnoreCase("Format")) {
                    try {
                        // A non-numeric Format leaves DatabaseSection's default in place.
                        ds.setFormat(Integer.parseInt(value));
                    } catch (NumberFormatException nfe) {
                        // 既定値（自動）のまま
                    }
                } else if (key.equalsIgnoreCase("Connect")) {
                    ds.setConnect(value);
                } else if (key.equalsIgnoreCase("DBQ")) {
                    ds.setDbq(value);
                }
            }
        }
        // TreeMap yields values in ascending numeric key order, so Library10 comes after Library2.
        ds.setLibraryPaths(libraries.values().toArray(new String[0]));
        // Each list keeps only its own parameter type.
        String[] params = parameters.values().toArray(new String[0]);
        ds.setUrlParameters(params);
        ds.setDriverProperties(params);
        return obj;
    }

    /**
     * @return String "[name]" 行ならセクション名、それ以外は null
     */
    static String sectionName(String line) {
        String s = line.trim();
        // Requiring a length over 1 rejects a lone "["; the line "[]" gives an empty section name.
        if (s.length() > 1 && s.startsWith("[") && s.endsWith("]")) {
            return s.substring(1, s.length() - 1).trim();
        }
        return null;
    }

    /**
     * @return String "key=value" 行ならキー、コメント行などは null
     */
    static String keyOf(String line) {
        String s = line.trim();
        int pos = s.indexOf('=');
        // pos <= 0 rules out lines with no '=' and lines that start with '='; lines starting with
        // ';' or '#' are comments even if they contain '='.
        if (pos <= 0 || s.startsWith(";") || s.startsWith("#")) {
            return null;
        }
        return s.substring(0, pos).trim();
    }

    /**
     * @return boolean DatabaseSection から書き出すキーなら true
     */
    static boolean isDatabaseKey(String key) {
        if (key == null) {
            return false;
        }
        for (int i = 0; i < DATABASE_KEYS.length; i++) {
            if (DATABASE_KEYS[i].equalsIgnoreCase(key)) {
                return true;
            }
        }
        // Numbered keys are checked last, with the same pattern the reader uses, so any Library or
        // Parameter key of up to nine digits counts.
        return NUMBERED_KEY.matcher(key).matches();
    }
}
