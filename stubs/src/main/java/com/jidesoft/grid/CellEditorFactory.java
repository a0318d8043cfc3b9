// Stand-in for the commercial JIDE interface com.jidesoft.grid.CellEditorFactory, written from
// this project's callers.
package com.jidesoft.grid;

import javax.swing.CellEditor;

/**
 * Creates a new cell editor each time a cell is edited.
 */
public interface CellEditorFactory {

    CellEditor create();
}
