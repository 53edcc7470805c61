/* Replacement for the data imager's writer (com.qualara.vizimager.VizDataWriter): writes data sources in the data
 * file format that VizDataProcessor reads (described there), and deflates streams (compressStream). */
package com.qualara.vizimager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

public class VizDataWriter {
    private final List<VizDataSource> mWritten = new ArrayList<VizDataSource>();

    /** Writes the sources, one after the other, as the text of a data file. */
    public ByteBuffer writeStreamData(Collection<VizDataSource> sources) {
        StringBuilder sb = new StringBuilder("# vizimager data\n");
        for (VizDataSource s : sources) {
            String[] names = s.getColumnNames();
            sb.append("@source ").append(escape(s.getName())).append('\n');
            StringBuilder types = new StringBuilder();
            for (int c = 0; c < names.length; c++) {
                sb.append(c == 0 ? "@names " : ";").append(escape(names[c]));
                types.append(c == 0 ? "@types " : ";").append(s.getColumn(names[c]).numeric ? "number" : "string");
            }
            sb.append(names.length > 0 ? "\n" : "").append(types).append(names.length > 0 ? "\n" : "");
            for (String name : names) {
                Map<String, String> labels = s.getColumn(name).labels;
                if (!labels.isEmpty()) {
                    sb.append("@labels ").append(escape(name));
                    for (Map.Entry<String, String> e : labels.entrySet()) {
                        sb.append(';').append(escape(e.getKey())).append('=').append(escape(e.getValue()));
                    }
                    sb.append('\n');
                }
            }
            for (int i = 0; i < s.size(); i++) {
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < names.length; c++) {
                    String t = VizDataSource.textOf(s.getColumn(names[c]), i);
                    line.append(c == 0 ? "" : ";").append(t == null ? "" : escape(t));
                }
                if (line.length() > 0 && (line.charAt(0) == '@' || line.charAt(0) == '#')) {
                    line.insert(0, '\\');
                }
                sb.append(line).append('\n');
            }
            mWritten.add(s);
        }
        return ByteBuffer.wrap(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Frees the data of the sources written so far (their cases and columns); the written bytes stay valid. */
    public void releaseAllData() {
        for (VizDataSource s : mWritten) {
            s.releaseData();
        }
        mWritten.clear();
    }

    /** Deflates the remaining bytes of the buffer (zlib format); the result's array() is exactly the output. */
    public static ByteBuffer compressStream(ByteBuffer input) {
        ByteBuffer in = input.duplicate();
        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);
        Deflater deflater = new Deflater();
        deflater.setInput(bytes);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return ByteBuffer.wrap(out.toByteArray());
    }

    /** Escapes the field separator ';', the backslash and line breaks. */
    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '\\': sb.append("\\\\"); break;
                case ';': sb.append("\\;"); break;
                case '=': sb.append("\\="); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
