package org.Branelin.quiwse.activity;

/**
 * Runnable that moves focus to the editor's focus view and then
 * updates and refreshes the editor's display.
 */
class FocusRunnable implements Runnable {
    private final RingdroidEditActivity editor;
    private final int position;

    FocusRunnable(RingdroidEditActivity editor, int position) {
        this.editor = editor;
        this.position = position;
    }

    /**
     * Focus moves first so handleFocus sees the focus view, then the display gets the position,
     * the scale and a redraw.
     */
    public void run() {
        this.editor.focusView.requestFocus();
        this.editor.handleFocus(this.editor.focusView);
        this.editor.displayView.setPlaybackPosition(this.position);
        this.editor.displayView.setScale(this.editor.displayScale);
        this.editor.updateDisplay();
    }
}
