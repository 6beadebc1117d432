package com.belsaria.webproxy.view;

import com.belsaria.webproxy.controller.ApplicationController;
import com.belsaria.webproxy.controller.ClipboardEventListener;
import com.belsaria.webproxy.controller.ControllerEventListener;
import com.belsaria.webproxy.model.Device;

/**
 * Main "Icon" toolbar located at the top of the panel.
 */
public class ToolBar extends ResourcePanel
  implements ControllerEventListener, ClipboardEventListener
{
  /**
   * Ordered list of available device polling rate
   */
  private int[] rateSteps =
  {
    5,
    30,
    60,
    5 * 60,
    10 * 60,
    20 * 60,
    30 * 60
  };

  /**
   * Localized labels associated to the polling rates
   */
  private String[] rateLabels;

  /**
   * The controller itself
   */
  private ApplicationController controller;
  protected DialogPanel dialogPanel;
  private Device selectedDevice;
  private ValueSubmitter animator;
  
  /**
   * Current application state: 0 = ready, 1 = discovering, 2 = animating
   */
  protected short state;
  protected boolean fullDiscovery;
  /**
   * Current dirty state
   */
  protected boolean dirty;
  /**
   * Current valid state
   */
  protected boolean configValid;
  /**
   * True if a device is selected
   */
  protected boolean deviceSelected;
  /**
   * True if the clipboard is empty
   */
  protected boolean clipboardEmpty;
  protected boolean hasDevices;
  /**
   * Polling rate step
   */
  protected int rateIndex;

  /**
   * Constructor
   * @param initialState
   */
  public ToolBar(ApplicationController ctrl, short initialState, DialogPanel dialogPanel)
  {
    // Load the main panel
    super("xml/ToolBar.xml");
    // Localized component
    String second = ResourcePanel.getString("second");
    String minute = ResourcePanel.getString("minute");
    rateLabels = new String[]
    {
      "5 " + second,
      "30 " + second,
      "1 " + minute,
      "5 " + minute,
      "10 " + minute,
      "20 " + minute,
      "30 " + minute
    };
    // Link to the application controller
    this.controller = ctrl;
    this.dialogPanel = dialogPanel;
    this.animator = new ValueSubmitter(controller);
    // Set initial state. This state is only modified by "animation" or
    // "discovery" events.
    state = initialState;
    // Set initial dirty state, valid state, etc... These states are modified
    // by different widgets and, depending of the new state, the enabled,
    // disabled and visibility states of the final widgets on the toolbar are
    // changed accordingly.
    dirty = false;
    configValid = true;
    deviceSelected = false;
    clipboardEmpty = true;
    hasDevices = false;
    rateIndex = 2;
    // Discovery type
    fullDiscovery = true;
    // Register for events
    controller.addConfigListener((ControllerEventListener) this);
    controller.addDeviceListener((ClipboardEventListener) this);
    // Set initial UI states
    updateWidgetStates();
  }

  /**
   * Remove the selected device
   */
  public void removeDevice()
  {
    controller.removeDevice(selectedDevice);
  }

  /**
   * Save the configuration.
   * This is an icon -> open the dialog box to enter the confirmation password.
   * The password is required the first time during a session
   */
  public void saveConfig()
  {
	controller.refreshState();
    if (dialogPanel.isWriteDataEnabled() == false)
    {
      dialogPanel.setBoolean(dialogPanel.find("SaveDialog"), "visible", true);
  	  dialogPanel.getLayered().setPosition(dialogPanel, 0);
	  dialogPanel.setShowingDialog(true);
      dialogPanel.setDialog(dialogPanel.find("SaveDialog")); 
    }
    else
    {
      dialogPanel.saveConfig();
    }
  }

  /**
   * Change the rate of the animation.
   * @param index index of the combo box item that has been selected
   * @param combo combo box
   */
  public void setComboRate(int index, Object combo)
  {
    animator.submitValue(rateSteps[index]);
    rateIndex = index;
    updateWidgetStates();
  }

  /**
   * Enable the animation
   */
  public void startAnimation()
  {
    controller.refreshDevices(rateSteps[rateIndex]);
  }

  /**
   * Stop the animation
   */
  public void stopAnimation()
  {
    controller.stopPolling();
    setBoolean(find("editMode"), "enabled", false);
  }
  
  /**
   * Start incremental discovey
   * Double check to see if the state is actually ready
   */
  public void incrimentalDescover()
  {	
	fullDiscovery=false;
    if (state == 0)
    {
	  controller.refreshState();
	  String text = null;
      dialogPanel.setBoolean(dialogPanel.find("DiscoveryDialog"), "visible", true);
  	  dialogPanel.getLayered().setPosition(dialogPanel, 0);
  	  dialogPanel.setShowingDialog(true);
      dialogPanel.setDialog(dialogPanel.find("DiscoveryDialog"));   
	  text = ResourcePanel.getString("UserDefinedDiscovery");
      dialogPanel.setString(dialogPanel.find("DiscoveryDialog"), "text", text);
    }
    else
    {
      controller.stopService();
    }
  }

  /**
  * Start full discovery
  * Double check to see if the state is actually ready
  */
  public void fullDescover()
  {
	fullDiscovery=true;
    if (state == 0)
    {
	  controller.refreshState();
	  String text = null;
      dialogPanel.setBoolean(dialogPanel.find("DiscoveryDialog"), "visible", true);
      dialogPanel.getLayered().setPosition(dialogPanel, 0);
      dialogPanel.setShowingDialog(true);
      dialogPanel.setDialog(dialogPanel.find("DiscoveryDialog"));
      text = ResourcePanel.getString("Full_discovery");
      dialogPanel.setString(dialogPanel.find("DiscoveryDialog"), "text", text);
      dialogPanel.full();
    }
    else
    {
      controller.stopService();
    }
  }
  
  /**
   * Copy the selected device to the clipboard
   */
  public void copy()
  {
	controller.connectDevice(selectedDevice);
  }
  
  /**
   * Copy a device from the clipboard
   */
  public void paste()
  {
    Device source = controller.getSelectedDevice();
    if (source != null){
      Device newDevice = new Device(source.getBusType(),
	  source.getAddress(), "", "", source.getComment(), "", -1);
      controller.addDevice(newDevice);
    }
  }
  
  public void addEthernet() {
	
	Device newDevice = new Device((short) 0, "...", "", "", "", "", -1);
    controller.addDevice(newDevice);

  }

  /**
   * Event triggered when the animation stops.
   * @param interval
   */
  public void animationEndedEvent(int interval)
  {
    state = 0;
    updateWidgetStates();
  }

  /**
   * Event triggered when the animation starts.
   * @param interval
   */
  public void animationStartedEvent(int interval)
  {
    state = 2;
    updateWidgetStates();
  }

  /**
   * Event triggered after the loading of a new configuration.
   * @param interval
   */
  public void configurationLoadedEvent(int interval)
  {
	hasDevices = (controller.getDeviceList().count() > 0);
    dirty = false;
    updateWidgetStates();
  }

  /**
   * Event triggered when the new configuration is begin loaded
   * @param interval
   */
  public void configurationLoadingEvent(int interval)
  {
  }

  /**
   * Event triggered after the configuration save operation.
   * @param interval
   */
  public void configurationSavedEvent(int interval)
  {
    dirty = false;
    updateWidgetStates();
  }

  /**
   * Event triggered when the configuration is begin saved.
   * @param interval
   */
  public void configurationSavingEvent(int interval)
  {
  }

  /**
   * Handler for the "device added"
   */
  public void deviceAddedEvent(Device newDevice)
  {
    dirty = true;
    hasDevices = true;
    updateWidgetStates();
  }

  /**
   * Handler for the "device dselected" state
   */
  public void deviceDeselectedEvent(Device oldDevice)
  {
    deviceSelected = false;
    updateWidgetStates();
  }

  /**
   * Handler for the "device modified"
   */
  public void deviceModifiedEvent(Device oldDevice, Device newDevice)
  {
    dirty = true;
    updateWidgetStates();
  }

  /**
   * Handler for the "device not found"
   */
  public void deviceNotFoundEvent(Device device)
  {
  }

  /**
   * Handler for the "device removed" state
   */
  public void deviceRemovedEvent(Device oldDevice)
  {
    dirty = true;
	hasDevices = (controller.getDeviceList().count() > 0);
    updateWidgetStates();
  }

  /**
   * Handler for the "device selected" state
   */
  public void deviceSelectedEvent(Device newDevice)
  {
    selectedDevice = newDevice;
    deviceSelected = true;
    updateWidgetStates();
  }

  /**
   * Event triggered when the state of a device changes
   */
  public void deviceStateChangedEvent(Device device, short state)
  {
  }

  /**
   * Event triggered when the clipboard becomes empty
   */
  public void clipbordCleared()
  {
    clipboardEmpty = true;
    updateWidgetStates();
  }

  /**
   * Event triggered when the configuration becomes invalid
   */
  public void configurationInvalidEvent()
  {
    configValid = false;
    updateWidgetStates();
  }

  /**
   * Event triggered when the configuration becomes valid
   */
  public void configurationValidEvent()
  {
    configValid = true;
    updateWidgetStates();
  }

  /**
   * Event triggered when a device is copied to the clipboard
   */
  public void deviceCopiedToClipboardEvent(Device device)
  {
    clipboardEmpty = false;
    updateWidgetStates();
  }

  /**
   * Event triggered when the discovery stops
   * @param interval
   */
  public void discoveryEndedEvent(int interval)
  {
    state = 0;
    updateWidgetStates();
  }

  /**
   * Event triggered when the discovery starts
   * @param interval
   */
  public void discoveryStartedEvent(int interval)
  {
    state = 1;
    updateWidgetStates();
  }

  public void clearEditionEvent(int interval)
  {
  }

  /**
   * Update the various widgets on the toolbar. This procedure is called every
   * time a state changes, during the various listener procedures called
   * during the life-cycle of the application.
   */
  private void updateWidgetStates()
  {
    // Widget visibility (depended of the state) ...
    setBoolean(find("editAnimate"), "visible",
      (state != 2));
    setBoolean(find("editSave"), "visible",
      (state != 2));
    setBoolean(find("editDelete"), "visible",
      (state != 2));
    setBoolean(find("FullDiscovery"), "visible",
      (state != 2));
    setBoolean(find("IncrementalDiscovery"), "visible",
            (state != 2));
    setBoolean(find("addEthernet"), "visible",
      (state != 2));
    setBoolean(find("copy"), "visible",
      (state != 2));
    setBoolean(find("paste"), "visible",
      (state != 2));
    setBoolean(find("editRateField"), "visible",
      (state == 2));
    setBoolean(find("editRateLabel"), "visible",
      (state == 2));
    setBoolean(find("editComboRate"), "visible",
      (state == 2));
    // Widget enabling state (on/off switch editMode button)
    setBoolean(find("editMode"), "enabled",
      (state == 2));
    // Widget state
    setBoolean(find("editSave"), "enabled",
      (state == 0) && dirty && configValid);
    setBoolean(find("FullDiscovery"), "enabled", (state != 2) &&
      ((state == 0) || fullDiscovery));
    setBoolean(find("IncrementalDiscovery"), "enabled", (state != 2) &&
            ((state == 0) || !fullDiscovery));
    setBoolean(find("editDelete"), "enabled",
      (state == 0) && deviceSelected);
    setBoolean(find("addEthernet"), "enabled",
      (state == 0));
    setBoolean(find("copy"), "enabled",
      (state == 0) && deviceSelected);
    setBoolean(find("paste"), "enabled",
      (state == 0) && !clipboardEmpty);
    setBoolean(find("editAnimate"), "enabled",
      (state == 0) && configValid && hasDevices);
    // Widget content
    setInteger(find("editRateField"), "value", rateIndex);
    setString(find("editComboRate"), "text", rateLabels[rateIndex]);
  }
}
