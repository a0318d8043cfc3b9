// Stand-in for the commercial JIDE class com.jidesoft.grid.PropertyPane, written from this
// project's callers.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A {@link PropertyTable} in a scroll pane under a tool bar. Tool bar children: 0 expand all and
 * 1 collapse all (the project hides and disables both, so they have no action), 2 a separator,
 * 3 the "categorized" toggle (on by default).
 */
public class PropertyPane extends JPanel {

    private final JScrollPane scrollPane;
    private final JToolBar toolBar = new JToolBar();

    public PropertyPane(PropertyTable table) {
        super(new BorderLayout());
        PropertyTableModel model = (PropertyTableModel) table.getModel();
        JToggleButton categorized = new JToggleButton("分類別", true);
        categorized.addItemListener(e -> {
            table.editingStopped(null);
            model.setCategorized(e.getStateChange() == ItemEvent.SELECTED);
        });
        toolBar.setFloatable(false);
        toolBar.add(new JButton("すべて展開"));
        toolBar.add(new JButton("すべて折りたたむ"));
        toolBar.addSeparator();
        toolBar.add(categorized);
        scrollPane = new JScrollPane(table);
        add(toolBar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public JComponent getToolBar() {
        return toolBar;
    }
}
