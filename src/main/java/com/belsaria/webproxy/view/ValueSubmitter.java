package com.belsaria.webproxy.view;

import com.belsaria.webproxy.controller.ApplicationController;

/**
 * Submits a polling interval to the controller, throttled by a timer.
 */

public final class ValueSubmitter implements Runnable {
  /** The throttling timer. */
  protected ThrottledTask timer;

  /** The controller the value is submitted to. */
  protected ApplicationController controller;

  /** The value being submitted. */
  protected int value;

  /** Constructor. */
  public ValueSubmitter(final ApplicationController p_controller) {
    controller = p_controller;
    // Each submit restarts an 800 ms quiet period, and only the latest value is sent.
    timer = new ThrottledTask(this, 800);
    // -1 means no value has been submitted yet.
    value = -1;
  }

  public final void submitValue(final int p_value) {
    value = p_value;
    timer.schedule();
  }

  /** Submits the polling interval through the controller. */
  public final void run() {
    controller.setPollInterval(value);
  }
}
