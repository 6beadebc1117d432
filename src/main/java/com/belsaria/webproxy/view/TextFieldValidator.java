package com.belsaria.webproxy.view;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Validator associated to a Swing text field
 */
public final class TextFieldValidator implements CaretListener,
                                           DocumentListener, FocusListener
{
  /**
   *  Associated text field
   */
  protected JTextComponent field;
  /**
   *  Last valid content of the field
   */
  protected String lastValid;
  /**
   * Caret position
   */
  protected int caretPosition;
  /**
   *  Validator for the associated text field
   */
  protected InputValidator validator;

  /**
   * Constructor
   * @param field
   * @param validator
   */
  public TextFieldValidator(JTextComponent field, InputValidator validator)
  {
    this.field = field;
    this.validator = validator;
    lastValid = this.field.getText();
    this.caretPosition = this.field.getCaretPosition();
    // Add listener(s) to the test field
    this.field.addCaretListener(this);
    this.field.getDocument().addDocumentListener(this);
    this.field.addFocusListener(this);
  }

  /**
   * Updates the current caret position
   * @see javax.swing.event.CaretListener#caretUpdate(javax.swing.event.CaretEvent)
   */
  public final void caretUpdate(CaretEvent e)
  {
    caretPosition = field.getCaretPosition();
  }

  /**
   * Schedule a revalidation.
   * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
   */
  public final void insertUpdate(DocumentEvent arg0)
  {
    scheduleValidation();
  }

  /**
   * Schedule a revalidation.
   * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
   */
  public final void removeUpdate(DocumentEvent arg0)
  {
    scheduleValidation();
  }

  /**
   * Schedule a revalidation.
   * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
   */
  public final void changedUpdate(DocumentEvent arg0)
  {
    scheduleValidation();
  }

  /**
   * Schedule the revalidation of the input field
   */
  private void scheduleValidation()
  {
    Thread t= new Thread(new Runnable()
    {
      public final void run()
      {
        revalidate();
      }
    });
    t.start();
  }

  /**
   * Revalidate the contents of the field
   */
  public final synchronized void revalidate()
  {
    if (!validator.validate(field.getText()))
    {
      int position = 0;
      // Avoid invalid position caret
      if (caretPosition > lastValid.length())
      {
        position = lastValid.length();
      }
      else
      {
        position = caretPosition;
      }
      // Set valid text
      if (!validator.validate(lastValid))
      {
        field.setText("");
      }
      else
      {
        field.setText(lastValid);
      }
      // Set caret position
      field.setCaretPosition(position);
      caretPosition = position;
    }
    else
    {
      lastValid = field.getText();
      caretPosition = field.getCaretPosition();
    }

  }

  /**
   * Event triggered when the field gains the focus
   */
  public final void focusGained(FocusEvent arg0)
  {
    field.setSelectionStart(0);
    field.setSelectionEnd(field.getText().length());
  }

  /**
   * Event triggered when the field loses the focus
   */
  public final void focusLost(FocusEvent arg0)
  {
    field.setSelectionStart(0);
    field.setSelectionEnd(0);
  }
}
