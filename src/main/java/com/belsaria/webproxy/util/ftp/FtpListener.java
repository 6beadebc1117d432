/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.belsaria.webproxy.util.ftp;

public interface FtpListener {}
