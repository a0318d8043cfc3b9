// Stand-in for the commercial JIDE class com.jidesoft.grid.BooleanCheckBoxCellEditor, written from
// this project's callers.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Check box editor; a click toggles and commits at once.
 */
public class BooleanCheckBoxCellEditor extends ContextSensitiveCellEditor {

    public static final EditorContext CONTEXT = new EditorContext("BooleanCheckBox");

    private final JCheckBox checkBox = new JCheckBox();

    public BooleanCheckBoxCellEditor() {
        checkBox.addActionListener(e -> stopCellEditing());
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        checkBox.setBackground(table.getSelectionBackground());
        checkBox.setSelected(Boolean.TRUE.equals(value));
        return checkBox;
    }

    public Object getCellEditorValue() {
        return Boolean.valueOf(checkBox.isSelected());
    }
}
