package com.belsaria.webproxy.view;

import com.belsaria.webproxy.controller.ApplicationController;
import com.belsaria.webproxy.controller.IpRange;
import com.belsaria.webproxy.controller.RemoteFile;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.JLayeredPane;

/**
 * Window panel containing various dialog boxes
 */
public class DialogPanel extends ResourcePanel
{
  /**
   * Layered pane
   */
  protected JLayeredPane layeredPane;
  /**
   * Application controller
   */
  protected ApplicationController controller;
  /**
   * Various input fields for the IP discovery dialog
   */
  protected ValidatedField[] ipFields;
  /**
   * True if the "Write data" option has been selected
   */
  private boolean writeDataEnabled = false;
  /**
   * True if the dialog is displayed
   */
  private boolean showingDialog;
  /**
   * True when the IP fields have been filled by full() and are not editable
   */
  private boolean ipLocked = false;

  /**
   * Constructor
   */
  public DialogPanel(JLayeredPane layered, ApplicationController controller)
  {
    super("xml/dialogPanel.xml");
    // Make all dialog invisible
    setBoolean(find("MessageDialog"), "visible", false);
    setBoolean(find("SaveDialog"), "visible", false);
    setBoolean(find("DiscoveryDialog"), "visible", false);
    // Keep a reference to the layered pane
    this.layeredPane = layered;
    // Initialize the rest
    this.controller = controller;
    // Attach a range validation to the IP text fields.
    IntRangeValidator rangeValidator = new IntRangeValidator(0, 255);
    ipFields = new ValidatedField[10];
    for (int i = 0; i <= 3; i++)
    {
        ipFields[i] = new ValidatedField(this, "AddrIpMin1" + (i + 1), 
      		                             "", rangeValidator);
        ipFields[i + 4] = new ValidatedField(this, "AddrIpMax1" + (i + 1), 
          		             "", rangeValidator);
    }
    
    // Just in case, revalidate the panel fields
    checkFields();
  }

  /**
   * @return true if a dialog is displayed
   */
  public boolean isShowingDialog() {
	return showingDialog;
  }

  /**
   * Change the showing dialog flag
   * @param showingDialog
   */
  public void setShowingDialog(boolean showingDialog) {
	this.showingDialog = showingDialog;
  }

  /**
   * @return Layered pane
   */
  public JLayeredPane getLayered() {
	return layeredPane;
  }

  /**
   * @return true if all the range & validation checks have been successful
   */
  public boolean validateInput()
  {
    String[] ipMin = new String[4];
    String[] ipMax = new String[4];
    for (int i = 1; i <= 4; i++)
    {
      ipMin[i - 1] = getString(find("AddrIpMin1" + i), "text");
      ipMax[i - 1] = getString(find("AddrIpMax1" + i), "text");
    }
    // If all address fields are blank = invalid
    if (isAllBlanks(ipMin, true) && isAllBlanks(ipMax, true))
    {
      return false;
    }
    else
    {
      // If some address fields are not filled
      if (!isAllBlanks(ipMin, false) || !isAllBlanks(ipMax, false))
      {
        // Do not accept an address whose fields are all empty
        if (isAllBlanks(ipMin, true) || isAllBlanks(ipMax, true))
        {
          return false;
        }
      }
      // Validate the data entered
      return validateIP(ipMin, ipMax);
    }
  }

  /**
   * Close the discovery dialog box
   */
  public void cancel()
  {
    setBoolean(find("DiscoveryDialog"), "visible", false);
    layeredPane.setPosition(this, 2);
    setShowingDialog(false);
    clear();
    checkFields();
  }

  /**
   * Clear all the fields of the IP address dialog
   */
  private void clear()
  {
    for (int i = 1; i <= 4; i++)
    {
      setString(find("AddrIpMin1" + i), "text", "");
      setString(find("AddrIpMax1" + i), "text", "");
    }
    ipLocked = false;
    for (int i = 1; i <= 4; i++)
    {
      setBoolean(find("AddrIpMin1" + i), "editable", true);
      setBoolean(find("AddrIpMax1" + i), "editable", true);
    }    
  }

  /**
   * Fill the IP address dialog with the network of the application address
   * (last octet from 1 to 254) and disable its edition.
   */
  public void full()
  {
    String address = ApplicationController.getAppPath();
    int pos1 = 0;
    int pos2;
    for (int i = 1; i <= 4; i++)
    {
      if (i < 4)
      {
        pos2 = pos1;
        pos1 = address.indexOf('.', pos2) + 1;
        String group = address.substring(pos2, pos1 - 1);
        setString(find("AddrIpMin1" + i), "text", group);
        setString(find("AddrIpMax1" + i), "text", group);
      }
      else
      {
        setString(find("AddrIpMin1" + 4), "text", "1");
        setString(find("AddrIpMax1" + 4), "text", "254");
      }
    }
    checkFields();
    ipLocked = true;
    for (int i = 1; i <= 4; i++)
    {
      setBoolean(find("AddrIpMin1" + i), "editable", false);
      setBoolean(find("AddrIpMax1" + i), "editable", false);
    }
  }

