package com.belsaria.webproxy.view;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

/**
 * Sanitizes the text of a text component: rejects characters usable for markup injection
 * and limits the text to two lines of 16 characters.
 */

public final class CaretSanitizer implements CaretListener, FocusListener {
  /** The text component being sanitized. */
  protected JTextComponent component;

  /** The last recorded value of the text component's text. */
  protected String lastText;

  /** The last recorded value of the text component's caret. */
  protected int lastCaret;

  /** Constructor. */
  public CaretSanitizer(final JTextComponent p_component) {
    super();

    component = p_component;
    lastText = component.getText();
    lastCaret = component.getCaretPosition();

    component.addCaretListener(this);
    component.addFocusListener(this);
  }

  /** Generates a sanitization thread. */
  public final void caretUpdate(final CaretEvent p_event) {
    // Sanitizing runs on a new thread, not inside the listener, because it changes the text and
    // caret, which fires further caret updates.
    scheduleSanitize();
  }

  /** Schedules a sanitization on a separate thread. */
  private void scheduleSanitize() {
    final Thread run = new Thread(new Runnable() {
      private final CaretSanitizer sanitizer = CaretSanitizer.this;

      public final void run() {
        sanitizer.sanitize();
      }
    });

    run.start();
  }

  /** Regex-based sanitization. */
  public final synchronized void sanitize() {
    final String text = component.getText();
    final int caret = component.getCaretPosition();

    String workText = text;

    // Any forbidden character rolls back the whole edit instead of stripping the character.
    if (!text.matches("[^&<>\"_']*")) {
      /* forbidden characters, so revert to the last accepted text */
      component.setText(lastText);
      component.setCaretPosition(lastCaret);
      return;
    }

    workText = workText.replaceAll("[\r\n\t]", "");

    // The line break is inserted after the 16th character. With 16 + 1 + 16, the text is capped at
    // 33 characters.
    if (workText.length() > 16) {
      workText =
        workText.substring(0, 16) + "\n" + workText.substring(16, workText.length());
    }

    if (workText.length() > 33) {
      workText = workText.substring(0, 33);
    }

    int insertPoint = caret;

    // The text is written back only when it changed, which stops the update from triggering itself
    // again.
    if (!workText.equals(text)) {
      /* newlines require offsetting caret positions by one more than physical */
       if (lastCaret <= 16 && caret >= 17) {
         insertPoint++;
       }

       // The caret is clamped to the end of the text, since truncation can leave it beyond the
       // text.
       if (insertPoint > workText.length()) {
         insertPoint = workText.length();
       }

       component.setText(workText);
       component.setCaretPosition(insertPoint);
     }

    lastText = workText;
    lastCaret = insertPoint;
  }

  public final void focusGained(final FocusEvent p_event) {
    component.setSelectionStart(0);
    component.setSelectionEnd(component.getText().length());
  }

  public final void focusLost(final FocusEvent p_event) {
    component.setSelectionStart(0);
    component.setSelectionEnd(0);
  }
}
