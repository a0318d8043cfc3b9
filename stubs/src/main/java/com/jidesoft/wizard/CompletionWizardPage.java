/*
 * Stand-in for the commercial JIDE class com.jidesoft.wizard.CompletionWizardPage,
 * written from this project's callers (only the members they call or override).
 */
package com.jidesoft.wizard;

import com.jidesoft.dialog.ButtonEvent;

/**
 * Last page of a wizard. The content helpers (initContentPane, addComponent, addInfo, addWarning)
 * are inherited from {@link AbstractWizardPage}.
 */
public class CompletionWizardPage extends AbstractWizardPage {

    public CompletionWizardPage(String title, String description) {
        super(title, description);
    }

    /** BACK enabled, NEXT hidden, FINISH shown and enabled, CANCEL enabled. */
    public void setupWizardButtons() {
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.HIDE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "CANCEL");
    }
}
