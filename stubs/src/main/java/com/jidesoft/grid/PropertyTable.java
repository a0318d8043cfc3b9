// Stand-in for the commercial JIDE class com.jidesoft.grid.PropertyTable, written from this
// project's callers.
package com.jidesoft.grid;

import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table of a {@link PropertyTableModel}. Values are edited with the editor that
 * {@link CellEditorManager} has for the property's type and editor context, and drawn with the
 * renderer of {@link CellRendererManager}; a model that is a {@link StyleModel} styles each cell.
 * Clicking the toggle left of a name expands or collapses the property's children.
 */
public class PropertyTable extends JTable {

    private static final int INDENT = 16;
    private static final Color HEADER_BACKGROUND = new Color(0xE4E4E4);

    private final TableCellRenderer nameRenderer = new NameRenderer();
    private final TableCellRenderer valueRenderer = new ValueRenderer();

    public PropertyTable(PropertyTableModel model) {
        super(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                Property p = getPropertyModel().getPropertyAt(row);
                if (p == null || p.getChildrenCount() == 0 || columnAtPoint(e.getPoint()) != 0
                        || e.getX() - getCellRect(row, 0, false).x > (depth(p) + 1) * INDENT + 4) {
                    return;
                }
                if (isEditing()) {
                    getCellEditor().stopCellEditing();
                }
                p.expanded = !p.expanded;
                getPropertyModel().reloadProperties();
                getSelectionModel().setSelectionInterval(row, row);
            }
        });
    }

    private PropertyTableModel getPropertyModel() {
        return (PropertyTableModel) getModel();
    }

    private static int depth(Property p) {
        int depth = 0;
        for (Property q = p.getParent(); q != null; q = q.getParent()) {
            depth++;
        }
        return depth;
    }

    public void expandAll() {
        getPropertyModel().setAllExpanded(true);
    }

    /**
     * An edit stopped by anything but the active editor (e.g. the dialog's OK button) goes through
     * the editor's stopCellEditing, so its fireEditingStopped runs as for a normal commit.
     */
    public void editingStopped(ChangeEvent e) {
        TableCellEditor editor = getCellEditor();
        if (editor != null && (e == null || e.getSource() != editor)) {
            editor.stopCellEditing();
            return;
        }
        super.editingStopped(e);
    }

    public TableCellEditor getCellEditor(int row, int column) {
        Property p = getPropertyModel().getPropertyAt(row);
        if (column == 1 && p != null) {
            CellEditor editor = CellEditorManager.getEditor(p.getType(), p.getEditorContext());
            if (editor instanceof ContextSensitiveCellEditor) {
                ((ContextSensitiveCellEditor) editor).setConverterContext(p.getConverterContext());
            }
            if (editor instanceof TableCellEditor) {
                return (TableCellEditor) editor;
            }
        }
        return super.getCellEditor(row, column);
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        Property p = getPropertyModel().getPropertyAt(row);
        if (column == 0 || p == null) {
            return nameRenderer;
        }
        TableCellRenderer r = CellRendererManager.getRenderer(p.getType(), p.getEditorContext());
        return r != null ? r : valueRenderer;
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        CellStyle.apply(c, getModel(), row, column);
        return c;
    }

    /** Names with indentation and toggle icon; category rows as headers across both columns. */
    private static class NameRenderer extends JLabel implements TableCellRenderer {

        NameRenderer() {
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Property p = ((PropertyTableModel) table.getModel()).getPropertyAt(row);
            setFont(p == null ? table.getFont().deriveFont(Font.BOLD) : table.getFont());
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            setBackground(isSelected ? table.getSelectionBackground()
                    : p == null ? HEADER_BACKGROUND : table.getBackground());
            setIcon(null);
            setToolTipText(null);
            int left = 2;
            if (p == null) {
                setText(column == 0 ? String.valueOf(value) : "");
            } else {
                setText(p.getDisplayName());
                setToolTipText(p.getDescription());
                left += depth(p) * INDENT;
                if (p.getChildrenCount() > 0) {
                    setIcon(UIManager.getIcon(p.expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
                } else {
                    left += INDENT;
                }
            }
            setBorder(BorderFactory.createEmptyBorder(0, left, 0, 0));
            return this;
        }
    }

    /** Default value renderer: the text of the value's converter for the property's type. */
    private static class ValueRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Property p = ((PropertyTableModel) table.getModel()).getPropertyAt(row);
            String text = value == null ? "" : ObjectConverterManager.toString(value, p.getType(), p.getConverterContext());
            return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
        }
    }
}
