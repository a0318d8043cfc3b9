/*
 * Stand-in for the commercial JIDE class com.jidesoft.wizard.WizardDialog,
 * written from this project's callers (only the members they call or override).
 */
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonListener;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;
import com.jidesoft.dialog.StandardDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal wizard window that walks through the pages of a {@link PageList} with the buttons
 * BACK, NEXT, FINISH and CANCEL (component names equal to the jide-oss ButtonNames).
 * <p>
 * On each move the old page gets PAGE_CLOSING and, if it allows closing, the new page gets
 * PAGE_OPENED, both with the pressed button as source; then the new page's
 * {@link AbstractWizardPage#setupWizardButtons()} runs. ButtonEvents fired by the pages act on
 * the buttons through the ButtonPanel.
 */
public class WizardDialog extends StandardDialog {

    private static final String NEXT_TEXT = "次へ >";

    private PageList pageList;
    private int current = -1;
    private Action finishAction;
    private Action cancelAction;
    /** The wizard button whose action listeners are running, if any. */
    private JButton pressed;

    private ButtonPanel buttonPanel;
    private JButton nextButton;
    private BannerPanel banner;
    private JPanel cards;
    private final JLabel graphic = new JLabel();

    /** Applies the pages' button events to the wizard's buttons. */
    private final ButtonListener buttonListener = new ButtonListener() {
        public void buttonEventFired(ButtonEvent e) {
            if (buttonPanel != null) {
                buttonPanel.buttonEventFired(e);
            }
        }
    };

    public WizardDialog() {
        super();    // no owner: modal
    }

    public WizardDialog(Frame owner, String title) {
        super(owner, title, true);
    }

    public WizardDialog(Dialog owner, String title) {
        super(owner, title, true);
    }

    /** Picture shown beside the welcome and completion pages. */
    public void setDefaultGraphic(Image image) {
        graphic.setIcon(image == null ? null : new ImageIcon(image));
    }

    public void setFinishAction(Action action) {
        finishAction = action;
    }

    public void setCancelAction(Action action) {
        cancelAction = action;
    }

    public Action getCancelAction() {
        return cancelAction;
    }

    /** Sets the pages; like the actions, before pack. Page 0 opens once the dialog is built. */
    public void setPageList(PageList list) {
        pageList = list;
        for (int i = 0; i < list.getPageCount(); i++) {
            list.getPage(i).addButtonListener(buttonListener);
        }
    }

    /**
     * Fires PAGE_CLOSING on the current page (source: the FINISH or CANCEL button being pressed,
     * else the dialog) and returns whether the page allows closing.
     */
    public boolean closeCurrentPage() {
        AbstractDialogPage page = pageList.getPage(current);
        page.setAllowClosing(true);
        page.firePageEvent(pressed != null ? pressed : this, PageEvent.PAGE_CLOSING);
        return page.allowClosing();
    }

    protected void initComponents() {
        super.initComponents();
        showPage(0, this);
    }

    public JComponent createBannerPanel() {
        banner = new BannerPanel();
        banner.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
                BorderFactory.createEmptyBorder(8, 10, 8, 10)));
        return banner;
    }

    public JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        cards = new JPanel(new CardLayout());
        graphic.setVerticalAlignment(JLabel.TOP);
        panel.add(graphic, BorderLayout.WEST);
        panel.add(cards, BorderLayout.CENTER);
        for (int i = 0; i < pageList.getPageCount(); i++) {
            cards.add(pageList.getPage(i), String.valueOf(i));
        }
        return panel;
    }

    public ButtonPanel createButtonPanel() {
        buttonPanel = new ButtonPanel();
        final JButton backButton = createButton(BACK);
        backButton.setText("< 戻る");
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPage(current - 1, backButton);
            }
        });
        nextButton = createButton(NEXT);
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPage(current + 1, nextButton);
            }
        });
        JButton finishButton = createButton(FINISH);
        finishButton.setAction(finishAction);
        JButton cancelButton = createButton(CANCEL);
        cancelButton.setAction(cancelAction);
        buttonPanel.addButton(backButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(nextButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(finishButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        buttonPanel.setButtonOrder("AC");
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return buttonPanel;
    }

    private JButton createButton(String name) {
        JButton button = new JButton() {
            protected void fireActionPerformed(ActionEvent e) {
                JButton old = pressed;
                pressed = this;
                try {
                    super.fireActionPerformed(e);
                } finally {
                    pressed = old;
                }
            }
        };
        button.setName(name);
        return button;
    }

    /** Moves to the page at index (order of events: see the class comment). */
    private void showPage(int index, Object source) {
        if (index < 0 || index >= pageList.getPageCount()) {
            return;
        }
        if (current >= 0) {
            AbstractDialogPage old = pageList.getPage(current);
            old.setAllowClosing(true);
            old.firePageEvent(source, PageEvent.PAGE_CLOSING);
            if (!old.allowClosing()) {
                return;
            }
        }
        current = index;
        AbstractDialogPage page = pageList.getPage(index);
        ((CardLayout) cards.getLayout()).show(cards, String.valueOf(index));
        banner.setTitle(page.getTitle());
        banner.setSubtitle(page.getDescription());
        graphic.setVisible(page instanceof WelcomeWizardPage || page instanceof CompletionWizardPage);

        // Defaults for the page's position; pages that touch only some buttons rely on them.
        boolean last = index == pageList.getPageCount() - 1;
        nextButton.setText(NEXT_TEXT);
        setButton(index == 0 ? ButtonEvent.DISABLE_BUTTON : ButtonEvent.ENABLE_BUTTON, BACK);
        setButton(last ? ButtonEvent.HIDE_BUTTON : ButtonEvent.ENABLE_BUTTON, NEXT);
        setButton(last ? ButtonEvent.ENABLE_BUTTON : ButtonEvent.HIDE_BUTTON, FINISH);
        setButton(ButtonEvent.ENABLE_BUTTON, CANCEL);

        page.firePageEvent(source, PageEvent.PAGE_OPENED);
        if (page instanceof AbstractWizardPage) {
            ((AbstractWizardPage) page).setupWizardButtons();
        }
    }

    private void setButton(int id, String name) {
        buttonPanel.buttonEventFired(new ButtonEvent(this, id, name));
    }
}
