/*
 * Rebuilds the file's lines in two passes. The first pass marks every managed Database key line to
 * be dropped and finds where the regenerated block goes. The second copies the kept lines and
 * inserts the block built from DatabaseSection at that point. Each line is followed by the
 * object's line separator and written in the reader's charset, so all other lines keep their text
 * and order.
 */
package jp.co.cybelio.vrq.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cybelio.vrq.VrqObjectException;
import jp.co.cybelio.vrq.om.DatabaseSection;
import jp.co.cybelio.vrq.om.VrqObject;

/**
 * VrqObject を ini 形式で VrqObject.getPath() に書き込みます。<br>
 * [Database] の JDBC などの項目は DatabaseSection の内容で書き直し（最初の項目の位置にまとめて）、
 * それ以外の行は読み込んだときのまま、同じ順で書き出します。<br>
 */
public class VrqDefaultIniFileWriter {

    /**
     * @param obj 保存する VrqObject
     * @throws IOException 書き込みエラー（作成できない場合は FileNotFoundException）
     * @throws VrqObjectException 保存先のパスがない場合
     */
    public void save(VrqObject obj) throws IOException, VrqObjectException {
        String path = obj.getPath();
        if (path == null || path.length() == 0) {
            throw new VrqObjectException("VRQ ファイルの保存先が指定されていません。");
        }

        List<String> lines = obj.getLines();
        // header is the index of the first [Database] line and insertAt the index of the first
        // managed key under a Database section; -1 means none was found.
        int header = -1, insertAt = -1;
        boolean[] drop = new boolean[lines.size()];
        String section = null;
        for (int i = 0; i < lines.size(); i++) {
            String name = VrqIniFileReader.sectionName(lines.get(i));
            if (name != null) {
                section = name;
                // Only the first Database header is recorded, but managed keys under any later
                // [Database] header are dropped as well, so they all end up in the one block.
                if (header < 0 && VrqIniFileReader.DATABASE.equalsIgnoreCase(name)) {
                    header = i;
                }
            } else if (VrqIniFileReader.DATABASE.equalsIgnoreCase(section)
                       && VrqIniFileReader.isDatabaseKey(VrqIniFileReader.keyOf(lines.get(i)))) {
                drop[i] = true;
                if (insertAt < 0) {
                    insertAt = i;
                }
            }
        }

        List<String> out = new ArrayList<>();
        // With no managed keys the block goes right after the header; with no header it goes at
        // the end, preceded by a new [Database] line.
        if (insertAt < 0) {
            insertAt = (header < 0) ? lines.size() : header + 1;
        }
        // Looping up to lines.size() inclusive lets insertAt equal lines.size(), which appends the
        // block after the last line. Example: for
        // "[Application]","Version=1","[Database]","JDBC=x","Foo=1", header is 2 and insertAt is
        // 3, so JDBC=x is replaced by the block and Foo=1 follows it.
        for (int i = 0; i <= lines.size(); i++) {
            if (i == insertAt) {
                if (header < 0) {
                    out.add("[" + VrqIniFileReader.DATABASE + "]");
                }
                addDatabaseKeys(out, obj.getDatabaseSection());
            }
            if (i < lines.size() && !drop[i]) {
                out.add(lines.get(i));
            }
        }

        // FileOutputStream truncates an existing file before writing.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(path)),
                                               VrqIniFileReader.CHARSET)) {
            for (String line : out) {
                w.write(line);
                w.write(obj.getLineSeparator());
            }
        }
    }

    private static void addDatabaseKeys(List<String> out, DatabaseSection ds) {
        out.add("JDBC=" + ds.getJdbc());
        out.add("ClassName=" + ds.getClassName());
        out.add("DatabaseURL=" + ds.getDatabaseUrl());
        String[] values = ds.getLibraryPaths();
        // Library keys are renumbered from 1, so Library2=a and Library5=b as read are written as
        // Library1=a and Library2=b.
        for (int i = 0; i < values.length; i++) {
            out.add("Library" + (i + 1) + "=" + values[i]);
        }
        // Parameters use one numbering across both lists, URL parameters first and then driver
        // properties; List.of throws NullPointerException on a null array or element.
        List<String> params = new ArrayList<>(List.of(ds.getUrlParameters()));
        params.addAll(List.of(ds.getDriverProperties()));
        for (int i = 0; i < params.size(); i++) {
            out.add("Parameter" + (i + 1) + "=" + params.get(i));
        }
        out.add("Format=" + ds.getFormat());
        out.add("Connect=" + ds.getConnect());
        out.add("DBQ=" + ds.getDbq());
    }
}
