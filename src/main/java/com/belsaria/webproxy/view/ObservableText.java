package com.belsaria.webproxy.view;

import java.util.Vector;

/** An observable abstract text element. */

public abstract class ObservableText {
  /** The registered listeners. */
  protected Vector listeners;

  /** Constructor. */
  public ObservableText() {
    super();
    listeners = new Vector();
  }

  /** Adds a listener to the update list. */
  public final void addListener(final ValidationColorizer p_listener) {
    synchronized (listeners) {
      listeners.add(p_listener);
    }
  }

  /** Notifies all registered listeners of updates. */
  public final void notifyListeners() {
    // Listeners run while the list is locked, so a listener that adds a listener on another thread
    // waits until notification finishes.
    synchronized(listeners) {
      int listenerCount = listeners.size();
      for (int x = 0; x < listenerCount; x++) {
        ValidationColorizer listener = (ValidationColorizer) listeners.get(x);
        // This call's result is discarded; each listener re-validates on its own.
        getText();
        listener.refresh();
      }
    }
  }

  /** Retrieves the text. */
  public abstract String getText();
}
