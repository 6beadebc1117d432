package com.belsaria.webproxy.view;

import javax.swing.JComponent;

/**
 * Empty component
 */
@SuppressWarnings("serial")
public final class EmptyComponent extends JComponent {

}
