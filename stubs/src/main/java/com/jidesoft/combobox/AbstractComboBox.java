/*
 * Stand-in for the commercial JIDE class com.jidesoft.combobox.AbstractComboBox, written from this
 * project's callers: only the members the project calls or overrides, on jide-oss 3.6.18 and Swing.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;

/**
 * A value field plus a button that opens a popup. Popup type 0 drops a menu under the combo;
 * type 1 shows the panel in its own modal dialog. Subclasses call {@link #initComponent()}.
 */
public abstract class AbstractComboBox extends JPanel implements ItemSelectable, PopupMenuListener {

    private final int popupType;

    private Object selectedItem;

    private boolean editable = true;

    private ConverterContext converterContext;

    private EditorComponent editor;

    private PopupPanel popupPanel;

    private JDialog popupDialog;

    private JPopupMenu popupMenu;

    /** Closes the popup when its panel reports a selection (e.g. the edit panel's OK). */
    private final ItemListener popupCloser = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                hidePopup();
            }
        }
    };

    /**
     * @param popupType 0: drop-down popup, 1: popup in its own dialog window
     */
    protected AbstractComboBox(int popupType) {
        super(new BorderLayout());
        this.popupType = popupType;
    }

    /** Builds the editor component and the popup button; called once, after setEditable. */
    protected void initComponent() {
        editor = createEditorComponent();
        editor.setEditable(editable);
        add(editor, BorderLayout.CENTER);

        JButton button = new JButton("...");
        button.setMargin(new Insets(0, 2, 0, 2));
        button.addActionListener(e -> setPopupVisible(true));
        add(button, BorderLayout.EAST);
    }

    protected abstract EditorComponent createEditorComponent();

    /** Called each time the popup is about to open. */
    protected abstract PopupPanel createPopupComponent();

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setConverterContext(ConverterContext context) {
        converterContext = context;
        editor.setItem(selectedItem, context);
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object o) {
        setSelectedItem(o, true);
    }

    /** Stores the item and shows it; fires SELECTED (even for an equal item) if fireEvent. */
    public void setSelectedItem(Object o, boolean fireEvent) {
        selectedItem = o;
        editor.setItem(o, converterContext);
        if (fireEvent) {
            ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, o, ItemEvent.SELECTED);
            for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
                l.itemStateChanged(e);
            }
        }
    }

    public Object[] getSelectedObjects() {
        return selectedItem == null ? new Object[0] : new Object[] {selectedItem};
    }

    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }

    public void addPopupMenuListener(PopupMenuListener l) {
        listenerList.add(PopupMenuListener.class, l);
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        for (PopupMenuListener l : listenerList.getListeners(PopupMenuListener.class)) {
            l.popupMenuWillBecomeVisible(e);
        }
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        for (PopupMenuListener l : listenerList.getListeners(PopupMenuListener.class)) {
            l.popupMenuWillBecomeInvisible(e);
        }
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        for (PopupMenuListener l : listenerList.getListeners(PopupMenuListener.class)) {
            l.popupMenuCanceled(e);
        }
    }

    /** Opens a freshly created popup panel, or closes the popup. Type 1 blocks until it closes. */
    public void setPopupVisible(boolean visible) {
        hidePopup();
        if (!visible) {
            return;
        }
        if (popupPanel instanceof PopupMenuListener) {
            listenerList.remove(PopupMenuListener.class, (PopupMenuListener) popupPanel);
        }
        popupPanel = createPopupComponent();
        if (popupPanel == null) {
            return;
        }
        popupPanel.addItemListener(popupCloser);
        popupMenuWillBecomeVisible(new PopupMenuEvent(this));
        if (popupType == 0) {
            popupMenu = new JPopupMenu();
            popupMenu.add(popupPanel);
            popupMenu.show(this, 0, getHeight());
        } else {
            final JDialog d = new JDialog(SwingUtilities.getWindowAncestor(this), popupPanel.getTitle(),
                Dialog.ModalityType.APPLICATION_MODAL);
            d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            d.getContentPane().add(popupPanel);
            // Closed by its window button or by a panel that disposes its window itself.
            d.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    if (popupDialog == d) {
                        hidePopup();
                    }
                }
            });
            d.pack();
            d.setLocationRelativeTo(this);
            popupDialog = d;
            d.setVisible(true);
        }
    }

    /** Closes the popup (disposes the type-1 window). */
    public void hidePopup() {
        Window w = popupDialog;
        JPopupMenu m = popupMenu;
        if (w == null && m == null) {
            return;
        }
        popupDialog = null;
        popupMenu = null;
        if (w != null) {
            w.dispose();
        }
        if (m != null) {
            m.setVisible(false);
        }
        popupMenuWillBecomeInvisible(new PopupMenuEvent(this));
    }

    /** The component that shows the selected item inside the combo. */
    public abstract static class EditorComponent extends JPanel {

        protected abstract void setItem(Object item, ConverterContext context);

        protected abstract void setEditable(boolean editable);
    }

    /** A text field showing the item converted for its type; subclasses may add beside it. */
    public static class DefaultTextFieldEditorComponent extends EditorComponent {

        private final JTextField textField = new JTextField();

        private final Class<?> type;

        public DefaultTextFieldEditorComponent(Class<?> type) {
            this(null, type);
        }

        /** @param owner the combo showing this component (not needed here) */
        public DefaultTextFieldEditorComponent(AbstractComboBox owner, Class<?> type) {
            this.type = type;
            // X axis, so a plain add() appends beside the field.
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setOpaque(false);
            textField.setOpaque(false);
            textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            add(textField);
        }

        protected void setItem(Object item, ConverterContext context) {
            textField.setText(item == null ? "" : ObjectConverterManager.toString(item, type, context));
        }

        protected void setEditable(boolean editable) {
            textField.setEditable(editable);
        }
    }
}
