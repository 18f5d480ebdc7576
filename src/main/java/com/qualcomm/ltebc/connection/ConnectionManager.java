/*
 * Manages non-blocking TCP connections keyed by a string identifier, all sharing one NIO selector.
 * connect and close run as tasks on a small thread pool, and doSelect starts a loop on a second
 * pool that waits on the selector and passes ready keys through handleSockets to handleReadable
 * and handleWritable. Outgoing text is queued per identifier by write_message and drained one
 * buffer per writable event, while incoming bytes are decoded, split by a per-connection
 * MessageParser and handed to that identifier's ISocketCallback. Per-connection state lives in the
 * hashtables below, and selectorLock together with selector.wakeup lets other threads register
 * channels while the loop is held. doSelect has to be running for any queued data to be sent or
 * read.
 */
package com.qualcomm.ltebc.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectionManager extends Thread {
	/**
	 * handleReadable allocates eight times this, 32768 bytes, for each read, so that is the most
	 * one readable event can take in.
	 */
	public static final int MAX_PACKET_SIZE = 4*1024;

	public static final long TIMEOUT = 3*1000;
	/**
	 * Held by any thread that calls register on a channel; the selector loop takes and releases it
	 * before each select, so it cannot re-enter select while another thread is partway through
	 * registering.
	 */
	private final ReentrantLock selectorLock = new ReentrantLock();

	/**
	 * Both pools use these values: one core thread, at most two, and an extra idle thread ends
	 * after 10 seconds.
	 */
	int poolSize = 1;
	int maxPoolSize = 2;
	long keepAliveTime = 10;
	private boolean doSelectDone = false;

	ThreadPoolExecutor threadPool = null;
	ThreadPoolExecutor recv_threadPool = null;

	/**
	 * With one core thread, a second allowed thread and room for 5 waiting tasks, up to 7 connect
	 * or close tasks can be pending; an 8th is rejected while all of these are busy.
	 */
	final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(5);
	/**
	 * The doSelect task loops until it fails, so it keeps one of this pool's threads for as long
	 * as it runs.
	 */
	final ArrayBlockingQueue<Runnable> recv_queue = new ArrayBlockingQueue<Runnable>(6);

	// In
	private final Hashtable<String,ISocketCallback> callbacks_by_identifier;
	// In
	private final Hashtable<SocketChannel,String> identifier_by_socket;
	// Out
	private final Hashtable<String,SocketChannel> socket_by_identifier;
	// Out
	private final Hashtable<String,LinkedList<ByteBuffer>> buffer_by_identifier;

	//Parser by identifier
	private final Hashtable<String,MessageParser> parser_by_identifier;
	// Select/select interrupt
	private final java.nio.channels.Selector selector;

	/**
	 * Setting preferIPv6Addresses to false is process-wide, so host names that resolve to both
	 * families are tried as IPv4 first; Selector.open can throw IOException, which fails
	 * construction.
	 */
	public ConnectionManager() throws IOException {

		LtebcLog.d("SOCKET", "ConnectionManager constructor has been initialised");
		System.setProperty("java.net.preferIPv6Addresses", "false");
		callbacks_by_identifier = new Hashtable<String,ISocketCallback>();
		identifier_by_socket = new Hashtable<SocketChannel,String>();
		socket_by_identifier = new Hashtable<String,SocketChannel>();
		buffer_by_identifier = new Hashtable<String,LinkedList<ByteBuffer>>();

		threadPool = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
		recv_threadPool = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, recv_queue);

		parser_by_identifier = new Hashtable<String, MessageParser>();

		selector = Selector.open();
	}

	/**
	 * A rejected or failing task is logged and dropped, not retried, so a connect or close
	 * submitted while the pool is saturated does not run at all.
	 */
	public void runTask(Runnable task){
		try{
			threadPool.execute(task);
			LtebcLog.d("SOCKET", "Task count "+queue.size());
		}
		catch(RejectedExecutionException ree)
		{
			LtebcLog.d("SOCKET", "RejectedExecutionException is thrown ");
		}
		catch(Exception e){
			LtebcLog.d("SOCKET", "runTask() Exception is thrown :" +e.getMessage());
			e.printStackTrace();
		}

	}
	/**
	 * Puts a partly sent buffer back at the head so its remaining bytes go out before any later
	 * message; if no queue exists for the identifier, the buffer is discarded.
	 */
	public synchronized void readdOutBuffer(String identifier, ByteBuffer buffer)	{
		LinkedList<ByteBuffer> outBuffers = buffer_by_identifier.get(identifier);

		if (outBuffers != null) {
			outBuffers.addFirst(buffer);
		}
	}

	/**
	 * Returns 0 for an identifier with no queue, which also ends the wait loop in write_message.
	 */
	public synchronized int sizeOfBuffer(String identifier)	{
		if(buffer_by_identifier.containsKey(identifier))
			return buffer_by_identifier.get(identifier).size();
		else
			return 0;
	}

	public synchronized void clearBuffer(String identifier)	{
		if(buffer_by_identifier.containsKey(identifier))
			 buffer_by_identifier.get(identifier).clear();
	}

	/**
	 * Returns null for an unknown identifier or an empty queue; handleWritable takes null as the
	 * signal to stop asking for write readiness.
	 */
	public synchronized ByteBuffer nextOutBuffer(String identifier) {

		ByteBuffer buffer = null;

		if(buffer_by_identifier.containsKey(identifier))
		{
			LinkedList<ByteBuffer> outBuffers = buffer_by_identifier.get(identifier);
			if(outBuffers == null)
			{
				LtebcLog.d("SOCKET", "outBuffers is null");
				return buffer;
			}
			if(outBuffers.size()==0)
			{
				LtebcLog.d("SOCKET", "buffer has no data");
				return buffer;
			}
			LtebcLog.d("SOCKET", "Size of the buffer"+outBuffers.size());
			buffer = outBuffers.removeFirst();
			LtebcLog.d("SOCKET", "Size of the reduced to buffer"+outBuffers.size());
			buffer_by_identifier.put(identifier, outBuffers);
			outBuffers=null;
			outBuffers = buffer_by_identifier.get(identifier);
			LtebcLog.d("SOCKET", "Size of the buffer reading it again"+outBuffers.size());
		}
		else
			buffer=null;
		return buffer;
}

	public synchronized void addOutBuffer(String identifier, ByteBuffer buffer) {
 LtebcLog.d("SOCKET", "addoutbuffer is called");
		if (!buffer_by_identifier.containsKey(identifier)) {
			LinkedList<ByteBuffer> outBuffers = new LinkedList<ByteBuffer>();
			buffer_by_identifier.put(identifier, outBuffers);
		}

		// The queue is created on first use; rewinding sets position to 0 so the whole buffer is
		// sent even if it was read before.
		LinkedList<ByteBuffer> outBuffers = buffer_by_identifier.get(identifier);
		((Buffer) buffer).rewind();
		LtebcLog.d("SOCEKT","add buffer to queue");
		outBuffers.addLast(buffer);
	}

	/**
	 * Orderly shutdown: neither pool accepts new tasks, but tasks already queued or running are
	 * left to finish.
	 */
	public void shutdown() {
		LtebcLog.d("SOCEKT","Connection Thread shutdown");
		threadPool.shutdown();
		LtebcLog.d("SOCEKT","Recieve thread Pool shutdown");
		recv_threadPool.shutdown();
	}

	/**
	 * Submits one long-running task that repeatedly waits on the selector and dispatches ready
	 * keys; calling this again submits another loop on the same selector.
	 */
	public void doSelect() throws IOException {
		LtebcLog.d("SOCKET", "doselect being called");
		recv_threadPool.execute(new Runnable() {
			public void run() {
				try {
					while(true) {
						//We wait as a safetly measure to ensure that there is nothing that need to be done with the selector.
						selectorLock.lock();
						selectorLock.unlock();
						LtebcLog.d("SOCKET", "Waiting on selector ");
						// Returns when a registered channel is ready or when another thread calls
						// wakeup; after a wakeup the next pass waits at the lock until that
						// thread's register is done.
						selector.select();
						handleSockets();
					}
				} catch (IOException e) {
					e.printStackTrace();
					LtebcLog.d("SOCKET", "recv_threadPool.execute IOException is thrown :" +e.getMessage());
				}
				catch(Exception e) {
					e.printStackTrace();
					LtebcLog.d("SOCKET", "recv_threadPool.execute Exception is thrown :" +e.getMessage());
					setDoSelectDone(false);
				}
			}
		});
	}

	/**
	 * Calls timeout on each callback registered at the time of the enumeration.
	 */
	protected void handleTimeout() {
		Enumeration<String> e = callbacks_by_identifier.keys();
		while(e.hasMoreElements()) {
			callbacks_by_identifier.get(e.nextElement()).timeout();
		}
	}

	/**
	 * Reads once per readable event; if the channel has no identifier or callback, nothing is read
	 * and the data stays in the socket.
	 */
	protected void handleReadable(SelectionKey key) {
		LtebcLog.d("SOCKET", "Handle Readable being called");
		SocketChannel s = (SocketChannel)key.channel();

		String identifier = identifier_by_socket.get(s);
		if(identifier != null && callbacks_by_identifier.containsKey(identifier))
			{
			LtebcLog.d("SOCKET", "Handle Readable being called : identifier :" +identifier);

			ISocketCallback cb = callbacks_by_identifier.get(identifier);

			// Starts at -1 so that if the generic Exception catch below is hit, the code after it
			// treats the read as end-of-stream and closes the connection.
			int bytesRead=-1;
			ByteBuffer inBuffer = ByteBuffer.allocate(ConnectionManager.MAX_PACKET_SIZE*8);
			String result = null;
			try {
				LtebcLog.d("SOCKET", "Reading the data from MSP");
				bytesRead = s.read(inBuffer);
				LtebcLog.d("SOCKET", "Reading the data from MSP bytesRead :  " +bytesRead);
				((Buffer) inBuffer).flip();

				// Decoded as UTF-8, the charset the messages are written in. Charset.decode
				// replaces malformed input instead of throwing, so a bad byte never drops the
				// whole read.
				Charset charset = Charset.forName("UTF-8");
				CharBuffer charBuffer = charset.decode(inBuffer);
				result = charBuffer.toString();
				LtebcLog.d("SOCKET", "Data read from MSP" + result);
			}
			catch (AsynchronousCloseException ace) {
				LtebcLog.d("SOCKET", "AsynchronousCloseException thrown message :" +ace.getMessage());

				return;
			}
			catch (NotYetConnectedException nyce) {
				LtebcLog.d("SOCKET", "NotYetConnectedException thrown message :" +nyce.getMessage());
				return;
			}
			catch (ClosedChannelException cce) {
				LtebcLog.d("SOCKET", "ClosedChannelException thrown message :" +cce.getMessage());
				return;
			}
			catch (IOException ioe) {
				LtebcLog.d("SOCKET", "IOException thrown message :" +ioe.getMessage());
				// The connection is broken, e.g. reset by the peer: tear it down so that select
				// does not keep firing on it.
				close(identifier);
				return;
			}
			catch(Exception e)
			{
				LtebcLog.d("SOCKET", "handleReadable() Exception is thrown :" +e.getMessage());
				e.printStackTrace();
			}
			// read returns -1 when the peer has closed its side; close only queues the teardown on
			// threadPool, so the maps still hold this connection when this method returns.
			if (bytesRead < 0) {
				LtebcLog.d("SOCKET", "handleReadable() calling close() :" +identifier);
				close(identifier);
			}
			else if(parser_by_identifier.containsKey(identifier))
			{
				LtebcLog.d("SOCKET", "handleReadable() containsKey() is true :" +identifier);
				MessageParser parserObj = parser_by_identifier.get(identifier);
				if(parserObj!= null)
				{
					// processMessage fills msgList, and each string in it is passed to
					// receivedData in list order, on the selector thread.
					parserObj.processMessage(result);
					LtebcLog.d("SOCKET", "calling the callback");
					if(parserObj.msgList !=null)
					{
						LtebcLog.d("SOCEKT","Number of messages: "+parserObj.msgList.size());
				    for(String str:parserObj.msgList)
				    {
				    	cb.receivedData(str);
				    }
					}
				}
			}
			else
			   LtebcLog.d("SOCKET", "parser for this identifer not found" +identifier);
		    }
			else
			{
				LtebcLog.d("SOCKET", "Handle Readable being called : identifier is NULL :");
			}
	}

	/**
	 * Queues the bytes of msg, encoded with the platform default charset, then blocks the caller
	 * until the identifier's queue is empty, that is, until handleWritable on the selector thread
	 * has taken every buffer. Returns true if a register call succeeded at least once, false for
	 * null msg, unknown identifier or unconnected channel.
	 */
	public boolean write_message(String identifier, String msg)
	{
			boolean result= false;
			if(msg == null)
				return result;
			if (socket_by_identifier.containsKey(identifier))
			{

				SocketChannel s = socket_by_identifier.get(identifier);
				if (s.isConnected() == true) {

					ByteBuffer writeData = ByteBuffer.wrap(msg.getBytes());
					addOutBuffer(identifier, writeData);
					// Sleep between checks backs off by doubling with a 20 ms cap: 2, 4, 8, 16,
					// 20, 20 ms and so on, so the caller does not spin while waiting for the queue
					// to drain.
					int delayTime = 2;
			       	do {
							try {
								selectorLock.lock();
							 	// register waits while the selector is inside select; wakeup makes
							 	// select return, and the held lock keeps the loop from selecting
							 	// again until register completes.
							 	selector.wakeup();
							 	// Registering again replaces the interest set with read plus
							 	// write, so the next select reports the channel writable and
							 	// handleWritable drains the queue.
							 	s.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
								//We have a timeout to ensure we dont spin too hard
							 LtebcLog.d("SOCKET", "data has been put in a queue"+msg);
							 result = true;
							}
								catch (ClosedChannelException cce) {
								    // Emptying the queue on failure makes sizeOfBuffer return 0,
								    // which ends the wait loop instead of waiting for data that
								    // cannot be sent.
								    clearBuffer(identifier);
							        LtebcLog.d("SOCKET", "Got exception in write");
							        cce.printStackTrace();

							    }
							catch(Exception e)
							{
					    	   clearBuffer(identifier);
					    	   LtebcLog.d("SOCKET", "Got exception in register , msg  : " +e.getMessage());
					    	 }
							 finally
							    {
							    	selectorLock.unlock();
							    }
							 try {
						        	Thread.sleep(delayTime);
						        } catch (InterruptedException e) {
						        	LtebcLog.d("SOCKET", "Got Interrupted Exception  in write");
						        	clearBuffer(identifier);
						            e.printStackTrace();
						        }
						        delayTime *= 2;
						        if (delayTime > 20) {
						            delayTime = 20;
						        }
						} while (sizeOfBuffer(identifier) != 0);

				}
				else
					LtebcLog.e("SOCKET", "Socket channel disconnected.");
			}
			else
			{
				LtebcLog.d("SOCKET", "write_message  identifier is not available");
			}

		return result;
	}

	/**
	 * Sends at most one queued buffer per writable event. When the queue is empty it re-registers
	 * for read only, since a connected socket is almost always writable and select would otherwise
	 * keep returning at once.
	 */
	protected void handleWritable(SelectionKey key) {
		SocketChannel s = (SocketChannel)key.channel();
		String identifier = identifier_by_socket.get(s);
		if(identifier != null)
		{
			LtebcLog.d("SOCKET", "take out the buffer from the identifier"+identifier);
			ByteBuffer writeData = nextOutBuffer(identifier);
			if (writeData == null) {
				LtebcLog.d("SOCKET", "write data is null");
				selectorLock.lock();
				selector.wakeup();
			    try {
			    	s.register(selector, SelectionKey.OP_READ);
			    }
			    catch (ClosedChannelException cce) {
			        LtebcLog.d("SOCKET", "Got exception in register");
			        LtebcLog.d("SOCEKT", "close the socket in case if exception");
			        // A closed channel cannot be registered again, so the whole connection is torn
			        // down.
			        close(identifier);
			        cce.printStackTrace();
			    }
			    catch(CancelledKeyException cke)
			    {
			    	LtebcLog.d("SOCKET", "Got exception in register , CancelledKeyException , msg : " +cke.getMessage());
			    	return;
			    }
			    catch(Exception e)
			    {
			    	LtebcLog.d("SOCKET", "Got exception in register , Error msg : " +e.getMessage());
			    	return;
			    }
			    finally
			    {
			    	selectorLock.unlock();
			    }
			}
			else
			{
				LtebcLog.d("SOCKET", "send the data");
				try {
					// A non-blocking write may send only part of the buffer; the rest goes back to
					// the head of the queue and is sent on the next writable event.
					s.write(writeData);
					if (writeData.hasRemaining()) {
						readdOutBuffer(identifier, writeData);
					}
				}
				catch (IOException ioe) {
			        LtebcLog.d("SOCKET", "Got exception in write");
			        LtebcLog.d("SOCEKT", "close the socket in case if exception");
			        // A failed write tears down the connection through the asynchronous close
			        // task; the buffer that was being written is not re-queued.
			        close(identifier);
			        ioe.printStackTrace();
			    }
				catch (Exception e) {
				        LtebcLog.d("SOCKET", "Got exception in write , Error msg : " +e.getMessage());
				    }
				    LtebcLog.d("SOCKET", "Data has be send "+writeData);
			}
		}
		else
		{
			LtebcLog.d("SOCKET", "handleWritable identifier is not available  ");
		}
	}

	/**
	 * Iterates the keys select reported, removing each so the next select does not hand it over
	 * again. One key can be both readable and writable in the same pass; the read is handled
	 * first.
	 */
	protected void handleSockets() {
		SelectionKey key = null;
		Iterator<SelectionKey> it = selector.selectedKeys().iterator();
		try {
			while(it.hasNext()) {
				key = (SelectionKey)it.next();
				it.remove();
				if (key.isValid() && key.isConnectable())
				{
                    SocketChannel s = (SocketChannel)key.channel();
                    boolean success = s.finishConnect();

                    if (!success) {
                        LtebcLog.d("SOCKET", "Error ! unregister the channel");
                      key.cancel();
                    }
				}
				else
				{
					LtebcLog.d("SOCKET", "handleSockets either key is not valie or key is not connectible  ");
				}
				{
					if(key.isReadable())
					{
						LtebcLog.d("SOCKET", "Socket is readable so read it from it");
						LtebcLog.d("SOCKET", "handleSockets calling handleReadable()");
						handleReadable(key);

					}
					else
					{
						LtebcLog.d("SOCKET", "handleSockets key is not readable ");
					}
				}
				if (key.isValid() && key.isWritable())
                  {
					handleWritable(key);
					LtebcLog.d("SOCKET", "Socket is writeable so write to it");
                  }
                else
                {
                	LtebcLog.d("SOCKET", "handleSockets either key is not valie or key is not writable  ");
                }
			}
		}catch(IOException io)
		{
			LtebcLog.d("SOCKET", "Exception while handling key : " + key);
			key.cancel();
			try {
				selector.close();
			}
			catch(IOException ioc)
			{
				LtebcLog.d("SOCKET", "Got exception in selector");
			}
		}catch(CancelledKeyException cke)
		{
			LtebcLog.d("SOCKET", "CancelledKeyException in handleSockets() : " +cke.getMessage());
		}
		catch(Exception e)
		{
			LtebcLog.d("SOCKET", "Exception in handleSockets() : " +e.getMessage());
		}
	}

	/**
	 * Schedules teardown on threadPool and returns at once. Teardown happens only if a callback is
	 * registered for the identifier: close_socket then disconnected on the callback, then the
	 * channel is closed and removed from both socket maps, and the parser is dropped. Queued
	 * outgoing buffers stay in buffer_by_identifier.
	 */
	public void close(String identifier)
	{

		class closeTask implements java.lang.Runnable {
			String _identifier;

			closeTask(String identfier)
			{
				this._identifier = identfier;
			}

			public void run()
			{
				LtebcLog.d("SOCKET", "Close the socket : " + _identifier);

				if (callbacks_by_identifier.containsKey(_identifier)) {
					LtebcLog.d("SOCKET", "Found socket by identifier");
					ISocketCallback cb = callbacks_by_identifier.get(_identifier);
					LtebcLog.d("SOCKET", "callback is not NULL");
					if (cb != null) {
						cb.close_socket();
						cb.disconnected();
						LtebcLog.d("SOCKET", "Closed the socket");

						LtebcLog.d("SOCEKT","Remove the call back");

						if(callbacks_by_identifier.containsKey(_identifier))
						{
							LtebcLog.d("SOCKET","remove the _identifier : " +_identifier);
							callbacks_by_identifier.remove(_identifier);
						}
						if (socket_by_identifier.containsKey(_identifier)) {

							SocketChannel s = socket_by_identifier.get(_identifier);
							try {
								LtebcLog.d("SOCKET", "Close the channel");
								s.register(selector, SelectionKey.OP_READ);
								s.close();
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
							catch(Exception e)
							{
								LtebcLog.d("SOCKET", "close() Exception is thrown :" +e.getMessage());
								e.printStackTrace();
								setDoSelectDone(false);
							}
							LtebcLog.d("SOCKET", "Remove the channel :" + _identifier);
							socket_by_identifier.remove(_identifier);
							if(identifier_by_socket.containsKey(s))
							{
								LtebcLog.d("SOCKET", "Remove the channel for identifier_by_socket :");
								identifier_by_socket.remove(s);
							}
						}
						LtebcLog.d("SOCKET", "Remove from the client sockets by identifier" );

						if(parser_by_identifier.containsKey(_identifier))
						{
							LtebcLog.d("SOCKET"," parser_by_identifier.remove :");
							parser_by_identifier.remove(_identifier);
						}
						LtebcLog.d("SOCKET", "clean up complete");
					}
				} else {
					LtebcLog.d("SOCKET", "close() identifier is not available");
				}
				// Wakes the selector so its next select runs without the closed channel's key.
				selector.wakeup();
			}
		}
		runTask(new closeTask(identifier));
	}

	/**
	 * Opens, connects and registers the channel on a threadPool thread, which busy-waits on
	 * finishConnect until the connection completes. If opening or connecting fails, the task only
	 * logs and returns, so the callback receives no call.
	 */
	public
	void connect(String host, int port, String identifier, ISocketCallback callback) throws IOException
	{
		class ConnectTask implements java.lang.Runnable {
			String _host="";
			int _port=0;
			String _identifier="";
			ISocketCallback _callback;

			ConnectTask(String host, int port, String identifier, ISocketCallback callback)
			{
				_host=host;
				_port=port;
				_identifier=identifier;
				_callback=callback;
			}

			public void run() {
				 SocketChannel s=null;
				LtebcLog.d("SOCKET", "Connect : " + _host +" : " +_port +":" +_identifier );
							ISocketCallback cb = _callback;
								LtebcLog.d("SOCKET", "Open a new socket : " + _host +" : " +_port +":" +_identifier);
                               try {
                        		   s = SocketChannel.open();
                        		   s.configureBlocking(false);
								   s.connect(new java.net.InetSocketAddress(_host, _port));
								   while (!s.finishConnect()) {
								   // Spin until the connection is established
								}
								}
								catch(IOException ioe)
								{
									ioe.printStackTrace();
									LtebcLog.d("SOCKET", "Socket Channel Connection is Failed :"+ioe.getMessage());
									return;
								}
								catch(Exception e)
								{
									LtebcLog.d("SOCKET", "Exception in connect() " +e.getMessage());
									return;
								}
								LtebcLog.d("SOCKET", "Connection is successful FINISHED");
						        selectorLock.lock();
						        selector.wakeup();
						        try
						        {
						        	// Interest in write as well as read at once; with an empty
						        	// queue the first writable event leads handleWritable to drop
						        	// write interest.
						        	s.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
						        }
						        catch(ClosedChannelException cce)
						        {
						        	cce.printStackTrace();
									LtebcLog.d("SOCKET", "Socket Channel Register is Failed :");
									try {
										s.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									return;
						        }
						        catch(Exception e)
						        {
									LtebcLog.d("SOCKET", "Exception in connect() , during register() " +e.getMessage());
						        }
						        finally
						        {
						        	selectorLock.unlock();
						        }
						        LtebcLog.d("SOCKET", "Connection is successful REGISTER");
						        LtebcLog.d("SOCKET", "Connection is successful");
								// The maps are filled only after registration, and reusing an
								// identifier replaces its earlier callback, channel and parser.
								identifier_by_socket.put (s, _identifier);
								callbacks_by_identifier.put(_identifier, cb);
								socket_by_identifier.put(_identifier,s);
								MessageParser parserObj = new MessageParser();
								parser_by_identifier.put(_identifier,parserObj);
								// connected runs on the pool thread once the maps are filled, so
								// write_message calls made from it find the channel.
								_callback.connected();

							selector.wakeup();

					}


			}
		runTask(new ConnectTask(host,port,identifier,callback));
    }

	/**
	 * The flag is written false when the selector loop or a close task catches an unexpected
	 * exception.
	 */
	public boolean isDoSelectDone() {
		return doSelectDone;
	}
	public void setDoSelectDone(boolean doSelectDone) {
		this.doSelectDone = doSelectDone;
	}

}
