// Stand-in for the commercial JIDE class com.jidesoft.grid.ContextSensitiveCellEditor, written
// from this project's callers.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * Base of the cell editors; carries the converter context of the property being edited.
 */
public abstract class ContextSensitiveCellEditor extends AbstractCellEditor implements TableCellEditor {

    private ConverterContext converterContext;

    public ConverterContext getConverterContext() {
        return converterContext;
    }

    public void setConverterContext(ConverterContext converterContext) {
        this.converterContext = converterContext;
    }
}
