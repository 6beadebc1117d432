package com.belsaria.webproxy.view;

/** A validator which checks an input against the range 0 to 255 and validates the text of a text element. */

public final class CompositeValidator extends RangeValidator {
  /** The text element whose text is checked. */
  protected ObservableText source;

  /** The validator for the text element's text. */
  protected UniqueNameValidator checker;

  /** Constructor. */
  public CompositeValidator(final ObservableText p_text, final UniqueNameValidator p_checker) {
    super();

    checker = p_checker;
    source = p_text;
  }

  /** Validates an input. */
  public final boolean validate(final String p_value) {
    // Valid only if the value is within 0 to 255 and the source text passes the checker. The
    // source is read at each call, so the result follows its current text.
    return !(!withinRange(p_value, 0, 255) || !checker.validate(source.getText()));
  }
}
