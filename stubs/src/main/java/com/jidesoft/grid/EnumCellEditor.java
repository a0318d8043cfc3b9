// Stand-in for the commercial JIDE class com.jidesoft.grid.EnumCellEditor, written from this
// project's callers.
package com.jidesoft.grid;

import com.jidesoft.converter.EnumConverter;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Combo box of the converter's strings; choosing an entry commits it. The value is the matching
 * object of the converter.
 */
public class EnumCellEditor extends ContextSensitiveCellEditor {

    private final EnumConverter converter;
    private final JComboBox<String> comboBox;
    private Object value;
    private boolean updating;

    public EnumCellEditor(EnumConverter converter) {
        this.converter = converter;
        comboBox = new JComboBox<>(converter.getStrings());
        comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        comboBox.addActionListener(e -> {
            if (!updating) {
                stopCellEditing();
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.value = value;
        updating = true;
        comboBox.setSelectedIndex(Arrays.asList(converter.getObjects()).indexOf(value));
        updating = false;
        return comboBox;
    }

    public Object getCellEditorValue() {
        int i = comboBox.getSelectedIndex();
        return i < 0 ? value : converter.getObjects()[i];
    }
}
