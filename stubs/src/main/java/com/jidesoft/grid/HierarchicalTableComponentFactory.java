// Stand-in for the commercial JIDE interface com.jidesoft.grid.HierarchicalTableComponentFactory,
// written from this project's callers.
package com.jidesoft.grid;

import java.awt.Component;

/**
 * Creates the component shown under an expanded row, and is told when it is removed.
 */
public interface HierarchicalTableComponentFactory {

    Component createChildComponent(HierarchicalTable table, Object value, int row);

    void destroyChildComponent(HierarchicalTable table, Component component, int row);
}
