// Stand-in for the commercial JIDE class com.jidesoft.grid.PropertyTableModel, written from this
// project's callers.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Flattens a list of top-level properties into rows: a header row per category (in order of first
 * appearance) when categorized, then each property followed by its children while it is expanded.
 * Column 0 is the name, column 1 the value.
 */
public class PropertyTableModel extends AbstractTableModel {

    private final List<Property> properties;
    /** Visible rows: a category name (String) or a Property. */
    private final List<Object> rows = new ArrayList<>();
    private boolean categorized = true;

    @SuppressWarnings("unchecked")
    public PropertyTableModel(List<?> properties) {
        this.properties = (List<Property>) properties;
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        Map<String, List<Property>> groups = new LinkedHashMap<>();
        for (Property p : properties) {
            groups.computeIfAbsent(categorized ? p.getCategory() : null, k -> new ArrayList<>()).add(p);
        }
        for (Map.Entry<String, List<Property>> g : groups.entrySet()) {
            if (g.getKey() != null) {
                rows.add(g.getKey());
            }
            for (Property p : g.getValue()) {
                addRows(p);
            }
        }
    }

    private void addRows(Property p) {
        rows.add(p);
        for (int i = 0; p.expanded && i < p.getChildrenCount(); i++) {
            addRows(p.getChildAt(i));
        }
    }

    /** Rebuilds the rows after the tree or the expansion changed. */
    public void reloadProperties() {
        buildRows();
        fireTableDataChanged();
    }

    void setCategorized(boolean categorized) {
        this.categorized = categorized;
        reloadProperties();
    }

    void setAllExpanded(boolean expanded) {
        for (Property p : properties) {
            setExpanded(p, expanded);
        }
        reloadProperties();
    }

    private static void setExpanded(Property p, boolean expanded) {
        p.expanded = expanded;
        for (int i = 0; i < p.getChildrenCount(); i++) {
            setExpanded(p.getChildAt(i), expanded);
        }
    }

    /** The property whose full name is given, anywhere in the tree; null if there is none. */
    public Property findProperty(String fullName) {
        for (Property p : properties) {
            Property found = find(p, fullName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Property find(Property p, String fullName) {
        if (p.getFullName().equals(fullName)) {
            return p;
        }
        for (int i = 0; i < p.getChildrenCount(); i++) {
            Property found = find(p.getChildAt(i), fullName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The property of a row; null for category rows and rows out of range. */
    public Property getPropertyAt(int row) {
        Object o = row >= 0 && row < rows.size() ? rows.get(row) : null;
        return o instanceof Property ? (Property) o : null;
    }

    /** The row property's own editor context; null for category rows. */
    public EditorContext getEditorContextAt(int row, int column) {
        Property p = getPropertyAt(row);
        return p == null ? null : p.getEditorContext();
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "プロパティ" : "値";
    }

    /** Column 0: the category name or the Property; column 1: the property's value. */
    public Object getValueAt(int row, int column) {
        Object o = rows.get(row);
        if (o instanceof Property) {
            return column == 0 ? o : ((Property) o).getValue();
        }
        return column == 0 ? o : null;
    }

    public boolean isCellEditable(int row, int column) {
        return column == 1 && getPropertyAt(row) != null;
    }

    /** Commits through Property.setValue; all rows are refreshed, since one edit may change others. */
    public void setValueAt(Object value, int row, int column) {
        Property p = getPropertyAt(row);
        if (column == 1 && p != null) {
            p.setValue(value);
            fireTableRowsUpdated(0, rows.size() - 1);
        }
    }
}
