// Stand-in for the commercial JIDE class com.jidesoft.grid.CellStyle, written from this project's
// callers.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.table.TableModel;

/**
 * Style of one cell: a horizontal alignment (-1 leaves it unchanged) and a foreground (null leaves
 * it unchanged).
 */
public class CellStyle {

    private int horizontalAlignment = -1;
    private Color foreground;

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    /** Applies the style of the model's cell to a renderer component, if the model is a StyleModel. */
    static void apply(Component c, TableModel model, int row, int column) {
        if (!(model instanceof StyleModel) || !((StyleModel) model).isCellStyleOn()) {
            return;
        }
        CellStyle style = ((StyleModel) model).getCellStyleAt(row, column);
        if (style == null) {
            return;
        }
        if (style.foreground != null) {
            c.setForeground(style.foreground);
        }
        if (style.horizontalAlignment != -1 && c instanceof JLabel) {
            ((JLabel) c).setHorizontalAlignment(style.horizontalAlignment);
        }
    }
}
