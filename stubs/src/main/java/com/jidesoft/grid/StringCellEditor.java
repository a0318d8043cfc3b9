// Stand-in for the commercial JIDE class com.jidesoft.grid.StringCellEditor, written from this
// project's callers.
package com.jidesoft.grid;

import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Text field editor; ENTER commits.
 */
public class StringCellEditor extends ContextSensitiveCellEditor {

    private final JTextField field = new JTextField();

    public StringCellEditor() {
        field.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        field.addActionListener(e -> stopCellEditing());
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        field.setFont(table.getFont());
        field.setText(value == null ? "" : ObjectConverterManager.toString(value, String.class, getConverterContext()));
        return field;
    }

    public Object getCellEditorValue() {
        return field.getText();
    }
}
