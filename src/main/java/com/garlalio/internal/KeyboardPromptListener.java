package com.garlalio.internal;

/**
 * The on-screen keyboard of the car presentation (BrowserController2.showSettingsMenu). Editing a
 * page field, the text goes live into the field and is submitted there; otherwise the submitted
 * text is opened, in the browser in car mode, else as a YouTube address or search.
 */
public final class KeyboardPromptListener implements PromptListener {
    public final BrowserController presentation;
    public final boolean editingPageField;

    public KeyboardPromptListener(BrowserController presentation, boolean editingPageField) {
        this.presentation = presentation;
        this.editingPageField = editingPageField;
    }

    @Override
    public void onTextChanged(String text) {
        PageInputBridge field = presentation.getActiveHelper();
        if (editingPageField && field != null) field.updateText(text);
    }

    @Override
    public void onSubmit(String text) {
        BrowserController p = presentation;
        PageInputBridge field = p.getActiveHelper();
        p.dismissExtraOverlay(false);
        if (editingPageField) {
            if (field != null) field.submitText(text);
        } else if (p.state.carMode) {
            p.loadWebPage(text);
        } else {
            p.state.loadUrl(Preconditions2.normalizeUrl(text));
        }
    }

    @Override
    public void onVoiceRequested() {
        presentation.dismissExtraOverlay(true);
        presentation.state.retryAction.run();
    }

    @Override
    public void onDismissed() {
        presentation.dismissExtraOverlay(true);
    }
}
