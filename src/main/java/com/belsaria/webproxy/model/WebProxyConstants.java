/*
 * Name tables indexed by code; a Device bus type selects its entry in busTypeNames.
 */
package com.belsaria.webproxy.model;

public final class WebProxyConstants {
    public static final String[] busTypeNames = {"MODBUS_TCP",
    											 "MODBUS_RTU"
												 };

    public static final String[] featureNames = {"EDITION",
												 "DISCOVERY",
    											 "ANIMATION"
												 };

}
