// Stand-in for the commercial JIDE class com.jidesoft.grid.HierarchicalTable, written from this
// project's callers.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table whose rows expand into a child component made by a {@link HierarchicalTableComponentFactory}.
 * An expanded row grows by the child's preferred height; its cells keep the top part and the child
 * lies live in the table across the lower part. Row indices therefore stay model indices. Any
 * model change collapses all rows.
 */
public class HierarchicalTable extends JTable {

    /** Expanded rows and their child components; null while the JTable constructor runs. */
    private Map<Integer, Component> children = new TreeMap<>();
    private HierarchicalTableComponentFactory factory;
    private boolean singleExpansion;
    private int expandableColumn;

    public HierarchicalTable() {
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (row >= 0 && expandableColumn >= 0 && columnAtPoint(e.getPoint()) == expandableColumn) {
                    if (children.containsKey(row)) {
                        collapseRow(row);
                    } else {
                        expandRow(row);
                    }
                }
            }
        });
    }

    /** The model asked for a {@link StyleModel}; the table model by default. */
    public TableModel getStyleModel() {
        return getModel();
    }

    /** The column whose cells toggle expansion when clicked; -1 for none. */
    public void setExpandableColumn(int column) {
        expandableColumn = column;
    }

    /** Whether expanding a row collapses the others. */
    public void setSingleExpansion(boolean singleExpansion) {
        this.singleExpansion = singleExpansion;
    }

    public void setComponentFactory(HierarchicalTableComponentFactory factory) {
        this.factory = factory;
    }

    /** Shows the row's child component under it; does nothing if it is already expanded. */
    public void expandRow(int row) {
        if (children.containsKey(row)) {
            return;
        }
        HierarchicalTableModel model = (HierarchicalTableModel) getModel();
        if (!model.hasChild(row) || !model.isExpandable(row)) {
            return;
        }
        Component child = factory.createChildComponent(this, model.getChildValueAt(row), row);
        if (child == null) {
            return;
        }
        if (singleExpansion) {
            collapseAllRows();
        }
        children.put(row, child);
        add(child);
        setRowHeight(row, getRowHeight() + child.getPreferredSize().height);
        SwingUtilities.invokeLater(() -> {
            if (children.get(row) == child) {
                Rectangle r = super.getCellRect(row, 0, true);
                r.width = getWidth();
                scrollRectToVisible(r);
            }
        });
    }

    private void collapseRow(int row) {
        Component child = children.remove(row);
        remove(child);
        setRowHeight(row, getRowHeight());
        factory.destroyChildComponent(this, child, row);
    }

    public void collapseAllRows() {
        for (Integer row : new ArrayList<>(children.keySet())) {
            collapseRow(row);
        }
    }

    public void tableChanged(TableModelEvent e) {
        if (children != null) {
            collapseAllRows();
        }
        super.tableChanged(e);
    }

    /** The cells of an expanded row are its top part; the child lies below them. */
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        Rectangle r = super.getCellRect(row, column, includeSpacing);
        if (children != null && children.containsKey(row)) {
            r.height -= getRowHeight(row) - getRowHeight();
        }
        return r;
    }

    /** Tall enough for an expanded last row, whose cell rectangle is only its top part. */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        int n = getRowCount();
        if (n > 0) {
            Rectangle r = super.getCellRect(n - 1, 0, true);
            d.height = r.y + r.height;
        }
        return d;
    }

    public void doLayout() {
        super.doLayout();
        for (Map.Entry<Integer, Component> c : children.entrySet()) {
            int row = c.getKey();
            Rectangle r = getCellRect(row, 0, true);
            c.getValue().setBounds(0, r.y + r.height, getWidth(), getRowHeight(row) - getRowHeight());
        }
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        CellStyle.apply(c, getStyleModel(), row, column);
        return c;
    }
}