  /**
   * Event triggered when the user initiates the device discovery
   * process from the IP address dialog box.
   */
  public void discover()
  {
    // Collect data from the IP address dialog box
    String[] ipMin = new String[4];
    String[] ipMax = new String[4];
    for (int i = 1; i <= 4; i++)
    {
      ipMin[i - 1] = getString(find("AddrIpMin1" + i), "text");
      ipMax[i - 1] = getString(find("AddrIpMax1" + i), "text");
    }
    // Build an IP range and start the discovery process
    IpRange range = null;
    boolean validated = validateIP(ipMin, ipMax);
    if (validated)
    {
      String min = ipMin[0] + "."
                 + ipMin[1] + "."
                 + ipMin[2] + "."
                 + ipMin[3];
      String max = ipMax[0] + "."
                 + ipMax[1] + "."
                 + ipMax[2] + "."
                 + ipMax[3];
      range = new IpRange(min, max);
    }
    if (ipLocked)
    {
      controller.clearDevices();
    }
    controller.startDiscovery(range);
    // Make the dialog invisible and clean its content
    for (int i = 1; i <= 4; i++)
    {
      setString(find("AddrIpMin1" + i), "text", "");
      setString(find("AddrIpMax1" + i), "text", "");
    }
    setBoolean(find("DiscoveryDialog"), "visible", false);
    layeredPane.setPosition(this, 2);
    setShowingDialog(false);
    clear();
    checkFields();
  }

  /**
   * Enable/disable the "start discovery" button, depending
   * of what had been entered by the user
   */
  public synchronized void checkFields()
  {
    for (int i = 0; i <= 7; i++)
    {
      ipFields[i].refresh();
    }
    setBoolean(find("StartDS"), "enabled", validateInput());
  }

  /**
   * Return true if a string is blank
   * @param str String to test
   * @return true if blank, false otherwise
   */
  protected static boolean isBlank(String str)
  {
    return str.equals("");
  }

  /**
   * Check if all strings of an array are blank or non-blank
   * @param strings Array of string
   * @param areBlank Check if the string are is blank or not
   * @return true, if all strings are either blanks or non blanks
   */
  protected static boolean isAllBlanks(String[] strings, boolean areBlank)
  {
    for (int i = 0; i < strings.length; i++)
    {
      boolean isBlank = isBlank(strings[i]);
      if (isBlank != areBlank) return false;
    }
    return true;
  }

  /**
   * @param strings
   * @param min
   * @param max
   * @return true is all the entered strings are integers comprised in the
   *         specified range
   */
  protected static boolean isAllWithinRange(String[] strings, int min, int max)
  {
    for (int i = 0; i < strings.length; i++)
    {
      if (!withinRange(strings[i], min, max)) return false;
    }
    return true;
  }

