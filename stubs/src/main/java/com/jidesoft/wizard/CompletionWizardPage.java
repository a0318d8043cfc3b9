/*
 * Stand-in for the commercial JIDE class com.jidesoft.wizard.CompletionWizardPage,
 * written from this project's callers (only the members they call or override).
 */
package com.jidesoft.wizard;

/**
 * Last page of a wizard. The content helpers (initContentPane, addComponent, addInfo, addWarning)
 * are inherited from {@link AbstractWizardPage}; {@link WizardDialog} sets the button defaults.
 */
public class CompletionWizardPage extends AbstractWizardPage {

    public CompletionWizardPage(String title, String description) {
        super(title, description);
    }
}
