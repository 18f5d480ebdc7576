/*
 * Callbacks ConnectionManager invokes for a connection's lifecycle, incoming messages and
 * timeouts.
 */
package com.qualcomm.ltebc.connection;

public interface ISocketCallback
{
	public void timeout();
	public void datasend();
	public void close_socket();

	public void disconnected();
	public void connected();
	public void receivedData(String message);

}
