// Stand-in for the commercial JIDE class com.jidesoft.grid.EnumCellRenderer, written from this
// project's callers.
package com.jidesoft.grid;

import com.jidesoft.converter.EnumConverter;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a value as the converter's string for it.
 */
public class EnumCellRenderer extends DefaultTableCellRenderer {

    private final EnumConverter converter;

    public EnumCellRenderer(EnumConverter converter) {
        this.converter = converter;
    }

    /** The context named like the converter, the key this renderer is registered under. */
    public EditorContext getContext() {
        return new EditorContext(converter.getName());
    }

    protected void setValue(Object value) {
        super.setValue(value == null ? "" : converter.toString(value, converter.getContext()));
    }
}
