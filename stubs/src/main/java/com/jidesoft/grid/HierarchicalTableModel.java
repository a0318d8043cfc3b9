// Stand-in for the commercial JIDE interface com.jidesoft.grid.HierarchicalTableModel, written
// from this project's callers.
package com.jidesoft.grid;

/**
 * Table model whose rows can expand into a child component.
 */
public interface HierarchicalTableModel {

    /** The value handed to the component factory when the row expands. */
    Object getChildValueAt(int row);

    boolean hasChild(int row);

    boolean isExpandable(int row);

    /** Whether the child is itself a table; unused by this stand-in. */
    boolean isHierarchical(int row);
}
