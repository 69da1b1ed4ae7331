// Stand-in for the Bluetooth ESC/POS printer SDK's Table (com.android.print.sdk), written from the app's callers: rows split
// into columns by a regular expression and laid out in fixed column widths (in bytes of GBK text: a CJK character counts 2).
package com.android.print.sdk;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Table {
    private static final Charset GBK = Charset.forName("GBK");
    private final String regularExpression;
    private final int[] columnWidth;
    private final List<String> rows = new ArrayList<>();
    private boolean alignRight;

    public Table(String column, String regularExpression, int[] columnWidth) {
        this.regularExpression = regularExpression;
        this.columnWidth = columnWidth;
        rows.add(column);
    }

    // Right-aligns every column but the first.
    public void setColumnAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    public void addRow(String row) {
        rows.add(row);
    }

    public String getTableText() {
        StringBuilder sb = new StringBuilder();
        for (String row : rows) {
            String[] cells = row.split(regularExpression, -1);
            for (int i = 0; i < cells.length; i++) {
                int width = i < columnWidth.length ? columnWidth[i] : 0;
                StringBuilder pad = new StringBuilder();
                for (int n = cells[i].getBytes(GBK).length; n < width; n++) {
                    pad.append(' ');
                }
                sb.append(alignRight && i > 0 ? pad + cells[i] : cells[i] + pad);
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
