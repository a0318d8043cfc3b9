/*
 * Stand-in for the commercial JIDE class com.jidesoft.combobox.PopupPanel, written from this
 * project's callers: only the members the project calls or overrides, on jide-oss 3.6.18 and Swing.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

/**
 * The content of an {@link AbstractComboBox} popup. The combo listens to its item events and
 * closes the popup on a SELECTED event.
 */
public class PopupPanel extends JPanel {

    private String title;

    /** Creates a panel with a BorderLayout. Calls no overridable method. */
    public PopupPanel() {
        this(new BorderLayout());
    }

    public PopupPanel(LayoutManager layout) {
        super(layout);
    }

    /** @return the title of the popup window */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The host adds no OK/Cancel buttons of its own, so the flag is ignored. */
    public void setNeedButtons(boolean needButtons) {
    }

    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    /** Passes the event to every ItemListener of this panel. */
    protected void fireItemStateChanged(ItemEvent e) {
        for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
            l.itemStateChanged(e);
        }
    }
}
