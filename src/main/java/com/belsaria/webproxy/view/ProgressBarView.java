package com.belsaria.webproxy.view;

import com.belsaria.webproxy.controller.ApplicationController;
import com.belsaria.webproxy.controller.ClipboardEventListener;
import com.belsaria.webproxy.controller.ControllerEventListener;
import com.belsaria.webproxy.model.Device;

import java.util.ResourceBundle;

public final class ProgressBarView extends thinlet.Thinlet implements ControllerEventListener, ClipboardEventListener {
  /** The resource bundle. */
  protected ResourceBundle bundle;

  /** The MVC controller. */
  private ApplicationController controller;
  /** The internal state value: 0 edition, 1 discovery, 2 animation. */
  private short mode;

  /** Constructor. */
  public ProgressBarView(final ApplicationController p_controller, final short p_mode) {
    super();
    // The bundle is null if loading fails, and every later bundle.getString call would then throw.
    bundle = ResourcePanel.loadContents(this, "xml/ProgressBar.xml");
    controller = p_controller;
    mode = p_mode;

    // Registers for both controller event kinds; the mode field tracks which activity the events
    // belong to.
    p_controller.addConfigListener(this);
    p_controller.addDeviceListener(this);
  }

  /** Advances a progress bar. */
  private void advanceProgress(final String p_progressBarID, final int p_increment) {
    // When the bar is full, the next advance restarts at p_increment instead of staying at the
    // maximum. Example with maximum 30 and step 10: 10, 20, 30, then 10 again.
    Object progressBar = find(p_progressBarID);
    final int progress = getInteger(progressBar, "value");
    final int max = getInteger(progressBar, "maximum");

    if (progress < max) {
      setInteger(progressBar, "value", Math.min(max, progress + p_increment));
    } else {
      setInteger(progressBar, "value", p_increment);
    }
  }

  /** Recieves a notification when the configuration was saved. */
  public final void configurationSavedEvent(final int p_errorCode) {
  	if (p_errorCode == 0) {
	    setLabelText(bundle.getString("ConfigurationSaved"));
  	} else {
      setLabelText("Error");
	  }
  }

  /** Recieves a notification when the configuration is being saved. */
  public final void configurationSavingEvent(final int p_errorCode) {
    setLabelText(bundle.getString("SavingConfiguration"));
  }

  /** Recieves a notification when the animation is ended. */
  public final void animationEndedEvent(final int p_errorCode) {
    setLabelText(bundle.getString("AnimationStopped"));

    setInteger(find("configProgressBar"), "value", 0);
    setProgressVisible(false);
    // Ending animation returns to edition mode, so later device-state events are ignored.
    mode = 0;
  }

  /** Recieves a notification when the animation is started. */
  public final void animationStartedEvent(final int p_errorCode) {
    setLabelText(bundle.getString("AnimationStarted"));

    Object progressBar = find("configProgressBar");
    setBoolean(progressBar, "visible", true);
    setInteger(progressBar, "value", 0);

    // Each device takes 10 units of progress; with no devices the previous maximum is kept.
    // Example: 4 devices give a maximum of 40.
    if (controller.getDeviceList().count() > 0) {
      setInteger(progressBar, "maximum", controller.getDeviceList().count() * 10);
    }

    mode = 2;
  }

  /** Recieves a notification when the configuration was loaded. */
  public final void configurationLoadedEvent(final int p_errorCode) {
    // Modes are exclusive, so at most one of these labels is set.
    if (mode == 0) {
      /* in edition mode */
      setLabelText(bundle.getString("EDITIONMODE"));
    }

    if (mode == 1) {
      /* in discovery mode */
      setLabelText(bundle.getString("DISCOVERYMODE"));
    }

    if (mode == 2) {
      /* in animation mode */
      setLabelText(bundle.getString("ANIMATIONMODE"));
    }

    setProgressVisible(true);
  }

  /** Recieves a notification when the configuration is loading. */
  public final void configurationLoadingEvent(final int p_errorCode) {
    setLabelText(bundle.getString("ConfigurationLoading"));

    setProgressVisible(false);
  }

  /** Recieves a notification when a device was added. */
  public final void deviceAddedEvent(final Device p_device) {
    // Device additions during animation do not move the bar; state changes advance it instead.
    if (mode == 2) {
      return;
    }

    advanceProgress("configProgressBar", 10);
  }

  /** Recieves a notification when a device has changed. */
  public final void deviceModifiedEvent(final Device p_oldDevice, final Device p_newDevice) {
  }

  /** Recieves a notification when the selected device was deselected. */
  public final void deviceDeselectedEvent(final Device p_device) {
    setLabelText(bundle.getString("NoDeviceSelected"));
  }

  /** Recieves a notification when the state of a device changed. */
  public final void deviceStateChangedEvent(final Device p_device, final short p_deviceState) {
    // State changes do not update the label or the bar in edition mode.
    if (mode == 0) {
      return;
    }

    String status;

    // State 3 gets a fixed label, state 1 reports success, and any other state reports failure;
    // the bar advances in every case.
    if (p_deviceState == 3) {
      setLabelText("Connection error");
    } else {
      status = p_deviceState == 1 ? bundle.getString("Success") : bundle.getString("Failed");

      setLabelText(bundle.getString("ConnectionTo") + p_device.getAddress() + " : " + status);
    }

    advanceProgress("configProgressBar", 10);
  }

  /** Recieves a notification when a specified device couldn't be found in the device list. */
  public final void deviceNotFoundEvent(final Device p_device) {
    // The bar advances only in discovery mode, but the label is updated in every mode.
    if (mode == 1) {
      advanceProgress("configProgressBar", 10);
    }

    setLabelText(p_device.getAddress() + " : " + bundle.getString("NotFoundDevice"));
  }

  /** Recieves a notification when a device was removed. */
  public final void deviceRemovedEvent(final Device p_device) {
  }

  /** Recieves a notification when a device was selected. */
  public final void deviceSelectedEvent(final Device p_device) {
    setLabelText(bundle.getString("DeviceSelected") + " : " + p_device.getAddress());
  }

  /** Recieves a notification when the configuration becomes invalid. */
  public final void configurationInvalidEvent() {
  }

  /** Recieves a notification when the configuration becomes valid. */
  public final void configurationValidEvent() {
  }

  /** Recieves a notification when a device was copied to the clipboard. */
  public final void deviceCopiedToClipboardEvent(final Device p_device) {
  }

  /** Recieves a notification when the discovery was ended. */
  public final void discoveryEndedEvent(final int p_errorCode) {
    setLabelText(bundle.getString("DiscoveryStopped"));

    mode = 0;
  }

  /** Recieves a notification when the discovery was started. */
  public final void discoveryStartedEvent(final int p_errorCode) {
    setLabelText(bundle.getString("DiscoveryStarted"));

    mode = 1;
  }

  public final void clearEditionEvent(final int p_errorCode) {
  }

  /** Sets the text of the label. */
  private void setLabelText(final String p_text) {
    setString(find("configLabel"), "text", p_text);
  }

  /** Sets whether the progress bar is visible. */
  private void setProgressVisible(final boolean p_visible) {
    setBoolean(find("configProgressBar"), "visible", p_visible);
  }
}
