package com.belsaria.webproxy.util.ftp;

/**
 * A class to handle FTP exceptions.
 *
 */
public final class FtpException extends java.lang.Exception {
    /**
     * Constructs an <code>FtpException</code> with the specified detail.
     *
     * @param msg The detail message.
     */

    public FtpException (String msg) {
        // Carries only a message, with no cause or reply code.
        super (msg);
    }
}
