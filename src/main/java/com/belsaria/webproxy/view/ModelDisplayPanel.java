/*
 * Draws the ethernet and serial devices as two columns of boxes on either side of a computer
 * drawing, in a logical coordinate space that every draw helper maps to pixels through `scale`
 * plus offsetX/offsetY, and lays the editing widgets over the row being edited. Controller events
 * add, replace, remove and recolour entries in two SortedDeviceLists; devices that arrive while a
 * configuration loads wait in pendingDevices. Canvas mouse events are mapped back to logical
 * coordinates and hit-tested to select, edit or open a link. callRepaint resizes everything from
 * the scroll pane, while callLightRepaint only recomputes scroll extras and widget positions
 * before repainting.
 */
package com.belsaria.webproxy.view;

import com.belsaria.webproxy.controller.ApplicationController;
import com.belsaria.webproxy.controller.ClipboardEventListener;
import com.belsaria.webproxy.controller.ControllerEventListener;
import com.belsaria.webproxy.model.Device;
import com.belsaria.webproxy.model.SortedDeviceList;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/*
 * Models graphical view
 *******************************************************************************
 */
public class ModelDisplayPanel extends ResourcePanel implements
	ControllerEventListener, ClipboardEventListener, AdjustmentListener {
    /**
     * Shared by all instances and reassigned by every constructor call; supplies the localized
     * label texts.
     */
    private static ResourceBundle resourceBundle;

    protected JTextArea commentArea;

    protected JTextField serialAddressField;

    protected JTextField ipOctet0Field;

    protected JTextField ipOctet1Field;

    protected JTextField ipOctet2Field;

    protected JTextField ipOctet3Field;

    protected JLabel deviceLabel;

    protected JLabel commentLabel;

    protected JLabel addressLabel;

    /**
     * Created lazily by getSelectedColor; also used as the valid-state colour of the text fields.
     */
    protected Color selectedColor;

    /**
     * Index, within the list picked by editBus, of the row whose editor widgets are open, or -1
     * when no row is being edited.
     */
    protected int editIndex;

    protected short editBus;

    /**
     * True once updatePositions has pushed this panel behind the editor widgets and focused the
     * comment area, so that focus is taken only once per edit.
     */
    protected boolean editorRaised;

    /**
     * Index within the list picked by selectedBus, or -1; selectedBus keeps its old value after
     * deselection, and deselectSelected relies on that.
     */
    protected int selectedIndex;

    protected short selectedBus;

    /**
     * Row and bus that the no-argument popup actions act on; deviceClicked sets them on a
     * non-left-button press over a device.
     */
    protected int actionIndex;

    protected short actionBus;

    /**
     * Set by a non-left press on a device so that the next click outside any device closes nothing
     * and keeps the selection.
     */
    protected boolean rightClickPending;

    private ApplicationController controller;

    // 0 stopped, 1 discovering, 2 animated
    private short discoveryState;

    private SortedDeviceList ethernetDevices;

    private SortedDeviceList serialDevices;

    /**
     * While true, deviceAddedEvent queues devices in pendingDevices instead of drawing them.
     */
    protected boolean configLoading;

    protected Vector pendingDevices;

    /**
     * Gates the computer drawing in paint and the loading of its image.
     */
    protected boolean configLoaded;

    /**
     * Logical-to-pixel factor: a logical x of 1450 becomes 290 pixels before offsetX is added.
     */
    protected double scale = .20;

    protected int offsetX = 0;

    protected int offsetY = 0;

    protected JScrollPane scrollPane;

    protected Image etgImage;

    protected Image ieImage;

    /**
     * Vertical scrollbar value converted to logical units; adding it to y keeps the computer and
     * the bus lines pinned in the viewport while the device columns scroll.
     */
    protected int scrollOffset;

    /**
     * Logical y shift given to a device column so that its rows keep meeting the pinned bus line;
     * recomputed by calculateScrollExtras.
     */
    protected int ethernetScrollExtra = 0;

    protected int serialScrollExtra = 0;

    protected JLayeredPane layeredPane;

    /**
     * Sits on layer 1, above this panel on layer 0 and below the editor widgets on layer 2, and
     * receives all mouse input for the drawing.
     */
    EmptyComponent canvas;

    /**
     * Used only by paint to decide whether a device gets the warning marker.
     */
    protected InputValidator ethernetBus;

    protected InputValidator serialBus;

    protected IpAddress ipAddress;

    protected TextModel serialModel;

    protected UniqueNameValidator uniqueNameValidator;

    protected Font monospacedFont = new Font("Monospaced", Font.PLAIN, 12);

    protected Font derivedFont;

    protected AppletContext appletContext;

    protected Applet applet;

    /**
     * Logical y of the computer's middle; callRepaint sets it to half the viewport height in
     * logical units, never below 400.
     */
    protected int baseY;

    /**
     * Logical horizontal distance from the centre line x = 1450 to each device column, never below
     * 390.
     */
    protected int deviceColumnWidth;

    protected Cursor handCursor;

    protected Cursor arrowCursor;

    protected Cursor currentCursor;

    /**
     * While it reports a dialog on screen, callRepaint resizes the canvas but not this panel.
     */
    protected DialogPanel dialogPanel;

    public ModelDisplayPanel(ApplicationController controller,
	    short discoveryState, JScrollPane scrollPane, JLayeredPane layers,
	    DialogPanel dialogPanel, Applet applet) {

	super("xml/ModelDisplay.xml");

	this.dialogPanel = dialogPanel;
	this.rightClickPending = false;
	this.handCursor = null;
	this.arrowCursor = null;
	// Both cursor fields are cleared first so getArrowCursor builds and caches the default cursor
	// here.
	this.currentCursor = getArrowCursor();

	resourceBundle = BundleRegistry.getInstance().getBundle(
		"com.belsaria.webproxy.view.resources.webproxy");

	derivedFont = null;
	this.applet = applet;
	// The applet must be non-null; its context is later used to open device links.
	appletContext = applet.getAppletContext();

	// Provisional size; the first callRepaint replaces it with one derived from the scroll pane.
	setSize(new Dimension(1000, 1000));
	canvas = new EmptyComponent();
	canvas.setSize(new Dimension(1000, 1000));

	// 1150 is the baseY at which getBusExtra's baseY terms cancel out.
	baseY = 1150;
	deviceColumnWidth = 390;

	layeredPane = layers;
	// The panel goes on layer 0 and the mouse canvas on layer 1, so the canvas is hit first.
	layeredPane.add(this, new Integer(0), 0);
	layeredPane.add(canvas, new Integer(1), 0);

	ipAddress = new IpAddress("...");
	serialModel = new TextModel("");
	uniqueNameValidator = new UniqueNameValidator(
		ApplicationController.getAppPath());
	// Each address model is checked together with the shared unique-name validator, so a valid but
	// already used address is still flagged.
	CompositeValidator ipValidator = new CompositeValidator(ipAddress,
		uniqueNameValidator);
	CompositeValidator serialValidator = new CompositeValidator(
		serialModel, uniqueNameValidator);
	// Serial addresses must lie in 1..254, each IPv4 octet in 0..255.
	IntRangeValidator serialRange = new IntRangeValidator(1, 254);
	IntRangeValidator octetRange = new IntRangeValidator(0, 255);

	/* components for alphabetic serial addresses */
	commentArea = initTextArea();
	serialAddressField = initTextField();

	new TextFieldValidator(serialAddressField, serialRange);

	// Colours the serial field with the selected colour while valid and pink otherwise; it listens
	// to serialModel.
	ValidationColorizer serialColorizer = new ValidationColorizer(
		serialAddressField, serialValidator, getSelectedColor(),
		Color.PINK, serialModel);
	serialModel.addListener(serialColorizer);

	/* components for ip addresses */
	ipOctet0Field = initIPAddressTextField(octetRange, ipValidator,
		serialColorizer, 0);

	ipOctet1Field = initIPAddressTextField(octetRange, ipValidator,
		serialColorizer, 1);

	ipOctet2Field = initIPAddressTextField(octetRange, ipValidator,
		serialColorizer, 2);

	ipOctet3Field = initIPAddressTextField(octetRange, ipValidator,
		serialColorizer, 3);

	/* components for edit device actions */
	deviceLabel = initLabel(resourceBundle.getString("deviceLabel") + ":");

	commentLabel = initLabel(resourceBundle.getString("commentLabel") + ":");

	addressLabel = initLabel(resourceBundle.getString("addressLabel") + ":");

	layeredPane.moveToFront(this);

	// Tab order runs from the comment to the serial field; fillTextFields switches it to the first
	// octet for ethernet rows.
	commentArea.setNextFocusableComponent(serialAddressField);

	ipOctet0Field.setNextFocusableComponent(ipOctet1Field);
	ipOctet1Field.setNextFocusableComponent(ipOctet2Field);
	ipOctet2Field.setNextFocusableComponent(ipOctet3Field);

	setBackground(Color.WHITE);

	/* component refresh listener */
	canvas.addMouseListener(new MouseListener() {
	    public final void mouseClicked(MouseEvent e) {
		processEvent(e);
	    }

	    public final void mouseEntered(MouseEvent e) {
		processEvent(e);
	    }

	    public final void mouseExited(MouseEvent e) {
		processEvent(e);
	    }

	    public final void mousePressed(MouseEvent e) {
		mouseClick(e);
	    }

	    public final void mouseReleased(MouseEvent e) {
		processEvent(e);
	    }
	});

	canvas.addMouseMotionListener(new MouseMotionListener() {
	    // Updates the tooltip and cursor before forwarding the move.
	    public final void mouseMoved(MouseEvent e) {
		mouseMove(e);
		processEvent(e);
	    }

	    public final void mouseDragged(MouseEvent e) {
		processEvent(e);
	    }
	});

	canvas.addComponentListener(new ComponentListener() {
	    public final void componentHidden(ComponentEvent e) {
		processEvent(e);
	    }

	    public final void componentMoved(ComponentEvent e) {
		processEvent(e);
	    }

	    public final void componentResized(ComponentEvent e) {
		processEvent(e);
	    }

	    public final void componentShown(ComponentEvent e) {
		processEvent(e);
	    }
	});

	canvas.addFocusListener(new FocusListener() {
	    public final void focusGained(FocusEvent e) {
		processEvent(e);
	    }

	    public final void focusLost(FocusEvent e) {
		processEvent(e);
	    }
	});

	this.controller = controller;
	this.discoveryState = discoveryState;

	// From here the controller can deliver config and device events to this panel.
	controller.addConfigListener(this);
	controller.addDeviceListener(this);

	ethernetBus = new IpRangeValidator(ApplicationController.getAppPath());
	serialBus = new MaxLengthValidator();

	// -1 in any index field means no row.
	editIndex = -1;
	editBus = 0;
	editorRaised = false;
	selectedIndex = -1;
	selectedBus = 0;
	actionIndex = -1;
	actionBus = 0;
	ethernetDevices = new SortedDeviceList();
	serialDevices = new SortedDeviceList();
	pendingDevices = new Vector();
	configLoading = false;
	configLoaded = false;

	this.scrollPane = scrollPane;

	// A null scroll pane can be attached later through setScrollPane.
	if (scrollPane != null) {

	    scrollPane.getVerticalScrollBar().addAdjustmentListener(this);

	}

	// A non-null empty text is set up front; mouseMove replaces it as the pointer moves.
	canvas.setToolTipText("");

	etgImage = null;
	ieImage = null;

	scrollOffset = 0;
	// Paste stays disabled until deviceCopiedToClipboardEvent enables it.
	enablePaste(false);

    }

    private JTextField initTextField() {
	JTextField textField = new JTextField();

	textField.setFont(monospacedFont);
	initTextComponent(textField);

	return textField;
    }

    private JTextArea initTextArea() {
	// Two rows of sixteen columns matches the 16-character comment split used in paint.
	JTextArea textArea = new JTextArea(2, 16);

	textArea.setLineWrap(true);
	initTextComponent(textArea);
	textArea.setFont(monospacedFont);
	// Set after initTextComponent, so its size overrides the generic one: 640*0.2 by 160*0.2 gives
	// 128 by 32 pixels instead of 132 by 20.
	textArea.setBounds(0, 0, (int) (640 * scale), (int) (160 * scale));

	new CaretSanitizer(textArea);

	return textArea;
    }

    /**
     * Gives a text component the selected background, select-all-on-focus behaviour, a default 132
     * by 20 pixel size and a place on layer 2 above the canvas.
     */
    private void initTextComponent(JTextComponent aText) {
	aText.setBackground(getSelectedColor());
	setRequestFocusTextField(aText);
	aText.setBounds(0, 0, (int) (660 * scale), (int) (100 * scale));
	layeredPane.add(aText, new Integer(2), 0);

	// set invisible at x = -200, y = 0
	aText.setLocation(-200, 0);
    }

    /**
     * Builds one octet field 33 pixels wide (165*0.2); updatePositions lays the four fields 165
     * logical units apart, filling the 660-unit box width.
     */
    private JTextField initIPAddressTextField(IntRangeValidator octetRange,
	    CompositeValidator ipValidator, ValidationColorizer serialColorizer,
	    int octetNumber) {

	JTextField ipAddTF = initTextField();

	ipAddTF.setBounds(0, 0, (int) (165 * scale), (int) (100 * scale));

	new TextFieldValidator(ipAddTF, octetRange);

	ValidationColorizer ipColorizer = new ValidationColorizer(ipAddTF,
		ipValidator, getSelectedColor(), Color.PINK,
		new LimitedTextSink(ipAddress, octetNumber));

	// Each octet's colorizer listens to the shared ipAddress model, so every octet field is told
	// about a change to any octet.
	ipAddress.addListener(ipColorizer);

	return ipAddTF;
    }

    private JLabel initLabel(String text) {
	JLabel label = new JLabel(text);

	label.setBackground(getSelectedColor());
	label.setBounds(0, 0, (int) (660 * scale), (int) (100 * scale));
	layeredPane.add(label, new Integer(2), 0);

	return label;
    }

    /**
     * Selects the whole text when a field gains focus and clears the selection when it loses it,
     * so typing replaces the old value.
     */
    private void setRequestFocusTextField(final JTextComponent tc) {
	tc.addFocusListener(new FocusListener() {
	    public void focusGained(FocusEvent fe) {
		String text = tc.getText();
		tc.setSelectionStart(0);
		tc.setSelectionEnd(text.length());
	    }

	    public void focusLost(FocusEvent fe) {
		tc.setSelectionStart(0);
		tc.setSelectionEnd(0);
	    }
	});
    }

    /**
     * Popup entry points: they act on the row recorded in actionIndex and actionBus at the last
     * right press.
     */
    public void editAction() {
	editAction(actionIndex, actionBus);
    }

    public void copyAction() {
	copyAction(actionIndex, actionBus);
    }

    public void pasteAction() {
	pasteAction(actionIndex, actionBus);
    }

    public void deleteAction() {
	removeAction(actionIndex, actionBus);
    }

    /**
     * Toggles the "enabled" property of the widget named "paste" from the panel's layout
     * description.
     */
    public void enablePaste(boolean enabled) {
	setBoolean(find("paste"), "enabled", enabled);
    }

    /**
     * Centres the drawing horizontally: the content spans (deviceColumnWidth + 860) * 2 logical
     * units. With an 800-pixel pane and deviceColumnWidth 500 that is 544 pixels, so offsetX =
     * (800 - 544) / 2 - 25 = 103; it never drops below 45.
     */
    public void calculateOffsets() {
	offsetX = Math.max(
		45,
		(int) ((scrollPane.getSize().getWidth() - (deviceColumnWidth
			+ 200 + 660) * scale * 2) / 2)
			- 25);

	offsetY = 0;
    }

    /**
     * Inserts a device into its bus list, relays out the panel and, unless a configuration is
     * loading, makes it the visible focus.
     */
    public void addNewDevice(Device device) {

	SortedDeviceList dList = getBusDevices(device.getBusType());

	dList.addDevice(device);
	// Index after insertion into the sorted list, used both for the editor and for the scroll
	// target.
	final int index = dList.indexOf(device);
	final int count = dList.count();

	callRepaint();

	// During configuration loading only the relayout happens; selection, editor and scrolling are
	// skipped.
	if (!configLoading) {
	    if (selectedIndex >= 0) {
		deselectSelected();
	    }
	    // The editor opens on the new device only while discovery is stopped.
	    if (discoveryState == 0) {
		setEditDevice(index, device.getBusType());
	    }

	    // scroll down the panel

	    Thread runner2 = new Thread(new Runnable() {
		public final void run() {
		    try {
			Thread.sleep((long) 40);
		    } catch (Exception e) {
		    }
		    scrollPane.getVerticalScrollBar().setValue(
			    scrollPane.getVerticalScrollBar().getMaximum()
				    * (index + 1) / count);
		    callLightRepaint();
		}
	    });

	    runner2.start();
	}

    }

    /**
     * Keeps selection and edit indices consistent when row Index of bus is about to be removed;
     * deviceRemovedEvent calls it before the entry leaves the list, so getDevice(Index) still
     * returns that device.
     */
    public void removeDevice(int Index, short bus) {
	if ((selectedIndex == Index) && (bus == selectedBus)) {
	    selectedIndex = -1;
	    editIndex = -1;
	    controller.deselectDevice((Device) getBusDevices(selectedBus)
		    .getDevice(Index));
	} else if ((selectedIndex > Index) && (bus == selectedBus)) {
	    selectedIndex--;
	    if ((editIndex > Index) && (bus == editBus)) {
		editIndex--;
	    }
	}
    }

    public Color getSelectedColor() {
	if (selectedColor == null) {
	    selectedColor = new Color(218, 239, 255);
	}
	return selectedColor;
    }

    /**
     * Commits the editor to the device if either the comment or the address text differs from the
     * stored value; for ethernet the address is rebuilt as the four octets joined with dots.
     */
    private void checkEditChanges(Device editDevice, short EditBus) {
	String newAddress = serialAddressField.getText();

	if (EditBus == 0) {
	    newAddress = ipOctet0Field.getText() + "." + ipOctet1Field.getText() + "."
		    + ipOctet2Field.getText() + "." + ipOctet3Field.getText();
	}

	// The comparison uses the raw text, so a comment that differs only by a newline or tab still
	// triggers an update, which then strips those characters.
	if (!(editDevice.getComment().equals(commentArea.getText()))) {
	    updateEditChanges(editDevice, newAddress);
	} else if (!(editDevice.getAddress().equals(newAddress))) {
	    updateEditChanges(editDevice, newAddress);
	}
    }

    /**
     * The cleaned comment is written straight into the device; the new address travels through the
     * controller.
     */
    private void updateEditChanges(Device editDevice, String newAddress) {
	editDevice.setComment(commentArea.getText().replaceAll("[\r\n\t]", ""));
	controller.updateDevice(editDevice, newAddress);
    }

    /**
     * Clicking the selected row again toggles it off; returns whether that happened.
     */
    private boolean checkDeselection(int index, short bus) {
	if ((index == selectedIndex) && (bus == selectedBus)) {
	    deselectSelected();
	    return true;
	}
	return false;
    }

    /**
     * Both indices are cleared before the controller is told, using the old index and the
     * unchanged selectedBus.
     */
    private void deselectSelected() {
	int prevSelectedIndex = selectedIndex;
	selectedIndex = -1;
	editIndex = -1;
	if (prevSelectedIndex != -1) {
	    controller.deselectDevice((Device) getBusDevices(selectedBus)
		    .getDevice(prevSelectedIndex));
	}
    }

    /**
     * Moves the selection to a row, notifying the controller of the old and new device; if the new
     * row is not the edited row, pending edits of the edited row are committed and the editor
     * closes.
     */
    private void select(int index, short bus) {
	if ((selectedIndex == index) && (selectedBus == bus)) {
	    return;
	} else if (selectedIndex >= 0) {
	    controller.deselectDevice((Device) getBusDevices(selectedBus)
		    .getDevice(selectedIndex));
	}

	selectedIndex = index;
	selectedBus = bus;

	if ((selectedIndex != editIndex) || (selectedBus != editBus)) {

	    if (editIndex >= 0) {
		checkEditChanges((Device) getBusDevices(editBus).getDevice(
			editIndex), editBus);
	    }
	    editIndex = -1;
	}
	controller.selectDevice((Device) getBusDevices(selectedBus).getDevice(
		selectedIndex));
    }

    /*
	 * methods implementing ControllerEventListener
	 */
    public void animationEndedEvent(int iproductos) {
	discoveryState = 0;

	setCurrentCursor(getArrowCursor());
    }

    public void animationStartedEvent(int iproductos) {
	// Entering animation (state 2) drops any selection and closes the editor without committing
	// edits.
	discoveryState = 2;
	if (selectedIndex >= 0) {
	    controller.deselectDevice((Device) getBusDevices(selectedBus)
		    .getDevice(selectedIndex));
	    selectedIndex = -1;
	    editIndex = -1;
	}
    }

    /**
     * Drains the queued devices in arrival order. configLoading is still true during the loop, so
     * each addNewDevice only relays out, without selecting, editing or scrolling.
     */
    public void configurationLoadedEvent(int iproductos) {

	int size = pendingDevices.size();
	for (int i = 0; i < size; i++) {
	    addNewDevice((Device) pendingDevices.remove(0));
	}
	configLoading = false;
	configLoaded = true;
	callLightRepaint();
    }

    public void configurationLoadingEvent(int iproductos) {
	configLoading = true;
    }

    /**
     * Devices are held back while a configuration loads and added in configurationLoadedEvent.
     */
    public void deviceAddedEvent(Device device) {
	if (configLoading) {
	    pendingDevices.add(device);
	} else {
	    addNewDevice(device);

	}
    }

    /**
     * In each list, the entry matching the second argument is replaced by the first argument;
     * either list, both, or neither may hold it.
     */
    public void deviceModifiedEvent(Device inputDevice, Device rNewDevice) {

	int i = ethernetDevices.indexOf(rNewDevice);
	if (i >= 0) {
	    ethernetDevices.replaceDevice(rNewDevice, inputDevice);
	}

	i = serialDevices.indexOf(rNewDevice);
	if (i >= 0) {
	    serialDevices.replaceDevice(rNewDevice, inputDevice);
	}

	callRepaint();
    }

    /**
     * Indices are adjusted before the entry is removed so removeDevice can still look the device
     * up by index.
     */
    public void deviceRemovedEvent(Device device) {
	short bus = device.getBusType();
	removeDevice(getBusDevices(bus).indexOf(device), bus);
	getBusDevices(bus).removeDevice(device);
	callRepaint();
    }

    public void deviceSelectedEvent(Device device) {
    }

    public void deviceDeselectedEvent(Device device) {
    }

    public void deviceNotFoundEvent(Device mdevice) {
    }

    public void configurationSavedEvent(int iproductos) {
    }

    public void configurationSavingEvent(int iproductos) {
    }

    /**
     * Sets the status of the entry in its bus list that matches the device; any exception from the
     * lookup is ignored and no repaint is asked for then.
     */
    public void deviceStateChangedEvent(Device device, short state) {
	try {
	    getBusDevices(device.getBusType()).getDevice(
		    getBusDevices(device.getBusType()).indexOf(device))
		    .setStatus(state);
	    callLightRepaint();
	} catch (Exception e) {
	}
    }

    /**
     * Outline drawing used when no computer image is available: a 300 by 700 front rectangle with
     * depth lines and three small circles, all offset by scrollOffset so it stays in view.
     */
    private void drawComputer(Graphics g) {
	drawLine(g, 1250, baseY - 400 + scrollOffset, 1550, baseY - 400
		+ scrollOffset);
	drawLine(g, 1250, baseY - 400 + scrollOffset, 1250, baseY + 300
		+ scrollOffset);

	drawOval(g, 1390, baseY - 50 + scrollOffset, 20, 20);
	drawOval(g, 1390, baseY + 30 + scrollOffset, 20, 20);
	drawOval(g, 1390, baseY + 130 + scrollOffset, 20, 20);

	drawRect(g, 1350, baseY - 300 + scrollOffset, 300, 700);

	drawLine(g, 1250, baseY - 400 + scrollOffset, 1350, baseY - 300
		+ scrollOffset);
	drawLine(g, 1550, baseY - 400 + scrollOffset, 1650, baseY - 300
		+ scrollOffset);
	drawLine(g, 1250, baseY + 300 + scrollOffset, 1350, baseY + 400
		+ scrollOffset);
    }

    /**
     * Logical y shift for a device column relative to baseY. With more than four devices it is
     * (count - 4) * 290 plus 1150 - baseY; e.g. six devices at baseY 1150 give 580. With four or
     * fewer the baseY terms partly cancel, and a single device also gets offset, e.g. one device,
     * offset -40, baseY 1150 gives -40.
     */
    private int getBusExtra(SortedDeviceList dList, int offset) {
	int torta = 0;
	int c = dList.count();
	if (c > 4) {
	    torta = (c - 4) * 290;
	} else {
	    if (c == 1) {
		torta += offset;
	    }
	    torta += Math.max(-((4 - c) * 290), (baseY - 1150));
	}
	torta += 1150 - baseY;
	return torta;
    }

    /**
     * Offset of the last row: rows are 580 apart and the column is centred by subtracting 290 per
     * row, so with three rows, no extra and baseY 1150 the rows sit at 570, 1150 and 1730, and
     * this returns 580.
     */
    private int getLastDevicePlusExtra(SortedDeviceList dList, int offset) {
	int c = getBusExtra(dList, offset);
	c += 290 * (dList.count() - 1);

	return c;
    }

    /**
     * Offset of the first row, the counterpart of getLastDevicePlusExtra; the three-row example
     * gives -580.
     */
    private int getMinusLastDevicePlusExtra(SortedDeviceList dList, int offset) {
	int c = getBusExtra(dList, offset);
	c -= 290 * (dList.count() - 1);

	return c;
    }

    // status 1 is alive, 2 is fallen
    private Color getStateColor(int state) {
	Color result;
	if (state == 1) {
	    result = Color.GREEN;
	} else if (state == 2) {
	    result = Color.RED;
	} else {
	    result = Color.WHITE;
	}

	return result;
    }

    /**
     * The longer column is moved only when the view is scrolled past its last row; the shorter one
     * is moved so that the bus line stays between its first and last row. With equal counts both
     * use the simpler rule.
     */
    private void calculateScrollExtras() {
	if (ethernetDevices.count() > serialDevices.count()) {
	    ethernetScrollExtra = calculateMostDevicesScrollExtra(ethernetDevices, -40, -40);
	    serialScrollExtra = calculateLeastDevicesScrollExtra(serialDevices, 140, serialScrollExtra,
		    ethernetDevices, -40, ethernetScrollExtra);
	} else if (serialDevices.count() > ethernetDevices.count()) {
	    serialScrollExtra = calculateMostDevicesScrollExtra(serialDevices, 140, -40);
	    ethernetScrollExtra = calculateLeastDevicesScrollExtra(ethernetDevices, -40, ethernetScrollExtra,
		    serialDevices, 140, serialScrollExtra);
	} else {
	    ethernetScrollExtra = calculateMostDevicesScrollExtra(ethernetDevices, -40, -40);
	    serialScrollExtra = calculateMostDevicesScrollExtra(serialDevices, 140, -40);
	}
    }

    /**
     * Returns the shift that puts the last row exactly on the pinned bus line at baseY + extraY +
     * scrollOffset, or 0 while that line is still above it. E.g. scrollOffset 1000, last-row
     * offset 580, extraY -40 gives 380.
     */
    private int calculateMostDevicesScrollExtra(SortedDeviceList deviceList,
	    int extraY, int serialScrollExtra) {
	int localMaxY;

	localMaxY = getLastDevicePlusExtra(deviceList, extraY);

	return Math.max(0, scrollOffset - localMaxY + extraY);
    }

    /**
     * Keeps the shorter column spanning the pinned bus line: if the line is below the last row,
     * the last row moves onto it; if above the first row, the first row moves onto it; if this
     * column reaches lower than the other one, the last row is pulled onto the line. Otherwise the
     * previous shift is kept, so the result depends on the last value.
     */
    private int calculateLeastDevicesScrollExtra(SortedDeviceList deviceList,
	    int extraY, int scrollExtra, SortedDeviceList theOtherList,
	    int otherExtraY, int theOtherScrollExtra) {
	int localMaxY;
	int maxY;
	int theOtherMaxY;
	int minY;
	int localMinY;

	localMaxY = getLastDevicePlusExtra(deviceList, extraY);
	maxY = baseY + extraY;

	theOtherMaxY = getLastDevicePlusExtra(theOtherList, otherExtraY);

	if (maxY + scrollOffset > baseY + localMaxY + scrollExtra) {
	    return maxY + scrollOffset - baseY - localMaxY;
	}

	localMinY = getMinusLastDevicePlusExtra(deviceList, extraY);
	minY = baseY + extraY;

	if (minY + scrollOffset < baseY + localMinY + scrollExtra) {
	    return minY + scrollOffset - baseY - localMinY;
	}

	if (localMaxY + scrollExtra + extraY > theOtherMaxY
		+ theOtherScrollExtra + otherExtraY) {
	    return minY + scrollOffset - baseY - localMaxY;
	}

	return scrollExtra;
    }

    /**
     * Centred variants take the middle point; odd sizes lose half a unit to integer division.
     */
    private void drawRectCenter(Graphics g, int x, int y, int dx, int dy) {

	drawRect(g, x - (dx / 2), y - (dy / 2), dx, dy);
    }

    private void fillRectCenter(Graphics g, int x, int y, int dx, int dy) {

	fillRect(g, x - (dx / 2), y - (dy / 2), dx, dy);
    }

    private void drawOvalCenter(Graphics g, int x, int y, int dx, int dy) {

	drawOval(g, x - (dx / 2), y - (dy / 2), dx, dy);
    }

    private void fillOvalCenter(Graphics g, int x, int y, int dx, int dy) {

	fillOval(g, x - (dx / 2), y - (dy / 2), dx, dy);
    }

    /**
     * Caches a bold 15-point font built from the first font passed in; later arguments are
     * ignored.
     */
    private Font getDerivedFont(Font font) {

	if (derivedFont == null) {
	    derivedFont = font.deriveFont(Font.BOLD, 15);
	}

	return derivedFont;
    }

    /**
     * Draws the whole scene in logical coordinates and then lays the widgets over it.
     */
    public void paint(Graphics g) {
	g.setColor(Color.BLACK);
	Font font = g.getFont();

	g.setFont(monospacedFont);

	/* methods below calculates parameters for proper component repaint */
	updatePositions();
	calculateOffsets();

	/* computer image loading */
	if (configLoaded) {

	    Image img = getImageETG();

	    if (img != null) {
		// The image covers the same 200 by 800 area as the front of the outline drawing.
		drawImage(g, img, 1350, baseY - 400 + scrollOffset, 200, 800);
	    } else {
		drawComputer(g);
	    }
	}

	calculateScrollExtras();
	int i;
	// Pass 0 draws the ethernet column on the left (direction -1), pass 1 the serial column on the
	// right.
	for (i = 0; i < 2; i++) {
	    String title;
	    int difTitle;
	    int direction;

	    int maxY;
	    int localMaxY;
	    int localMinY;
	    int extraY;

	    SortedDeviceList dList;
	    int localScrollExtra;
	    short busType;
	    InputValidator validator = null;

	    if (i == 0) {
		busType = 0;
		title = "Ethernet";
		difTitle = 400;
		dList = ethernetDevices;
		direction = -1;
		extraY = -40;

		localScrollExtra = ethernetScrollExtra;

		validator = ethernetBus;
	    } else {
		busType = 1;
		title = "Serial";
		difTitle = 200;
		dList = serialDevices;
		direction = 1;
		extraY = 140;

		localScrollExtra = serialScrollExtra;

		validator = serialBus;
	    }

	    int count = dList.count();
	    localMaxY = getLastDevicePlusExtra(dList, extraY);
	    localMinY = getMinusLastDevicePlusExtra(dList, extraY);

	    // The -400 and +400 cancel, so the bus line sits at baseY + extraY, shifted by
	    // scrollOffset to stay in view.
	    maxY = baseY - 400 + 400 + extraY;

	    if (count > 0) {
		// Horizontal bus from the computer to the column, its title, and a vertical line from the
		// first to the last row.
		drawLine(g, 1450 + (deviceColumnWidth) * direction, maxY
			+ scrollOffset, 1400, maxY + scrollOffset);
		drawString(g, title, 1450 + difTitle * direction, maxY
			+ scrollOffset - 10);

		drawLine(g, 1450 + (deviceColumnWidth) * direction, baseY
			+ localMinY + localScrollExtra, 1450 + deviceColumnWidth
			* direction, baseY + localMaxY + localScrollExtra);
	    }

	    for (int j = 0; j < count; j++) {
		Device device = (Device) dList.getDevice(j);
		// Same row formula as updatePositions and the inverse of checkCoordinate: first-row offset
		// plus 580 per row plus the column's scroll shift.
		int localPositionY = baseY + localMinY + 580 * j
			+ localScrollExtra;

		/*
		 * subnet label
		 */
		if ((busType == 0) && (j == 0)) {
		    String labelString = "";
		    String octets[] = parseIPAddress(device.getAddress());
		    int pos = 1450 - deviceColumnWidth - 200 - 660 - 100;
		    int pos2 = -150 - 50;
		    labelString = octets[0] + '.' + octets[1] + '.' + octets[2]
			    + ".x";

		    g.setFont(getDerivedFont(font));

		    drawString(g, labelString, pos, localPositionY + pos2);

		    g.setFont(monospacedFont);
		} else if (busType == 0) {
		    String octets[] = parseIPAddress(device.getAddress());

		    String octets2[] = parseIPAddress(((Device) dList
			    .getDevice(j - 1)).getAddress());

		    if (!(octets[2].equals(octets2[2])
			    && octets[1].equals(octets2[1]) && octets[0]
			    .equals(octets2[0]))) {

			String labelString = "";
			int pos = 1450 - deviceColumnWidth - 200 - 660 - 100;
			int pos2 = -150 - 50;
			labelString = octets[0] + '.' + octets[1] + '.'
				+ octets[2] + ".x";

			g.setFont(getDerivedFont(font));

			drawString(g, labelString, pos, localPositionY + pos2);

			g.setFont(monospacedFont);
		    }
		}

		drawLine(
			g,
			1450 + (deviceColumnWidth + 200) * direction,
			localPositionY,
			1450 + deviceColumnWidth * direction,
			localPositionY);

		String s = device.getAddress();
		// The square shows only the text after the last dot; an address without a dot is shown
		// whole, shifted left by 16 logical units per character.
		String s1 = s.substring(s.lastIndexOf('.') + 1, s.length());

		// Squares are white except in animation mode, when they show the status colour.
		if (discoveryState != 2) {
		    g.setColor(Color.WHITE);
		} else {
		    g.setColor(getStateColor(device.getStatus()));
		}

		int dx = 120;
		int dy = 120;

		fillRectCenter(g, 1450 + (deviceColumnWidth) * direction,
			localPositionY, dx, dy);
		g.setColor(Color.BLACK);
		drawRectCenter(g, 1450 + (deviceColumnWidth) * direction,
			localPositionY, dx, dy);
		drawString(g, s1, 1450 + (deviceColumnWidth) * direction - 0
			- s1.length() * 16, localPositionY + 20);

		/*
		 * selection
		 */
		if (discoveryState == 0
			&& (selectedBus == busType) && (selectedIndex == j)) {

		    g.setColor(getSelectedColor());
		    fillRectCenter(g, 1450 + (deviceColumnWidth + 200 + 330)
			    * direction, localPositionY, 660, 300);
		    g.setColor(Color.BLACK);
		}

		// The edited row's box grows to 660 by 400 and moves 50 down; the extra 425-wide fill to
		// its left backs the editor labels.
		if (discoveryState == 0
			&& (editBus == busType) && (editIndex == j)) {
		    int dz = 425;
		    int dw = 400;

		    g.setColor(getSelectedColor());
		    fillRectCenter(g, 1450 + (deviceColumnWidth + 200 + 330)
			    * direction - 330 - 212, localPositionY + 50, dz, dw);
		    g.setColor(Color.BLACK);
		    drawRectCenter(g, 1450 + (deviceColumnWidth + 200 + 330)
			    * direction, localPositionY + 50, 660, 400);
		} else {
		    drawRectCenter(g, 1450 + (deviceColumnWidth + 200 + 330)
			    * direction, localPositionY, 660, 300);
		}

		String dispName;

		// The device type label from the controller is preferred; an exception or an empty label
		// falls back to the product code, which is then cut to 15 characters.
		try {
		    dispName = this.controller.findDeviceType(device
			    .getProductCode()).getLabel();
		} catch (Exception e) {
		    dispName = device.getProductCode();
		}

		if (dispName.length() == 0) {
		    dispName = device.getProductCode();
		}

		if (dispName.length() > 15) {
		    dispName = dispName.substring(0, 15);
		}

		drawString(g, dispName, 1450 + (deviceColumnWidth + 200 + 330)
			* direction - 330 + 10, localPositionY - 150 + 75);

		String dispComment = device.getComment();
		String dispComment1;
		String dispComment2;

		// Comments wrap at 16 characters; everything after that goes on the second line without
		// being shortened.
		if (dispComment.length() > 16) {
		    dispComment1 = dispComment.substring(0, 16);
		    dispComment2 = dispComment.substring(16, dispComment.length());
		} else {
		    dispComment1 = dispComment;
		    dispComment2 = "";
		}

		drawString(g, dispComment1, 1450 + (deviceColumnWidth + 200 + 330)
			* direction - 330 + 10, localPositionY - 150 + 175);
		drawString(g, dispComment2, 1450 + (deviceColumnWidth + 200 + 330)
			* direction - 330 + 10, localPositionY - 150 + 175 + 85);

		// The warning marker shows for a nonzero sequence or an address the bus validator rejects,
		// but never on the row being edited.
		if ((((device.getSequence() > 0) || (!validator.validate(device
			.getAddress()))) && ((editBus != busType) || (editIndex != j)))) {
		    g.setColor(new Color(255, 96, 96));
		    g.setFont(getDerivedFont(font));
		    fillOvalCenter(g, 1450 + (deviceColumnWidth + 200 + 330)
			    * direction + 330 - 30, localPositionY - 150 + 30, 125, 125);
		    g.setColor(Color.BLACK);
		    drawOvalCenter(g, 1450 + (deviceColumnWidth + 200 + 330)
			    * direction + 330 - 30, localPositionY - 150 + 30, 125, 125);
		    drawString(g, "!", 1450 + (deviceColumnWidth + 200 + 330)
			    * direction + 330 - 40, localPositionY - 150 + 80
			    - 25);
		    g.setFont(monospacedFont);
		}

		/*
		 * ie icon
		 */
		if ((discoveryState == 2)
			&& (!device.getNotes().equals(""))) {

		    if (getBusDevices(busType).getDevice((int) j).getStatus() == 1) {

			drawImage(g, getIEImage(), 1450
				+ (deviceColumnWidth + 200 + 330) * direction + 330
				- 60, localPositionY - 150 - 30 - 30, (int) (18 / scale),
				(int) (24 / scale));
		    }
		}
	    }
	}

	g.setFont(font);
	paintWidgets(g);
    }

    /**
     * Thinlet fills its whole desktop with its background colour (0xE6E6E6 by default), which
     * would hide the drawing: the widgets (the popup menu) are painted offscreen, and that
     * colour is left out when they are laid over the drawing.
     */
    private void paintWidgets(Graphics g) {
	int width = getWidth();
	int height = getHeight();
	// A BufferedImage cannot be created with a zero or negative size, so nothing is drawn before
	// the panel has been laid out.
	if (width <= 0 || height <= 0) {
	    return;
	}
	BufferedImage widgets = new BufferedImage(width, height,
		BufferedImage.TYPE_INT_ARGB);
	Graphics widgetGraphics = widgets.getGraphics();
	widgetGraphics.setClip(0, 0, width, height);
	super.paint(widgetGraphics);
	widgetGraphics.dispose();
	int[] pixels = widgets.getRGB(0, 0, width, height, null, 0, width);
	for (int i = 0; i < pixels.length; i++) {
	    // The alpha byte is ignored in the comparison; 0 is fully transparent in ARGB, so any
	    // widget pixel of exactly that colour also disappears.
	    if ((pixels[i] & 0xFFFFFF) == 0xE6E6E6) {
		pixels[i] = 0;
	    }
	}
	widgets.setRGB(0, 0, width, height, pixels, 0, width);
	g.drawImage(widgets, 0, 0, null);
    }

    private void drawImage(Graphics g, Image img, int x, int y, int dx, int dy) {
	// Every helper maps logical to pixel coordinates as value * scale plus offset; e.g. x = 1450
	// with offsetX 103 lands at pixel 393.
	g.drawImage(img, (int) (x * scale) + offsetX,
		(int) (y * scale) + offsetY, (int) (dx * scale),
		(int) (dy * scale), this);
    }

    private void drawRect(Graphics g, int x, int y, int dx, int dy) {
	g.drawRect((int) (x * scale) + offsetX, (int) (y * scale) + offsetY,
		(int) (dx * scale), (int) (dy * scale));
    }

    private void fillRect(Graphics g, int x, int y, int dx, int dy) {
	g.fillRect((int) (x * scale) + offsetX, (int) (y * scale) + offsetY,
		(int) (dx * scale), (int) (dy * scale));
    }

    private void drawLine(Graphics g, int x0, int y0, int x1, int y1) {
	g.drawLine((int) (x0 * scale) + offsetX, (int) (y0 * scale) + offsetY,
		(int) (x1 * scale) + offsetX, (int) (y1 * scale) + offsetY);
    }

    private void drawString(Graphics g, String str, int x, int y) {
	g.drawString(str, (int) (x * scale) + offsetX,
		(int) (y * scale) + offsetY);
    }

    private void drawOval(Graphics g, int x, int y, int dx, int dy) {
	g.drawOval((int) (x * scale) + offsetX, (int) (y * scale) + offsetY,
		(int) (dx * scale), (int) (dy * scale));
    }

    private void fillOval(Graphics g, int x, int y, int dx, int dy) {
	g.fillOval((int) (x * scale) + offsetX, (int) (y * scale) + offsetY,
		(int) (dx * scale), (int) (dy * scale));
    }

    /**
     * Handles every press on the canvas: a press on a device's info box goes to deviceClicked; any
     * other press is forwarded and then closes the selection and editor, unless it follows a right
     * press on a device.
     */
    public void mouseClick(MouseEvent e) {
	// Inverse of the drawing transform, turning pixels back into logical units.
	int curX = (int) ((e.getX() - offsetX) / scale);
	int curY = (int) ((e.getY() - offsetY) / scale);

	int clickCount = e.getClickCount();
	int button = e.getButton();

	int index = 0;
	if ((index = checkCoordinate(ethernetDevices, curX, curY, 1450
		- (deviceColumnWidth + 200 + 660),
		1450 - (deviceColumnWidth + 200), 150, 150, -40,
		ethernetScrollExtra)) > -1) {
	    deviceClicked(index, (short) 0, clickCount, button, e
		    .getX(), e.getY(), e);
	    return;
	} else if ((index = checkCoordinate(serialDevices, curX, curY, 1450
		+ deviceColumnWidth + 200,
		1450 + deviceColumnWidth + 200 + 660, 150, 150, 140,
		serialScrollExtra)) > -1) {
	    deviceClicked(index, (short) 1, clickCount, button, e.getX(),
		    e.getY(), e);
	    return;
	}
	// Non-left presses are wrapped in a DelegatingMouseEvent before forwarding.
	if (e.getButton() == MouseEvent.BUTTON1) {
	    processEvent(e);
	} else {
	    processEvent(new DelegatingMouseEvent(e, e.getModifiers(),
		    (Component) e.getSource()));
	}
	// This press follows a right press on a device, so the flag is consumed and the selection
	// kept.
	if (rightClickPending) {
	    rightClickPending = false;
	    return;
	}
	if (selectedIndex == -1) {
	    return;
	}

	controller.deselectDevice((Device) getBusDevices(selectedBus)
		.getDevice(selectedIndex));
	selectedIndex = -1;
	// Edits are committed before the editor index is cleared, since checkEditChanges needs the old
	// row.
	if (editIndex != -1) {
	    checkEditChanges((Device) getBusDevices(editBus).getDevice(
		    editIndex), editBus);
	}
	editIndex = -1;
	callLightRepaint();
    }

    /**
     * Opens the controller-provided link for a device in a new browser window; a null link or any
     * failure does nothing.
     */
    private void openWebsite(Device device) {
	String link = null;
	try {
	    link = controller.describeDevice((Device) device);
	    if (link == null) {
		return;
	    }
	    appletContext.showDocument(new URL(link), "_blank");
	} catch (Exception ex) {
	    return;
	}
    }

    private void deviceClicked(int index, short busType, int clickCount, int button, int eX,
	    int eY, MouseEvent e) {
	boolean prevRightClickPending;
	// The flag is saved and cleared so a right press followed by a left press on a device is told
	// apart from a plain left click.
	prevRightClickPending = rightClickPending;
	rightClickPending = false;

	// In animation mode a single click on a live device opens its link; everything else below
	// needs the stopped state.
	if ((discoveryState == 2) && (clickCount == 1)
		&& getBusDevices(busType).getDevice(index).getStatus() == 1) {
	    openWebsite(getBusDevices(busType).getDevice(index));
	}

	if (discoveryState != 0) {
	    return;
	}

	// Clicks on the row already being edited are left to the editor widgets.
	if ((index == editIndex) && (busType == editBus)) {
	    // it IS in edit state already
	    return;
	}
	// right-mouse detection
	if (e.getButton() != MouseEvent.BUTTON1) {
	    rightClickPending = true;
	    actionIndex = index;
	    actionBus = busType;
	    // Thinlet opens its popup menu on a press with the meta key down, which a right button
	    // press no longer reports by itself.
	    e = new MouseEvent(e.getComponent(), e.getID(), e.getWhen(),
		    e.getModifiersEx() | InputEvent.META_DOWN_MASK, e.getX(), e.getY(),
		    e.getClickCount(), e.isPopupTrigger(), e.getButton());
	}

	// A double click opens the editor; select inside setEditDevice handles selection.
	if (clickCount == 2) {
	    setEditDevice(index, busType);
	    processEvent(e);
	    callLightRepaint();
	    return;
	} else {
	    processEvent(e);
	}

	// A plain left click on the selected row deselects it; right presses always select.
	if (!prevRightClickPending && !rightClickPending
		&& checkDeselection(index, busType)) {
	    callLightRepaint();
	    return;
	}
	select(index, busType);
	callLightRepaint();
    }

    public static String[] parseIPAddress(String ipAddress) {
	String address[] = new String[4];
	address[0] = ipAddress.substring(0, ipAddress.indexOf('.'));

	ipAddress = ipAddress.substring(ipAddress.indexOf('.') + 1,
		ipAddress.length());
	address[1] = ipAddress.substring(0, ipAddress.indexOf('.'));

	ipAddress = ipAddress.substring(ipAddress.indexOf('.') + 1,
		ipAddress.length());
	address[2] = ipAddress.substring(0, ipAddress.indexOf('.'));

	address[3] = ipAddress.substring(ipAddress.indexOf('.') + 1,
		ipAddress.length());

	return address;
    }

    /**
     * Loads a device into the editor: the unique-name validator is pointed at that bus's list and
     * the current address, the matching model and fields are filled, and tab order moves to that
     * bus's address field.
     */
    private void fillTextFields(Device device, short bus) {
	commentArea.setText(device.getComment());

	if (bus == 0) {
	    uniqueNameValidator.configure(ethernetDevices, device.getAddress(),
		    device.getSequence() == 0);
	    ipAddress.setAddress(device.getAddress());
	    String address[] = parseIPAddress(device.getAddress());
	    ipOctet0Field.setText(address[0]);
	    ipOctet1Field.setText(address[1]);
	    ipOctet2Field.setText(address[2]);
	    ipOctet3Field.setText(address[3]);
	    commentArea.setNextFocusableComponent(ipOctet0Field);
	} else {
	    uniqueNameValidator.configure(serialDevices, device.getAddress(),
		    device.getSequence() == 0);
	    serialModel.setText(device.getAddress());
	    serialAddressField.setText(device.getAddress());
	    commentArea.setNextFocusableComponent(serialAddressField);
	}
    }

    /**
     * select runs first, so edits of any other row are committed before the new row's values
     * replace the field texts.
     */
    private void setEditDevice(int index, short bus) {
	select(index, bus);
	editIndex = index;
	editBus = bus;
	fillTextFields((Device) getBusDevices(selectedBus).getDevice(
		selectedIndex), editBus);
	commentArea.requestFocus();
	callLightRepaint();
    }

    /**
     * Rows repeat every 580 logical units with their centre at remainder 290, and a point counts
     * when within marginUp above or marginDown below that centre and between left and right. With
     * more than four rows baseY cancels out: row j sits at 280 + 580j + scrollExtra, so curY = 280
     * with no shift gives remainder 290 and index 0.
     */
    private int checkCoordinate(SortedDeviceList dList, int curX, int curY,
	    int left, int right, int marginUp, int marginDown,
	    int busOffsetY, int scrollExtra) {
	/*
	 * Returns the index of the device box at the given point, or -1.
	 */
	if (dList.count() > 4) {
	    int positionY = 0;

	    // Java's % keeps the sign, so points above the first row give a negative remainder and
	    // fail the check.
	    positionY = (curY - 1150 + 1160 - scrollExtra) % (580);
	    if ((curX >= left) && (curX <= right)
		    && (positionY >= 290 - marginUp)
		    && (positionY <= 290 + marginDown)) {
		int index = (curY - 1150 + 1160 - scrollExtra) / 580;
		if ((index < 0) || (index >= dList.count())) {
		    return -1;
		}
		return index;
	    } else {
		return -1;
	    }

	} else {
	    int positionY;

	    // A single device is drawn shifted by the bus offset, so the point is shifted back before
	    // the row arithmetic.
	    if (dList.count() == 1) {
		curY -= busOffsetY;
	    }

	    positionY = (curY
		    - Math.max(-((4 - dList.count()) * 290), (baseY - 1150))
		    - 1150 + (290 * dList.count()) - scrollExtra)
		    % (580);

	    if ((curX >= left) && (curX <= right)
		    && (positionY >= (290 - marginUp))
		    && (positionY <= (290 + marginDown))) {
		int index = (curY
			- Math.max(-((4 - dList.count()) * 290), (baseY - 1150))
			- 1150 + (dList.count() * 290) - scrollExtra) / 580;

		if ((index < 0) || (index >= dList.count())) {
		    return -1;
		}
		return index;
	    } else {
		return -1;
	    }
	}
    }

    /**
     * Full relayout: baseY becomes half the viewport height and deviceColumnWidth an eighth of its
     * width, in logical units. A 600 by 800 pane gives baseY 1500 and deviceColumnWidth 500;
     * smaller panes fall back to 400 and 390.
     */
    private void callRepaint() {
	baseY = Math.max(400, (int) (scrollPane.getSize().getHeight()
		/ (scale * 2)));
	deviceColumnWidth = Math.max(390, (int) (scrollPane.getSize()
		.getWidth()
		/ (scale * 8)));
	calculateOffsets();

	int offsetYEthernet = -40;
	// The height follows the longer column; on a tie the serial column and its offset are used.
	SortedDeviceList dliltaList = ethernetDevices;
	if (ethernetDevices.count() > serialDevices.count()) {
	    offsetYEthernet = -40;
	    dliltaList = ethernetDevices;
	} else {
	    offsetYEthernet = 140;
	    dliltaList = serialDevices;
	}

	int newWidth = 0, newHeight = 0;

	newWidth = (int) ((1450 + deviceColumnWidth + 200 + 660 + 50) * scale)
		+ offsetX;
	// At least the viewport height, capped at the space the computer needs, and enough to reach
	// the last row plus 250 units and one pixel of margin.
	newHeight = Math
		.max(Math.min((int) scrollPane.getViewport().getSize()
			.getHeight(), (int) ((baseY + 400) * scale)),
			(int) ((getLastDevicePlusExtra(dliltaList, offsetYEthernet)
				+ baseY + 250 + 1.0 / scale) * scale));

	layeredPane.setPreferredSize(new Dimension(newWidth, newHeight));

	// While a dialog is shown this panel keeps its size; the canvas and preferred size still
	// follow.
	if (!dialogPanel.isShowingDialog()) {
	    setSize(new Dimension(newWidth, newHeight));
	}

	canvas.setSize(new Dimension(newWidth, newHeight));
	canvas.setPreferredSize(new Dimension(newWidth, newHeight));

	scrollPane.updateUI();
	callLightRepaint();
	scrollPane.getViewport().repaint();
	layeredPane.repaint();
    }

    /**
     * Scroll extras are computed before positions because updatePositions places the editor from
     * them.
     */
    private void callLightRepaint() {
	calculateScrollExtras();
	updatePositions();
	repaint();
    }

    /**
     * Places the editor widgets over the edited row, or parks them off-screen beside the selected
     * row when no row is edited, and keeps the panel's layer order matching the editor state.
     */
    private void updatePositions() {
	/* we'll check here if we need to put the editor in the foreground. */
	if ((editIndex == -1) && (editorRaised)) {
	    layeredPane.moveToFront(this);
	    editorRaised = false;
	    return;
	} else if (editIndex >= 0) {

	    layeredPane.moveToBack(this);
	    // Only the address widgets of the edited bus stay in view; the other bus's are sent back
	    // and parked at x = -200.
	    if (editBus == 0) {
		layeredPane.moveToBack(serialAddressField);
		// set invisible at x = -200, y = 0
		serialAddressField.setLocation(-200, 0);
	    } else {
		layeredPane.moveToBack(ipOctet0Field);
		layeredPane.moveToBack(ipOctet1Field);
		layeredPane.moveToBack(ipOctet2Field);
		layeredPane.moveToBack(ipOctet3Field);
		// set invisible at x = -200, y = 0
		ipOctet0Field.setLocation(-200, 0);
		ipOctet1Field.setLocation(-200, 0);
		ipOctet2Field.setLocation(-200, 0);
		ipOctet3Field.setLocation(-200, 0);
	    }

	    if (!editorRaised) {
		commentArea.requestFocus();
		commentArea.setSelectionStart(0);
		commentArea.setSelectionEnd(commentArea.getText().length());
		editorRaised = true;
	    }
	}
	int direction;
	int localScrollExtra;
	SortedDeviceList dList;
	int localExtraY;

	if (editBus == 0) {
	    direction = -1;
	    localScrollExtra = ethernetScrollExtra;
	    dList = ethernetDevices;
	    localExtraY = -40;
	} else {
	    direction = 1;
	    localScrollExtra = serialScrollExtra;
	    dList = serialDevices;
	    localExtraY = 140;
	}

	int localMinY = getMinusLastDevicePlusExtra(dList, localExtraY);

	// Same row formula as paint, so the widgets line up with the drawn box.
	int editPositionY = baseY + localMinY + 580 * editIndex
		+ localScrollExtra;

	if (editIndex > -1) {
	    // editX is the left edge of the info box on either side: 1450 - (deviceColumnWidth + 530)
	    // - 330 for ethernet equals 1120 + (deviceColumnWidth + 530) * -1.
	    int editX = 1120 + (deviceColumnWidth + 200 + 330) * direction;

	    // Labels sit 410 units left of the box, over the fill drawn for the edited row; the octet
	    // fields follow each other every 165 units.
	    deviceLabel.setLocation((int) ((editX - 410) * scale) + offsetX,
		    (int) ((editPositionY - 150) * scale));
	    commentLabel.setLocation((int) ((editX - 410) * scale) + offsetX,
		    (int) ((editPositionY - 150 + 100) * scale));
	    addressLabel.setLocation((int) ((editX - 410) * scale) + offsetX,
		    (int) ((editPositionY - 150 + 300) * scale));
	    commentArea.setLocation((int) ((editX + 10) * scale) + offsetX,
		    (int) ((editPositionY - 150 + 100 + 10) * scale));
	    serialAddressField.setLocation((int) (editX * scale) + offsetX,
		    (int) ((editPositionY - 150 + 300) * scale));
	    ipOctet0Field.setLocation((int) (editX * scale) + offsetX,
		    (int) ((editPositionY - 150 + 300) * scale));
	    ipOctet1Field.setLocation((int) ((editX + 165) * scale) + offsetX,
		    (int) ((editPositionY - 150 + 300) * scale));
	    ipOctet2Field.setLocation((int) ((editX + 330) * scale) + offsetX,
		    (int) ((editPositionY - 150 + 300) * scale));
	    ipOctet3Field.setLocation((int) ((editX + 495) * scale) + offsetX,
		    (int) ((editPositionY - 150 + 300) * scale));

	    return;
	}

	/* editor not in use: park its components off-screen beside the selected row */
	int pos;

	// Parking x values are pixels, not logical units: -200 left of the view for ethernet, 2000 to
	// the right for serial.
	if (selectedBus == 0) {
	    pos = -200;
	    localScrollExtra = ethernetScrollExtra;
	    dList = ethernetDevices;
	    localExtraY = -40;
	} else {
	    pos = 2000;
	    localScrollExtra = serialScrollExtra;
	    dList = serialDevices;
	    localExtraY = 140;
	}

	localMinY = getMinusLastDevicePlusExtra(dList, localExtraY);

	int y = baseY + localMinY + 580 * selectedIndex + localScrollExtra;
	deviceLabel.setLocation(pos, (int) (y * scale));
	commentLabel.setLocation(pos, (int) (y * scale));
	addressLabel.setLocation(pos, (int) (y * scale));
	commentArea.setLocation(pos, (int) (y * scale));
	serialAddressField.setLocation(pos, (int) (y * scale));
	ipOctet0Field.setLocation(pos, (int) (y * scale));
	ipOctet1Field.setLocation(pos, (int) (y * scale));
	ipOctet2Field.setLocation(pos, (int) (y * scale));
	ipOctet3Field.setLocation(pos, (int) (y * scale));
    }

    /**
     * Attaches a scroll pane: scrollbar moves update scrollOffset, presses on the empty viewport
     * close the selection and editor, and resizes trigger a full relayout.
     */
    public void setScrollPane(JScrollPane scrollPane) {
	this.scrollPane = scrollPane;
	this.scrollPane.getVerticalScrollBar().addAdjustmentListener(this);
	this.scrollPane.getViewport().setBackground(Color.WHITE);

	/* selection click */
	/*
	 * mouse listener: when clicked out of deviceItems, deselect the selected one, if any
	 */
	this.scrollPane.getViewport().addMouseListener(new MouseAdapter() {
	    public final void mousePressed(MouseEvent e) {
		processEvent(new DelegatingMouseEvent(e, e.getModifiers(),
			(Component) e.getSource()));
		if (selectedIndex >= 0) {
		    controller.deselectDevice((Device) getBusDevices(
			    selectedBus).getDevice(selectedIndex));
		}
		selectedIndex = -1;

		// Edits are committed before the editor index is cleared.
		if (editIndex >= 0) {
		    checkEditChanges((Device) getBusDevices(editBus).getDevice(
			    editIndex), editBus);
		}
		editIndex = -1;

		callLightRepaint();
	    }
	});

	/*
	 * resize component listener: when sizes change, some recalculation(s) should occur
	 */
	this.scrollPane.addComponentListener(new ComponentAdapter() {
	    public final void componentResized(ComponentEvent ce) {
		componentResize(ce);
	    }
	});

    }

    /* tool tip for the device under the mouse */
    public String getToolTipText(MouseEvent e) {
	int curX = (int) ((e.getX() - offsetX) / scale);
	int curY = (int) ((e.getY() - offsetY) / scale);
	int indexSmall;

	if ((indexSmall = checkCoordinate(ethernetDevices, curX, curY, 1450
		- (deviceColumnWidth + 60), 1450 - (deviceColumnWidth - 60), 60,
		60, -40, ethernetScrollExtra)) >= 0) {
	    if (ethernetDevices.getDevice(indexSmall).getAddress().length() > 0) {
		return (ethernetDevices.getDevice(indexSmall).getAddress());
	    }
	    return null;
	} else if ((indexSmall = checkCoordinate(serialDevices, curX, curY, 1450
		+ (deviceColumnWidth - 60), 1450 + (deviceColumnWidth + 60),
		60, 60, 140, serialScrollExtra)) >= 0) {
	    if (serialDevices.getDevice(indexSmall).getAddress().length() > 0) {
		return (serialDevices.getDevice(indexSmall).getAddress());
	    }
	    return null;
	}

	int index;

	if ((index = checkCoordinate(ethernetDevices, curX, curY, 1450
		- (deviceColumnWidth + 200 + 660),
		1450 - (deviceColumnWidth + 200), 150, 150, -40,
		ethernetScrollExtra)) > -1) {
	    return getDeviceOverTooltip((Device) ethernetDevices
		    .getDevice(index));
	} else if ((index = checkCoordinate(serialDevices, curX, curY, 1450
		+ deviceColumnWidth + 200,
		1450 + deviceColumnWidth + 200 + 660, 150, 150, 140,
		serialScrollExtra)) > -1) {
	    return getDeviceOverTooltip((Device) serialDevices.getDevice(index));
	}

	return null;
    }

    /**
     * During discovery (state 1) only the tooltip is updated; cursor and hover handling need the
     * stopped or animated state.
     */
    public void mouseMove(MouseEvent e) {
	canvas.setToolTipText(getToolTipText(e));

	if (discoveryState != 2
		&& discoveryState != 0) {
	    return;
	}

	int curX = (int) ((e.getX() - offsetX) / scale);
	int curY = (int) ((e.getY() - offsetY) / scale);
	int index;
	if ((index = checkCoordinate(ethernetDevices, curX, curY, 1450
		- (deviceColumnWidth + 200 + 660),
		1450 - (deviceColumnWidth + 200), 150, 150, -40,
		ethernetScrollExtra)) > -1) {
	    mouseOver((Device) ethernetDevices.getDevice(index));
	} else if ((index = checkCoordinate(serialDevices, curX, curY, 1450
		+ deviceColumnWidth + 200,
		1450 + deviceColumnWidth + 200 + 660, 150, 150, 140,
		serialScrollExtra)) > -1) {
	    mouseOver((Device) serialDevices.getDevice(index));
	} else {
	    setCurrentCursor(getArrowCursor());
	}

    }

    /**
     * In animation mode the cursor signals a link; when stopped the tooltip shows product code and
     * version.
     */
    private void mouseOver(Device device) {
	if (discoveryState == 2) {
	    changeCursorsDueToDeviceWebsite(device);
	} else if (discoveryState == 0) {
	    canvas.setToolTipText(getDeviceOverTooltip(device));
	}
    }

    private String getDeviceOverTooltip(Device device) {
	if (device.getProductCode().length() > 0) {
	    return device.getProductCode() + " " + device.getVersion();
	} else {
	    return null;
	}
    }

    private void changeCursorsDueToDeviceWebsite(Device device) {
	if (device.getNotes().length() > 0) {
	    setCurrentCursor(getHandCursor());
	} else {
	    setCurrentCursor(getArrowCursor());
	}
    }

    /**
     * Compares by identity, which works because both cursors are cached, and avoids needless
     * setCursor calls.
     */
    private void setCurrentCursor(Cursor cursor) {
	if (currentCursor != cursor) {
	    currentCursor = cursor;
	    setCursor(currentCursor);
	}
    }

    private Cursor getHandCursor() {
	if (handCursor == null) {
	    handCursor = new Cursor(Cursor.HAND_CURSOR);
	}
	return handCursor;
    }

    private Cursor getArrowCursor() {
	if (arrowCursor == null) {
	    arrowCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	}
	return arrowCursor;
    }

    /**
     * Loads the computer image from the host that served the applet, only after the configuration
     * is loaded. If the host cannot be read the URL is null, the resulting exception is swallowed,
     * and the load is tried again on the next paint.
     */
    private Image getImageETG() {
	Image image = null;

	if ((etgImage == null) && (configLoaded)) {
	    try {
		String appletHost = null;

		try {
		    appletHost = "http://" + applet.getDocumentBase().getHost()
			    + "/images/module.gif";
		} catch (Exception ex) {
		}
		etgImage = Toolkit.getDefaultToolkit().getImage(new URL(appletHost));
	    } catch (Exception ex) {
	    }
	}

	image = etgImage;

	return image;
    }

    /**
     * Loads the link icon once from the class path; failures leave it null.
     */
    private Image getIEImage() {

	if (ieImage == null) {
	    try {
		ieImage = Toolkit.getDefaultToolkit().getImage(
			this.getClass().getResource(
				"/com/belsaria/webproxy/images/ieicon.gif"));
	    } catch (Exception exp) {
	    }
	}

	return ieImage;
    }

    /*
     * Behavior when the vertical scrollbar is moved
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
	// Pixel value to logical units, e.g. 100 pixels becomes 500 at scale 0.20.
	scrollOffset = (int) (e.getValue() / scale);

	callLightRepaint();
    }

    /*
     * code related to ComponentListener methods
     */

    public void componentResize(ComponentEvent ce) {
	callRepaint();
    }

    /* methods of ClipboardEventListener */

    public void copyAction(int index, short bus) {
	// Hands the device at the given row to the controller.
	Device copiedDevice = getBusDevices(bus).getDevice(index);

	controller.connectDevice(copiedDevice);
    }

    /**
     * Pastes the controller's selected device as a new device that copies its bus type, address
     * and comment, with empty strings and -1 for the other constructor arguments.
     */
    public void pasteAction(int index, short bus) {
	Device copiedDevice = controller.getSelectedDevice();

	if (copiedDevice != null) {
	    Device deviceToBeAdded = null;

	    deviceToBeAdded = new Device(copiedDevice.getBusType(),
		    copiedDevice.getAddress(), "", "", copiedDevice
			    .getComment(), "", -1);
	    controller.addDevice(deviceToBeAdded);
	}
    }

    public void editAction(int index, short bus) {
	setEditDevice(index, bus);
    }

    /**
     * Asks the controller to remove the device; this panel's lists change only in
     * deviceRemovedEvent.
     */
    public void removeAction(final int indexOfDeviceToBeRemoved, final short bus) {
	controller.removeDevice((Device) getBusDevices(bus).getDevice(
		indexOfDeviceToBeRemoved));
    }

    // bus 0 is ethernet, any other is serial
    private SortedDeviceList getBusDevices(short bus) {
	SortedDeviceList results = null;

	if (bus == 0) {
	    results = ethernetDevices;
	} else {
	    results = serialDevices;
	}

	return results;
    }

    public void clipbordCleared() {
	enablePaste(false);
    }

    public void deviceCopiedToClipboardEvent(Device selectedDevice) {
	enablePaste(true);
    }

    public void configurationInvalidEvent() {
    }

    public void configurationValidEvent() {
    }

    public void discoveryEndedEvent(int iproductos) {
	discoveryState = 0;
    }

    public void discoveryStartedEvent(int iproductos) {
	// Discovery in progress is state 1; discoveryEndedEvent returns to 0.
	discoveryState = 1;
    }

    /**
     * Closes the selection and editor without committing pending edits.
     */
    public void clearEditionEvent(int iproductos) {
	deselectSelected();
    }

}
