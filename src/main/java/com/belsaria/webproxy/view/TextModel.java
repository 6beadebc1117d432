package com.belsaria.webproxy.view;

/** A text model that notifies its listeners when it accepts a value. */

public final class TextModel extends ObservableText implements TextSink {
  /** The text this model defines. */
  protected String text;

  /** Constructor. */
  public TextModel(final String p_string) {
    super();
    text = p_string;
  }

  public final String getText() {
    return text;
  }

  /**
   * Unlike accept, this does not notify listeners.
   */
  public final void setText(final String p_text) {
    text = p_text;
  }

  /** Consumes a value to set its own value and notify listeners. */
  public final void accept(final String p_value) {
    // Listeners are notified after the field is updated, so they see the new text.
    text = p_value;
    notifyListeners();
  }
}
