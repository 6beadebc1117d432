package com.belsaria.webproxy.util.ftp;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
 * A class with a method to create a Socket and with an internal timeout.
 *
 */
public final class TimeoutSocketFactory{

    /**
     * Fields are written by the opener thread and read after join; the method being synchronized
     * keeps calls from overlapping.
     */
    SocketOpener socketOpener;
    Socket socket;
    IOException ioe;

    /**
     * @param host String representing the host.
     * @param port Integer representing the port.
     */

    public TimeoutSocketFactory (String host, int port) {
        socketOpener = new SocketOpener (host, port);
    }

    /**
     * A method to create a Socket.
     *
     * @param timeout Time (in milliseconds) to wait when creating a Socket.
     * @return the connected Socket.
     * @throws IOException if the Socket could not be created or the timeout expired.
     */

    public synchronized Socket connect (long timeout) throws IOException {

        socket = null;
        ioe = null;

        // The connect runs on its own thread so that the wait can be bounded by join(timeout).
        Thread thread = new Thread () {
            public void run () {
                try {
                    socket = socketOpener.open ();
                }
                catch (IOException e ) {
                    ioe = e;
                }
            }
        };

        thread.setName ("MakeSocketThread");
        // A daemon thread does not keep the JVM alive if the connect hangs.
        thread.setDaemon (true);
        thread.start ();

        try {
            // A timeout of 0 means join waits without limit.
            thread.join (timeout);
        }
        catch (InterruptedException ie) {
            // Ignored;
        }

        // Stops the opener thread whether or not it has finished.
        thread.stop ();

        // A connect error takes precedence; a null socket with no error means the timeout expired.
        if (ioe != null)
            throw ioe;
        else if (socket == null)
            throw new InterruptedIOException ("Operation timed out");
        else
            return socket;
    }

    private static final class SocketOpener {

        private final String host;
        private final int port;

        SocketOpener (String ht, int p) {
            host = ht;
            port = p;
        }

        public final Socket open () throws IOException {
            return new Socket (host, port);
        }
    }
}
