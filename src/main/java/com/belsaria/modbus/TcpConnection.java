package com.belsaria.modbus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.belsaria.common.Packet;

/**
 *  Modbus/TCP connection
 *
 *
 */
public final class TcpConnection {

	/**
	 *  The host IP address
	 */
	private String host;

	/**
	 *  The port
	 */
	private int port;

	/**
	 *  The socket
	 */
	private Socket socket;

	/**
	 *  The read and write timeouts
	 */
	private int readTimeout = 60000;
	private int writeTimeout = 5000;

	private BufferedInputStream input;
	private BufferedOutputStream output;

	private byte[] responseHeader;
	private byte[] requestHeader;

	/**
	 *  Constructor
	 *
	 *@param  host  the host IP address
	 *@param  port  the port
	 */
	public TcpConnection(String host, int port)
	{
		responseHeader = new byte[6];
		requestHeader = new byte[6];
		this.host = host;
		this.port = port;

		/*
		 *  Opens TCP socket
		 */
		connect();
	}


	/**
	 *  Opens socket connection
	 *
	 *@return    an error code
	 */
	private int connect() {

		try {
			socket = new Socket();
			socket.setTcpNoDelay(true);
			socket.connect (new InetSocketAddress(host, port), 1500);

			output = new BufferedOutputStream(socket.getOutputStream());
			input =  new BufferedInputStream(socket.getInputStream());
		}
		catch (IOException ioe) {
			return -1;
		}
		return 0;
	}


	/**
	 *  Closes socket connection
	 *
	 *@return    an error code
	 */
	public final int close() {
		int error = 0;
		try {
			socket.close();
		}
		catch (Exception e) {
			error = -1;
		}
		finally {
			socket = null;
			input = null;
			output = null;
		}
		return error;
	}


	/**
	 *  Sends a packet over TCP
	 *
	 *@param  packet  the packet to be sent
	 *@return         an error code
	 */
	public final int send(Packet packet) {
		if (output == null) {
			return -1;
		}

		/*
		 *  Prepares transaction Id
		 */
		requestHeader[0] = (byte)((packet.transactionId >> 8) & 0xFF);
		requestHeader[1] = (byte)(packet.transactionId & 0xFF);

		/*
		 *  The Protocol Id defaults to zero
		 */
		requestHeader[2] = (byte)(0x00);
		requestHeader[3] = (byte)(0x00);

		/*
		 *  Adds header length
		 */
		requestHeader[4] = (byte)(0x00);
		requestHeader[5] = (byte)(packet.length & 0xFF);

		/*
		 *  Sends the request
		 */
		try {
			socket.setSoTimeout(writeTimeout);
			output.write(requestHeader, 0, 6);
			output.write(packet.data, 0, packet.length);
			output.flush();
		}
		catch (IOException ioe1) {
			close();
			return -1;
		}

		return 0;
	}


	/**
	 *  Receives a packet from the remote party
	 *
	 *@param  packet  the packet
	 *@return         an error code
	 */
	public final int receive(Packet packet) {
		/*
		 *  Reads the header
		 */
		int pdui2 = 0;
		try {
			readFully(6, responseHeader);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}

		/*
		 *  Sets transaction Id
		 */
		packet.transactionId = (responseHeader[0] << 8) + responseHeader[1];

		/*
		 *  Verifies the protocol Id
		 */
		pdui2 = (responseHeader[2] << 8) + responseHeader[3];
		boolean responseOk = (pdui2 == 0x0000);

		/*
		 *  The length byte
		 */
		pdui2 = responseHeader[4];
		responseOk = responseOk && (pdui2 == 0x00);
		pdui2 = responseHeader[5] & 0xFF;
		responseOk = responseOk && (pdui2 != 0x00) && (pdui2 != 0x01);

		if (!responseOk) {
			close();
			return -1;
		}

		/*
		 *  Reads PDU
		 */
		pdui2 = responseHeader[5] & 0xFF;
		readFully(pdui2, packet.data);
		packet.length = pdui2;

		return 0;
	}

	/**
	 *  Reads exactly the given number of bytes into the buffer
	 *
	 *@param  length  the number of bytes to read
	 *@param  buffer  the target buffer
	 *@return         false if the stream ended or failed
	 */
	private boolean readFully(int length, byte[] buffer){
		int offset = 0;
		int read = -2;

		while (offset < length) {

			try {
				socket.setSoTimeout(readTimeout);
				read = input.read(buffer, offset, length - offset);
			} catch (IOException e) {
				close();
				return false;
			}

			if (read == -1) {
				return false;
			}

			offset += read;
		}

		return true;
	}
}
