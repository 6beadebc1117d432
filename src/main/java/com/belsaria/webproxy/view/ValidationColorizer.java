package com.belsaria.webproxy.view;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/** A listener to colorize a component depending on whether its input value is valid. */

public final class ValidationColorizer implements DocumentListener {
  /** The text component. */
  protected JTextComponent component;

  /** The validator. */
  protected InputValidator validator;

  /** The background color for valid input. */
  protected Color color1;

  /** The background color for invalid input. */
  protected Color color2;

  /** The TextSink to send data to. */
  protected TextSink sink;

  /** Constructor. */
  public ValidationColorizer(final JTextComponent p_component, final InputValidator p_validator,
                             final Color p_color1, final Color p_color2, final TextSink p_sink) {
    super();

    component = p_component;
    validator = p_validator;
    color1 = p_color1;
    color2 = p_color2;
    sink = p_sink;

    // Registers before the first notify, so the sink and color already match the starting text.
    component.getDocument().addDocumentListener(this);
    notifyChange();
  }

  public final void insertUpdate(final DocumentEvent p_event) {
    notifyChange();
  }

  public final void removeUpdate(final DocumentEvent p_event) {
    notifyChange();
  }

  public final void changedUpdate(final DocumentEvent p_event) {
    notifyChange();
  }

  private void notifyChange() {
    // The sink receives every text, valid or not; validation only sets the color.
    sink.accept(component.getText());
    updateColor();
  }

  /** Updates the color of the field. */
  private void updateColor() {
    if (validator.validate(component.getText())) {
      component.setBackground(color1);
    } else {
      component.setBackground(color2);
    }
  }

  /** Refreshes the validation. */
  public final void refresh() {
    updateColor();
  }
}
