/*
 * Wraps an existing AWT mouse event so it can be passed on as a new MouseEvent whose queries
 * answer from the wrapped event. The constructor fills the superclass only with fixed values and
 * the given source; the overridden getters and mutators then read from or write to the wrapped
 * event instead. The meta-key query is the one exception and always answers false.
 */
package com.belsaria.webproxy.view;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * An AWT mouse event that delegates its state and behaviour to a wrapped mouse event.
 */

public final class DelegatingMouseEvent extends MouseEvent {
  /** The wrapped MouseEvent */
  protected MouseEvent wrapped;

  /** Constructor. */
  public DelegatingMouseEvent(final MouseEvent p_me, final int p_id, final Component p_source) {
    // The values stored in the superclass here are not what callers see, because the overridden
    // accessors below read from the wrapped event.
    super(p_source, 0, 0, p_id, 0, 0, 0, false);
    wrapped = p_me;
  }

  /** Always reports the meta key as released. */
  public final boolean isMetaDown() {
    // getModifiers still returns the wrapped event's bits, so it may report the meta bit while
    // this says false.
    return false;
  }

  public final int getButton() {
    return wrapped.getButton();
  }

  public final int getClickCount() {
    return wrapped.getClickCount();
  }

  public final Point getPoint() {
    return wrapped.getPoint();
  }

  public final int getX() {
    return wrapped.getX();
  }

  public final int getY() {
    return wrapped.getY();
  }

  public final boolean isPopupTrigger() {
    return wrapped.isPopupTrigger();
  }

  public final void translatePoint(final int p_x, final int p_y) {
    wrapped.translatePoint(p_x, p_y);
  }

  /** @return -1 if the wrapped event fails. */
  public final int getModifiers() {
    try {
      return wrapped.getModifiers();
    } catch (Exception e) {
      // -1 has every bit set, so a check such as (getModifiers() & InputEvent.SHIFT_MASK) != 0
      // evaluates true.
      return -1;
    }
  }

  /** @return -1 if the wrapped event fails. */
  public final int getModifiersEx() {
    try {
      return wrapped.getModifiersEx();
    } catch (Exception e) {
      return -1;
    }
  }

  public final long getWhen() {
    return wrapped.getWhen();
  }

  public final boolean isAltDown() {
    return wrapped.isAltDown();
  }

  public final boolean isAltGraphDown() {
    return wrapped.isAltGraphDown();
  }

  public final boolean isControlDown() {
    return wrapped.isControlDown();
  }

  public final boolean isShiftDown() {
    return wrapped.isShiftDown();
  }

  public final Component getComponent() {
    return wrapped.getComponent();
  }

  public final void consume() {
    wrapped.consume();
  }

  public final int getID() {
    // Returns the wrapped event's id, not the p_id given to the constructor.
    return wrapped.getID();
  }

  public final boolean isConsumed() {
    return wrapped.isConsumed();
  }

  public final String paramString() {
    return wrapped.paramString();
  }

  /**
   * getSource reads the source back from the wrapped event, so the two stay consistent.
   */
  public final void setSource(final Object p_source) {
    wrapped.setSource(p_source);
  }

  public final String toString() {
    return wrapped.toString();
  }

  public final Object getSource() {
    return wrapped.getSource();
  }

  /**
   * Equality and hashing both follow the wrapped event, keeping them consistent with each other.
   */
  public final boolean equals(final Object p_obj) {
    return wrapped.equals(p_obj);
  }

  public final int hashCode() {
    return wrapped.hashCode();
  }
}
