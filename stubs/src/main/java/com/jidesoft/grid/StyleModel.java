// Stand-in for the commercial JIDE interface com.jidesoft.grid.StyleModel, written from this
// project's callers.
package com.jidesoft.grid;

/**
 * A table model that gives each cell a {@link CellStyle}; the tables apply it while rendering.
 */
public interface StyleModel {

    CellStyle getCellStyleAt(int rowIndex, int columnIndex);

    boolean isCellStyleOn();
}