  /**
   * @param string
   * @param min
   * @param max
   * @return true is all the entered string is an integer comprised in
   *         the specified range
   */
  protected static boolean withinRange(String string, int min, int max)
  {
    try
    {
      int value = Integer.parseInt(string);
      if ((value < min) || (value > max)) return false;
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }

  /**
   * Return true if an IP address is higher or equals than another one.
   *
   * @param ip1
   * @param ip2
   * @return boolean
   */
  protected static boolean isEqualsOrHigher(String ip1[], String ip2[])
  {
    int [] a1 = transform(ip1);
    int [] a2 = transform(ip2);
    long start = getValue(a1);
    long end = getValue(a2);
    if (end >= start) return true;
    return false;
  }

  /**
   * Returns the IP as a long value, in order to make easier
   * the comparison of IP addresses
   * @param values [i] = Value of the i-th element
   * @return
   */
  protected static long getValue(int[] values)
  {
    return (long) values[0] * (long) Math.pow(256, 3)
         + (long) values[1] * (long) Math.pow(256, 2)
         + (long) values[2] * (long) Math.pow(256, 1)
         + (long) values[3];
  }

  /**
   * Return the IP address as an string
   * @param values [i] = Value of the i-th octet
   * @return
   */
  protected static String getAddress(String[] values)
  {
    return values[0] + "." + values[1] + "." + values[2] + "." + values[3];
  }

  /**
   * @param strings
   * @return
   */
  protected static int[] transform(String[] strings)
  {
    int[] ints = new int[strings.length];
    for (int i = 0; i < strings.length; i++)
    {
      ints[i] = transform(strings[i]);
    }
    return ints;
  }

  /**
   * Transform a string into an integer
   * @param string
   * @return the integer transformed
   */
  public static int transform(String string)
  {
    try
    {
      return Integer.parseInt(string);
    }
    catch (Exception exception)
    {
      return -1;
    }
  }

  /**
   * Validate the entered range of IP address.
   * @param ipMin
   * @param ipMax
   * @return true if the range is correct (order of IP addresses is valid,
   *         ip group is within the range 0 - 255, etc...)
   */
  public static boolean validateIP(String[] ipMin, String[] ipMax)
  {
    // Every octet must be a number within 0 - 255
    if (!isAllWithinRange(ipMin, 0, 255)
      || !isAllWithinRange(ipMax, 0, 255))
    {
      return false;
    }
    else
    {
      // Do not sccept a range when the first address is after the second one
      if (!isEqualsOrHigher(ipMin, ipMax)) return false;
      // Do not accept a range limited to the application's own address.
      if (getAddress(ipMin).equals(getAddress(ipMax)) &&
         getAddress(ipMin).equals(ApplicationController.getAppPath()))
      {
        return false;
      }
      return true;
    }
  }

  /**
   * @param ipMin
   * @param ipMax
   * @return true if both values are within 1 - 254 and in order
   */
  public static boolean validateRTU(String ipMin, String ipMax)
  {
    if (!withinRange(ipMin, 1, 254)
      || !withinRange(ipMax, 1, 254))
    {
      return false;
    }
    else
    {
      int start = transform(ipMin);
      int end = transform(ipMax);
      // Do not sccept a range when the first address is after the second one
      if (end < start) return false;
      return true;
    }
  }

  /**
   * @return the writeDataEnabled
   */
  public boolean isWriteDataEnabled()
  {
    return writeDataEnabled;
  }

  /**
   * @param writeDataEnabled the writeDataEnabled to set
   */
  public void setWriteDataEnabled(boolean writeDataEnabled)
  {
    this.writeDataEnabled = writeDataEnabled;
  }

  /**
   * Verify the password
   * @param appPath
   * @param pass
   * @return
   */
  public boolean checkPassword(String appPath, String pass) throws Exception
  {
    String content = null;

    try
    {
      RemoteFile file = new RemoteFile(appPath,
        "/FLASH1/rdt/password.rde");
      content = file.readContent();
      if (content == null)
      {
        throw new Exception(getString("OldPassword"));
      }
      else
      {
        content = content.trim();
        if (!content.equals(pass))
        {
          throw new Exception(getString("InvalidPassword"));
        }
        else
        {
          return true;
        }
      }
    }
    catch (MalformedURLException e)
    {
      throw new Exception(getString("NotLoadPasswordFile")+ e.getMessage());
    }
    catch (IOException e)
    {
      throw new Exception(getString("NotLoadPasswordFile")+ e.getMessage());
    }
  }

  /**
   * Close the "Save" dialog box
   */
  public void closeSaveDialog()
  {
    setBoolean(find("SaveDialog"), "visible", false);
    layeredPane.setPosition(this, 2);
    setShowingDialog(false);
  }

  /**
   * Validate the dialog then save the configuration to the remote device
   * @param textField
   */
  public void execWriteData(Object textField)
  {
    if (!writeDataEnabled)
    {
      try {
        checkPassword(ApplicationController.getAppPath(),
            getString(textField, "text"));
      } catch (Exception e) {
        messageDialog(e.getMessage());
        return;
      }
      setBoolean(find("SaveDialog"), "visible", false);
      layeredPane.setPosition(this, 2);
      setShowingDialog(false);
    }
    writeDataEnabled = true;
    saveConfig();
  }

  /**
   * Save configuration
   */
  public void saveConfig()
  {
    String fileName = controller.getConfigFileName();
    controller.startLoad(fileName);
  }

  /**
   * Open the message dialog
   * @param content
   */
  public void messageDialog(String content)
  {
    setBoolean(find("MessageDialog"), "visible", true);
    setBoolean(find("MessageDialog"), "modal", true);
    setString(find("messageBody"), "text", content);
    
    // Bring the message box to the front.
    setDialog(find("MessageDialog"));
  }

  /**
   * Bring a dialog to the front
   * @param dialog
   */
  public void setDialog(Object dialog)
  {
    // Thinlet keeps its first desktop item in front; removing the front dialog while it holds
    // the focus would search the other, hidden, dialogs for a focus without end.
    if (getItem(getDesktop(), 0) != dialog)
    {
      remove(dialog);
      add(dialog);
    }
  }

  /**
   * Close the message dialog
   */
  public void closeMessageDialog()
  {
    setBoolean(find("MessageDialog"), "visible", false);
    setBoolean(find("MessageDialog"), "modal", false);
    // Bring the save dialog back to the front.
    setDialog(find("SaveDialog"));
  }
}
