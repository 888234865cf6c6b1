/*
 * Starts and stops a web application's background services around the servlet context lifecycle.
 * When the context starts, it reads Config flags and brings up a logger thread, a WebSocket
 * server, TCP socket, UDP, RPC and RMI listeners, outbound socket and UDP clients, cron and
 * file-watcher pools, a job queue and several timers; when the context is destroyed, or a periodic
 * Auth check fails, stopAllService tears them down. Most state is static and shared between the
 * init methods, the threads they start and the stop methods, with boolean run flags ending each
 * loop. One 10 ms timer drains MsgService and routes each message to the WebSocket, socket, UDP or
 * client senders, while servlet context attribute changes go to an optional Listener class named
 * in config.
 */
package org.dalrodex;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.dalrodex.core.Auth;
import org.dalrodex.core.AutoCron;
import org.dalrodex.core.Config;
import org.dalrodex.core.FileListener;
import org.dalrodex.core.Jkas;
import org.dalrodex.core.JkasQueue;
import org.dalrodex.core.Listener;
import org.dalrodex.core.Loger;
import org.dalrodex.core.MsgEntity;
import org.dalrodex.core.MsgService;
import org.dalrodex.core.QueueEntity;
import org.dalrodex.core.QueueService;
import org.dalrodex.core.RmiService;
import org.dalrodex.core.RpcService;
import org.dalrodex.core.SocketClient;
import org.dalrodex.core.SocketService;
import org.dalrodex.core.UdpClient;
import org.dalrodex.core.UdpService;
import org.dalrodex.plugin.cache.Default;
import org.java_websocket.WebSocketImpl;

@WebListener
public final class JkasListener implements ServletContextListener, ServletContextAttributeListener
{
	/**
	 * Period of AuthTask in milliseconds: 60 * 1000 = 60,000 ms, so one minute passes between
	 * checks.
	 */
	public static final long PERIOD_DAY = 60 * 1000L;
	public static final long NO_DELAY = 0;
	/**
	 * Every timer here is created as a daemon timer, so its thread does not keep the JVM alive;
	 * each is cancelled in stopAllService.
	 */
	private static Timer timer;
	private static Timer msgtimer;
	private static Timer udptimer;
	private static Timer sctimer;
	private static Timer cachetimer;
	private static Timer queuetimer;
	/**
	 * Fixed-rate pools for AutoCron and FileListener; the null checks in initCron and
	 * initFileListener keep a second init from adding another pool while one exists.
	 */
	private static ScheduledExecutorService service = null;
	private static ScheduledExecutorService fcservice = null;
	private static Config conf = Config.getInstance();
	private static Loger loger = null;
	private static LogerThread logerThread = null;
	private static boolean ws_enable = false;
	private static WsRouter wsServer;
	private static int wsport = 0;
	/**
	 * Holds the message being routed by sendmsg, which only MsgQueueTask calls; it is cleared
	 * after each dispatch.
	 */
	private static MsgEntity msg = null;
	private static ServletContext sctx = null;
	/**
	 * Optional plug-in built from listener_class; while it is null, the attribute callbacks do
	 * nothing.
	 */
	private static Listener listener = null;
	private static String listenerClass = null;
	private static boolean listener_enable = false;

	private static ServerSocket serverSocket = null;
	private static ServerSocket rpcSocket = null;
	/**
	 * The stop methods set each of these threads to null so that the next init builds a new one,
	 * since a Java Thread can be started only once.
	 */
	private static JkasRpcServer rpcThread = null;
	private static JkasRmiServer rmiThread = null;
	private static JkasSocketServer socketThread = null;
	private static JkasUdpServer udpThread = null;
	private static JkasSocketClient socketClientThread = null;
	private static JkasUdpClient udpClientThread = null;
	/**
	 * Run flag for the socket server and UDP server loops. Each client loop has its own, so a
	 * client stopped on a failed or dropped connection leaves the servers and the other client
	 * running.
	 */
	private static boolean socketisrun = true;
	private static boolean socketclientisrun = true;
	private static boolean udpclientisrun = true;
	private static boolean rpcisrun = true;
	private static boolean rmiisrun = true;
	private static int socket_port = 0;
	private static int udp_port = 0;
	private static int udp_interval = 0;
	private static int rpc_port = 0;
	private static int rmi_port = 0;
	/**
	 * Cleared by doQueue while one queue entry is being handled; a call that finds it false
	 * returns without popping.
	 */
	private static boolean queueok = true;
	
	/**
	 * Only its length (4096) is read: openUdpSocket allocates a fresh buffer of that size for
	 * every packet, so each handler thread keeps its own data.
	 */
	private byte udpbuf[] = new byte[4096];
	private static DatagramSocket udpSocket = null;
	private DatagramPacket udpPacket = null;
	private static JkasQueue queue = null;
	/**
	 * The selector and channel are opened by initSocketClient on the check timer's thread and then
	 * used by the JkasSocketClient thread; stopSocketClient closes both.
	 */
	private static Selector selector = null;
	private static SocketChannel channel = null;
	/**
	 * Set once the client connection completes and cleared when the client loop ends;
	 * SocketClientCheck reconnects only while it is false.
	 */
	private static boolean socketclientconnected = false;
	/**
	 * Carries the UDP client's destination host and port; the same packet is handed to UdpClient
	 * and to every OnMessage call.
	 */
	private static DatagramPacket clientPacket = null;
	private static DatagramSocket udpClient = null;
	/**
	 * Read once when the class loads, so a change to socket_client_enable takes effect only after
	 * the class is loaded again.
	 */
	private final static boolean socket_client_enable = "1".equals(Config.get("socket_client_enable")) ? true : false;
	/**
	 * Guards AuthTask so that a new run does not start while a check is still running.
	 */
	private static boolean isRunning = false;

	/**
	 * The logger and the Jkas context are set up before any server starts. AuthTask runs at no
	 * delay on its own timer thread, so its first check can run at the same time as the inits that
	 * follow it.
	 */
	public void contextInitialized(ServletContextEvent sce)
	{
		loger = Loger.getInstance(conf);
		sctx = sce.getServletContext();
		Jkas.setContext(sctx, conf, loger);
		timer = new Timer("Auth", true);
		initLoger();
		initWebsocketServer();
		initSocketServer();
		initUdpServer();
		initRpcServer();
		initRmiServer();
		timer.schedule(new AuthTask(), NO_DELAY, PERIOD_DAY);
		initCron();
		initQueue();
		initFileListener();
		initUdpClient();

		if(socket_client_enable)
		{
			sctimer = new Timer("SocketClientCheck", true);
			// Every 60 s, SocketClientCheck retries the outbound socket connection while it is not
			// connected; the delay of 0 makes the first attempt at once.
			sctimer.schedule(new SocketClientCheck(), 0, 60 * 1000);
		}

		boolean cache_enable = "1".equals(Config.get("cache_enable")) ? true : false;
		if(cache_enable && "default".equals(Config.get("cache_type")))
		{
			int cache_expired = 0;
			try
			{
				// cache_expired is in minutes; a value that does not parse, or 0, becomes 10,
				// giving a period of 60 * 1000 * 10 = 600,000 ms.
				cache_expired = Integer.valueOf(Config.get("cache_expired"));
			}
			catch(Exception e)
			{}
			if(cache_expired == 0) cache_expired = 10;
			cachetimer = new Timer("CacheCheck", true);
			cachetimer.schedule(new CacheCheckTask(), 0, 60 * 1000 * cache_expired);
		}

		listener_enable = "1".equals(Config.get("listener_enable")) ? true : false;
		if(listener_enable)
		{
			// A missing class name or a class that fails to load or instantiate leaves listener
			// null, and the exception is dropped, so attribute events are then ignored.
			listenerClass = Config.get("listener_class");
			try
			{
				Class<?> clz = Class.forName(listenerClass);
				listener = (Listener)clz.newInstance();	
			}
			catch(Exception e){}
		}
	}

	private void initLoger()
	{
		// Loger.work runs on this thread; stopLoger calls Loger.stop during shutdown.
		logerThread = new LogerThread();
		logerThread.start();
	}

	private void stopLoger()
	{
		try
		{
			Loger.stop();
		}
		catch(Exception e)
		{}
	}
	
	private void initFileListener()
	{
		boolean enable = "1".equals(Config.get("flistener_enable")) ? true : false;
		if(enable && fcservice == null)
		{
			// Runs FileListener every second after a one-second delay; initCron does the same for
			// AutoCron.
			fcservice = Executors.newScheduledThreadPool(10);
			fcservice.scheduleAtFixedRate((new FileListener(conf)), 1, 1, TimeUnit.SECONDS);
		}
	}
	
	private void initCron()
	{
		boolean enable = "1".equals(Config.get("cron_enable")) ? true : false;
		if(enable && service == null)
		{
			service = Executors.newScheduledThreadPool(10);
			service.scheduleAtFixedRate((new AutoCron(conf)), 1, 1, TimeUnit.SECONDS);
		}
	}

	private void initQueue()
	{
		boolean enable = "1".equals(Config.get("queue_enable")) ? true : false;

		if(enable)
		{
			// queue_interval is used directly as milliseconds; without a parsable value the queue
			// is polled every 30 ms.
			int interval = 30;
			try
			{
				interval = Integer.valueOf(Config.get("queue_interval"));
			}
			catch(Exception e)
			{}
			String queue_class = Config.get("queue_class");
			Class<?> clz = null;
			// With no queue_class the plain JkasQueue is used; a class that fails to load leaves
			// clz null and also falls back to JkasQueue.
			if(queue_class != null && !"".equals(queue_class))
			{
				try
				{
					clz = Class.forName(queue_class);
				}
				catch(Exception e)
				{
					System.out.println(e.toString());
				}
			}
			if(clz != null)
			{
				try
				{
					queue = (JkasQueue)clz.newInstance();
				}
				catch(Exception e)
				{
					System.out.println(e.toString());
				}
			}
			else
			{
				queue = new JkasQueue();
			}
			// A queue_class that loads but cannot be made into a JkasQueue leaves the queue off.
			if(queue != null)
			{
				queue.initConf(sctx);
				queuetimer = new Timer("QueueTask", true);
				queuetimer.schedule(new QueueTask(), 0, interval);
			}
		}
	}

	/**
	 * Handles at most one entry per call: it pops from QueueService and passes type, title and
	 * data to the configured JkasQueue, and an empty pop (null) does nothing.
	 */
	private void doQueue()
	{
		if(queueok && queue != null)
		{
			queueok = false;
			try
			{
			QueueEntity qe = QueueService.pop();
			if(qe != null) queue.doQueue(qe.type, qe.title, qe.data);
			qe = null;
			}
			finally
			{
			// Also when doQueue throws, so the next entries are still handled.
			queueok = true;
			}
		}
	}
	
    public void contextDestroyed(ServletContextEvent sce)
    {
       stopAllService();
	   System.out.println("All services stop");
    }

	/**
	 * Each attribute callback forwards the event to the configured Listener and swallows its
	 * exceptions, so an exception from the listener does not reach the container.
	 */
	public void attributeAdded(ServletContextAttributeEvent scae)
	{
		try
		{
			if(listener_enable && listener != null) listener.applicationAdd(scae);	
		}
		catch(Exception e){}
	}

    public void attributeRemoved(ServletContextAttributeEvent scae)
	{
		try
		{
			if(listener_enable && listener != null) listener.applicationRemove(scae);	
		}
		catch(Exception e){}
	}

    public void attributeReplaced(ServletContextAttributeEvent scae)
	{
		try
		{
			if(listener_enable && listener != null) listener.applicationUpdate(scae);	
		}
		catch(Exception e){}
	}


	private void initWebsocketServer()
	{
		// When ws_enable is on, the message timer starts even if ws_port is missing or 0; wsend
		// then sends through SocketService, because wsServer stays null.
		ws_enable = "1".equals(Config.get("ws_enable")) ? true : false;
		if(ws_enable)
		{
			if(msgtimer == null)
			{
				msgtimer = new Timer("MsgSend", true);
				msgtimer.schedule(new MsgQueueTask(), 0, 10);
			}
			try
			{
				wsport = Integer.valueOf(Config.get("ws_port"));
			}
			catch(Exception e)
			{
				wsport = 0;
			}
			if(wsport > 0)
			{
				try
				{
					WebSocketImpl.DEBUG = false;
					wsServer = new WsRouter(wsport);
					wsServer.setPackage(Config.get("ws_package"));
					wsServer.setContext(sctx);
					wsServer.start();
					System.out.println("Websocket Start");
				}
				catch(Exception e)
				{
					System.out.println(e.toString());
				}
			}
		}
	}
	
	/**
	 * Setting wsServer to null after stop makes wsend route any later type-0 messages through
	 * SocketService.
	 */
	private void stopWebsocketServer()
	{
		try
		{
			if(wsServer != null)
			{
				wsServer.stop();
				wsServer = null;
				System.out.println("Websocket Stop");
			}
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Pops at most one message per timer tick and dispatches on socktype: 0 WebSocket, 1 TCP
	 * socket users, 2 UDP users, 3 the outbound socket client, 4 the outbound UDP client. The to
	 * field is split on commas, so "a,b" sends the same content to a and to b. Any other socktype
	 * drops the popped message, and a null to throws at split and the message is lost.
	 */
	private final void sendmsg()
	{
		msg = MsgService.pop();
		if(msg != null)
		{
			try
			{
				String[] users = msg.to.split(",");
				switch(msg.socktype)
				{
					case 0:
						wsend(users, msg.content);
					break;

					case 1:
						send(users, msg.content);
					break;

					case 2:
						usend(users, msg.content);
					break;

					case 3:
						SocketClient.sendc(msg.content);
					break;

					case 4:
						UdpClient.usendc(msg.content);
					break;
				}
			}
			catch(Exception e){}
		}
		msg = null;
	}

	/**
	 * One try spans the loop, so an exception for one user skips the users after it; without a
	 * running WebSocket server, each user is sent to through SocketService instead.
	 */
	private void wsend(String[] users, byte[] msg)
	{
		try
		{
			for(String u : users)
			{
				if(ws_enable && wsServer != null)
				{
					wsServer.send(u, msg);
				}
				else
				{
					SocketService.send2user(u, msg);
				}
			}
		}
		catch(Exception e){}
	}

	/**
	 * As in wsend, an exception for one recipient ends the loop for the rest.
	 */
	private void send(String[] users, byte[] msg)
	{
		try
		{
			for(String to : users)
			{
				SocketService.send2user(to, msg);
			}
		}
		catch(Exception e){}
	}

	/**
	 * As in wsend, an exception for one recipient ends the loop for the rest.
	 */
	private void usend(String[] users, byte[] msg)
	{
		try
		{
			for(String to : users)
			{
				UdpService.usend2user(to, msg);
			}
		}
		catch(Exception e){}
	}	
	
	private void initRpcServer()
	{
		if("1".equals(Config.get("rpc_enable")))
		{
			try
			{
				rpc_port = Integer.valueOf(Config.get("rpc_port"));
			}
			catch(Exception e)
			{}
			if(rpc_port > 0)
			{
				rpcisrun = true;
				if(rpcThread == null) rpcThread = new JkasRpcServer();
				try
				{
					rpcThread.start();
				}
				catch(Exception e)
				{}
			}
		}
	}

	/**
	 * Runs on the JkasRpcServer thread: it accepts connections until rpcisrun is false and gives
	 * each one its own RpcService thread. The flag is checked only after accept returns, so it is
	 * stopRpcServer closing rpcSocket that makes a waiting accept throw and ends the loop through
	 * the catch.
	 */
	private void openRpc() throws IOException
	{
		if(rpcSocket == null)
		{
			// The server socket is kept static so that stopRpcServer can close it from another
			// thread.
			rpcSocket = new ServerSocket(rpc_port);
		}
		Socket socket = null;
		RpcService rpcService = null;
		try
		{
			System.out.println("rpcServer start");
			while(rpcisrun)
			{
				socket = rpcSocket.accept();
				rpcService = new RpcService();
				rpcService.initConf(socket, conf);
				(new Thread(rpcService)).start();
			}
			if(socket!=null)
			{
				try
				{
					socket.close();	
				}catch(Exception e){}
			}
		}
		catch(Exception e){
			try
			{
				rpcSocket.close();
			}
			catch(Exception se)
			{
				System.out.println(se.toString());
			}
		}
	}

	private void initRmiServer()
	{
		if("1".equals(Config.get("rmi_enable")))
		{
			try
			{
				rmi_port = Integer.valueOf(Config.get("rmi_port"));
			}
			catch(Exception e)
			{}
			if(rmi_port > 0)
			{
				rmiisrun = true;
				if(rmiThread == null) rmiThread = new JkasRmiServer();
				try
				{
					rmiThread.start();
				}
				catch(Exception e)
				{}
			}
		}
	}

	/**
	 * Starts a single RmiService thread on rmi_port and returns; that service is stopped through
	 * the static RmiService.stopService, not through rmiisrun.
	 */
	private void openRmi() throws IOException
	{
		RmiService rmiService = null;
		System.out.println("rmiServer start");
		try
		{
			if(rmiisrun)
			{
				rmiService = new RmiService();
				rmiService.initConf(conf, rmi_port);
				(new Thread(rmiService)).start();
			}
		}
		catch(Exception e){
			System.out.println(e.toString());
		}
	}
	
	private void stopRmiServer()
	{
		RmiService.stopService();
	}

	private void initSocketServer()
	{
		if("1".equals(Config.get("socket_enable")))
		{
			if(msgtimer == null)
			{
				msgtimer = new Timer("MsgSend", true);
				msgtimer.schedule(new MsgQueueTask(), 0, 10);
			}
			try
			{
				socket_port = Integer.valueOf(Config.get("socket_port"));
			}
			catch(Exception e)
			{}
			if(socket_port > 0)
			{
				socketisrun = true;
				if(socketThread == null) socketThread = new JkasSocketServer();
				try
				{
					socketThread.start();
				}
				catch(Exception e)
				{}
			}
		}
	}

	private void initUdpServer()
	{
		if("1".equals(Config.get("udp_enable")))
		{
			if(msgtimer == null)
			{
				msgtimer = new Timer("MsgSend", true);
				msgtimer.schedule(new MsgQueueTask(), 0, 10);
			}
			try
			{
				// udp_interval is given in minutes and stored in milliseconds, so 5 becomes 5 * 60
				// * 1000 = 300,000 ms; it sets the UdpClearTask period and is passed to each
				// UdpService.
				udp_interval = Integer.valueOf(Config.get("udp_interval")) * 60 * 1000;
			}
			catch(Exception e)
			{}
			if(udp_interval > 0)
			{
				udptimer = new Timer("UdpClear", true);
				udptimer.schedule(new UdpClearTask(), 0, udp_interval);
			}
			try
			{
				udp_port = Integer.valueOf(Config.get("udp_port"));
			}
			catch(Exception e)
			{}
			if(udp_port > 0)
			{
				socketisrun = true;
				if(udpThread == null) udpThread = new JkasUdpServer();
				try
				{
					udpThread.start();
				}
				catch(Exception e)
				{}
			}
		}
	}

	/**
	 * Runs on the JkasUdpServer thread: it receives datagrams until socketisrun is false and hands
	 * each one to a new handler thread. The handler is built from udp_class when udp_override is
	 * on and the class loads; otherwise it is a plain UdpService. Closing udpSocket in
	 * stopUdpServer makes the blocked receive throw, which ends the loop through the catch.
	 */
	private void openUdpSocket() throws IOException
	{
		try
		{
			System.out.println("UDP Server start");
			if(udpSocket == null)
			{
				udpSocket = new DatagramSocket(udp_port);
			}
			boolean udp_override = "1".equals(Config.get("udp_override")) ? true : false;
			String udp_class = Config.get("udp_class");
			boolean udp_class_ok = (udp_class != null && !"".equals(udp_class)) ? true : false;
			Class<?> clz = null;
			UdpService udpService = null;
			if(udp_override && udp_class_ok)
			{
				try
				{
					clz = Class.forName(udp_class);
				}
				catch(Exception e)
				{
					System.out.println(e.toString());
				}
			}
			while(socketisrun)
			{
				// A new buffer per packet, because the previous packet is still in use by its
				// handler thread; datagrams longer than 4096 bytes are cut to that size by
				// receive.
				udpPacket = new DatagramPacket(new byte[udpbuf.length], udpbuf.length);
				udpSocket.receive(udpPacket);
				if(clz != null)
				{
					// The class is instantiated per packet; a failing newInstance or a class that
					// is not a UdpService throws and ends the loop, and the finally then closes
					// the socket.
					udpService = (UdpService)clz.newInstance();
				}
				else
				{
					udpService = new UdpService();
				}
				udpService.initConf(udpSocket, udpPacket, conf, udp_override, udp_interval);
				(new Thread(udpService)).start();
			}
		}
		catch(Exception e){
			System.out.println(e.toString());
		}
		finally
		{
			// Releases the port whether the loop ends by the flag or by an exception.
			if(udpSocket != null) udpSocket.close();
		}
	}

	/**
	 * Same pattern as openUdpSocket for TCP: each accepted connection gets, on its own thread, an
	 * instance of socket_class when socket_override is set and that class loads, or a new
	 * SocketService otherwise. A failing instantiation or cast ends the accept loop through the
	 * catch, which closes serverSocket.
	 */
	private void openSocket() throws IOException
	{
		if(serverSocket == null)
		{
			serverSocket = new ServerSocket(socket_port);
		}
		Socket socket = null;
		boolean socket_override = "1".equals(Config.get("socket_override")) ? true : false;
		String socket_class = Config.get("socket_class");
		boolean socket_class_ok = (socket_class != null && !"".equals(socket_class)) ? true : false;
		Class<?> clz = null;
		SocketService socketService = null;
		if(socket_override && socket_class_ok)
		{
			try
			{
				clz = Class.forName(socket_class);
			}
			catch(Exception e)
			{
				System.out.println(e.toString());
			}
		}
		try
		{
			System.out.println("socketServer start");
			while(socketisrun)
			{
				socket = serverSocket.accept();
				if(clz != null)
				{
					socketService = (SocketService)clz.newInstance();
				}
				else
				{
					socketService = new SocketService();
				}
				socketService.initConf(socket, conf, socket_override);
				(new Thread(socketService)).start();
			}
			if(socket!=null)
			{
				try
				{
					socket.close();	
				}catch(Exception e){}
			}
		}
		catch(Exception e) {
			try
			{
				serverSocket.close();
			}
			catch(Exception se)
			{
				System.out.println(se.toString());
			}
		}
	}	

	/**
	 * Called from SocketClientCheck on its timer thread. It resets socketclientisrun first,
	 * because stopSocketClient clears it after each failed or closed connection and a new loop
	 * would otherwise exit at once. The connect is non-blocking: it only starts here, and
	 * doSocketClient completes it when the selector reports OP_CONNECT.
	 */
	private void initSocketClient(boolean enable)
	{		
		socketclientisrun = true;

		if(enable)
		{
			if(msgtimer == null)
			{
				msgtimer = new Timer("MsgSend", true);
				msgtimer.schedule(new MsgQueueTask(), 0, 10);
			}
			System.out.println("Socket Client Start");
			String host = Config.get("socket_client_host");
			int port = 0;
			try
			{
				port = Integer.valueOf(Config.get("socket_client_port"));
			}
			catch(Exception e)
			{}
			if(port > 0)
			{
				try
				{
					channel = SocketChannel.open();
					channel.configureBlocking(false);
					selector = Selector.open();
					channel.connect(new InetSocketAddress(host,port));
					channel.register(selector, SelectionKey.OP_CONNECT);
					if(socketClientThread == null) socketClientThread = new JkasSocketClient();
					socketClientThread.start();
				}
				catch(Exception e)
				{
					// On any setup failure, stopSocketClient closes whatever was opened; the next
					// check a minute later tries again.
					System.out.println(e.toString());
					stopSocketClient();
				}
			}
		}
	}

	/**
	 * Runs on the JkasSocketClient thread, with a handler built from socket_client_class when
	 * socket_client_override is on and the class loads, else a plain SocketClient. The select loop
	 * finishes the connect, switches interest to reads and calls OnConnection, then passes each
	 * read to OnMessage. A read of nothing or end of stream, or any key that is neither
	 * connectable nor readable, ends the loop; OnClose runs in the finally, then stopSocketClient
	 * and the cleared flag let SocketClientCheck reconnect.
	 */
	private void doSocketClient()
	{
		Iterator<SelectionKey> ite = null;
		SelectionKey key = null;
		SocketChannel client = null;
		boolean connected = false;
		ByteBuffer buffer = null;
		byte[] data = null;
		int size = 0;
		boolean socket_client_override = "1".equals(Config.get("socket_client_override")) ? true : false;
		String socket_client_class = Config.get("socket_client_class");
		SocketClient socketClient = null;
		Class<?> clz = null;
		if(socket_client_override && socket_client_class != null && !"".equals(socket_client_class))
		{
			try
			{
				clz = Class.forName(socket_client_class);
			}
			catch(Exception e)
			{
				System.out.println(e.toString());
			}
		}

		if(clz != null)
		{
			try
			{
				socketClient = (SocketClient)clz.newInstance();
			}
			catch(Exception e){}
		}
		else
		{
			socketClient = new SocketClient();
		}
		try
		{
			while(socketclientisrun)
			{
				selector.select();
				ite = selector.selectedKeys().iterator();
				while(ite.hasNext() && socketclientisrun)
				{
					key = ite.next();
					// The key must be taken out of the selected set, because the selector does not
					// clear that set and would report the key again on the next select.
					ite.remove();
					client = (SocketChannel)key.channel();
					if(key.isConnectable())
					{
						if(client.isConnectionPending()) client.finishConnect();
						client.configureBlocking(false);
						// Registering the channel again replaces the OP_CONNECT interest, so from
						// now on only read readiness is watched.
						client.register(selector, SelectionKey.OP_READ);
						connected = true;
						socketclientconnected = true;
						socketClient.initConf(client, socket_client_override);
						socketClient.OnConnection(client);
						continue;
					}
					if(client.isConnected() && key.isReadable())
					{
						buffer = ByteBuffer.allocate(4096);
						// At most 4096 bytes are read per call, so a longer message reaches
						// OnMessage over several reads; a read at end of stream returns -1 without
						// moving the position, so a size of 0 then means the peer closed.
						client.read(buffer);
						size = buffer.position();
						if(size > 0)
						{
							data = new byte[size];
							buffer.flip();
							// Copies only the size bytes read, from the start of the backing
							// array, so OnMessage gets an array of exact length.
							System.arraycopy(buffer.array(), 0, data, 0, size);
							socketClient.OnMessage(client, data);
						}
						else
						{
							connected = false;
							break;
						}
					}
					else
					{
						connected = false;
						break;
					}
				}
				if(!connected)break;
			}
		}
		catch(Exception e)
		{
			socketClient.OnError(client, e.toString());
		}
		finally
		{
			socketClient.OnClose(client);
			try
			{
				if(client != null) client.close();
			}
			catch(Exception e){}
			ite = null;
			key = null;
		}
		stopSocketClient();
		socketclientconnected = false;
	}

	/**
	 * Opens a DatagramSocket on any free local port, keeps host and port in clientPacket and sends
	 * the bytes of "connect request" to the server before starting the receive thread. An unknown
	 * host or a send failure goes to the catch, where stopUdpClient cleans up.
	 */
	private void initUdpClient()
	{
		// Reset on every init so that a restart after stopUdpClient can run its receive loop
		// again.
		udpclientisrun = true;
		boolean enable = "1".equals(Config.get("udp_client_enable")) ? true : false;

		if(enable)
		{
			if(msgtimer == null)
			{
				msgtimer = new Timer("MsgSend", true);
				msgtimer.schedule(new MsgQueueTask(), 0, 10);
			}
			String host = Config.get("udp_client_host");
			int port = 0;
			try
			{
				port = Integer.valueOf(Config.get("udp_client_port"));
			}
			catch(Exception e)
			{}
			if(port > 0)
			{
				try
				{
					udpClient = new DatagramSocket();
					clientPacket = new DatagramPacket(new byte[0],0,InetAddress.getByName(host),port);
					clientPacket.setData("connect request".getBytes());
					udpClient.send(clientPacket);
					if(udpClientThread == null) udpClientThread = new JkasUdpClient();
					udpClientThread.start();
					System.out.println("Udp Client start");
				}
				catch(Exception e)
				{
					stopUdpClient();
					System.out.println(e.toString());
				}
			}
		}
	}

	/**
	 * Runs on the JkasUdpClient thread and builds its handler the same way doSocketClient does.
	 * Each received datagram is copied to an array of its exact length, because inBuff is reused
	 * by the next receive, and is passed to OnMessage with clientPacket. stopUdpClient closes
	 * udpClient, which makes the blocked receive throw and ends the loop through the catch and
	 * OnError.
	 */
	private void openUdpClient()
	{
		byte[] inBuff = new byte[4096];
		boolean udp_client_override = "1".equals(Config.get("udp_client_override")) ? true : false;
		String udp_client_class = Config.get("udp_client_class");
		UdpClient udpc = null;
		Class<?> clz = null;
		if(udp_client_override && udp_client_class != null && !"".equals(udp_client_class))
		{
			try
			{
				clz = Class.forName(udp_client_class);
			}
			catch(Exception e)
			{
				System.out.println(e.toString());
			}
		}
		if(clz != null)
		{
			try
			{
				udpc = (UdpClient)clz.newInstance();
			}
			catch(Exception e){}
		}
		else
		{
			udpc = new UdpClient();
		}
		try
		{
			udpc.initConf(udpClient, clientPacket, udp_client_override);
			DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
			if(udpClient == null) return;
			byte[] buffer = null;
			int size = 0;
			while(udpclientisrun)
			{
				udpClient.receive(inPacket);
				size = inPacket.getLength();
				buffer = new byte[size];
				System.arraycopy(inPacket.getData(), 0, buffer, 0, size);
				udpc.OnMessage(clientPacket, buffer);
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			udpc.OnError(clientPacket, e.toString());
		}
	}

	/**
	 * Interrupting does not end a blocked DatagramSocket receive; closing the socket first is what
	 * stops the loop.
	 */
	private void stopUdpClient()
	{
		udpclientisrun = false;
		try
		{
			if(udpClient != null) udpClient.close();
		}
		catch(Exception e){}
		clientPacket = null;
		if(udpClientThread != null)
		{
			try
			{
				udpClientThread.interrupt();
			}
			catch(Exception e){}
		}
		udpClientThread = null;
		System.out.println("Udp client stop");
	}
	
	/**
	 * Closing the selector wakes a thread blocked in select, and with socketclientisrun cleared,
	 * the client loop ends.
	 */
	private void stopSocketClient()
	{
		socketclientisrun = false;
		if(channel != null)
		{
			try
			{
				channel.close();
			}
			catch(Exception e){}
		}
		if(selector != null)
		{
			try
			{
				selector.close();
			}
			catch(Exception e){}
		}
		if(socketClientThread != null)
		{
			try
			{
				socketClientThread.interrupt();
			}
			catch(Exception e){}
		}
		socketClientThread = null;
		System.out.println("Socket client stop");
	}

	/**
	 * Clearing socketisrun also ends the UDP server loop, which shares the flag. Closing
	 * serverSocket is what unblocks accept; the interrupt alone would not.
	 */
	private void stopSocketServer()
	{
		socketisrun = false;
		try
		{
			SocketService.closeSockets();
		}
		catch(Exception e){}
		try
		{
			if(serverSocket!=null) serverSocket.close();
		}
		catch(Exception e)
		{}
		serverSocket = null;
		if(socketThread != null)
		{
			try
			{
				socketThread.interrupt();
			}
			catch(Exception e){}
		}
		socketThread = null;
		System.out.println("socketServer stop");
	}

	private void stopUdpServer()
	{
		// udptimer is null when no positive udp_interval was set; cancel then throws
		// NullPointerException, which is caught so the remaining steps still run.
		try
		{
			udptimer.cancel();
		}
		catch(Exception e){}
		socketisrun = false;
		if(udpSocket != null)
		{
			try
			{
				udpSocket.close();
			}
			catch(Exception e){}
		}
		udpSocket = null;
		if(udpThread != null)
		{
			try
			{
				udpThread.interrupt();
			}
			catch(Exception e){}
		}
		udpThread = null;
		udpPacket = null;
		udpbuf = null;
		System.out.println("UDP Server stop");	
	}

	private void stopRpcServer()
	{
		rpcisrun = false;
		try
		{
			if(rpcSocket != null) rpcSocket.close();
		}
		catch(Exception e){}
		rpcSocket = null;
		if(rpcThread != null)
		{
			try
			{
				rpcThread.interrupt();
			}
			catch(Exception e){}
		}
		rpcThread = null;
		System.out.println("rpcServer stop");
	}

	/**
	 * Called from contextDestroyed and from AuthTask when authorization fails. Timers and pools
	 * are stopped first so that no further scheduled runs start, then MsgService and QueueService
	 * are dropped and each server and client is closed, with the logger last. A timer that was
	 * never created is null, so its cancel throws NullPointerException, which each try swallows so
	 * the later steps still run.
	 */
	private final void stopAllService()
	{
		socketisrun = false;
		try
		{
			timer.cancel();
		}
		catch(Exception e){}
		try
		{
			cachetimer.cancel();
		}
		catch(Exception e){}
		try
		{
			if(service != null) service.shutdown();
		}
		catch(Exception e){}
		try
		{
			if(fcservice != null) fcservice.shutdown();
		}
		catch(Exception e){}
		try
		{
			msgtimer.cancel();
		}
		catch(Exception e){}
		try
		{
			queuetimer.cancel();
		}
		catch(Exception e){}
		try
		{
			sctimer.cancel();
		}
		catch(Exception e){}
		MsgService.drop();
		QueueService.drop();
		stopWebsocketServer();
		stopSocketServer();
		stopRpcServer();
		stopRmiServer();
		stopUdpServer();
		stopSocketClient();
		stopUdpClient();
		stopLoger();
	}

	/**
	 * Re-checks authorization every PERIOD_DAY. Calling stopAllService from here cancels this
	 * task's own timer, which Timer allows: the current run finishes and is the last.
	 */
	private final class AuthTask extends TimerTask
	{
		public void run()
		{
			if(!isRunning)
			{
				isRunning = true;
				Auth.setAuth();
				if(!Auth.getAuth())
				{
					stopAllService();
				}
				isRunning = false;
			}
		}
	}

	/**
	 * Runs every cache_expired minutes, only when the cache type is default, and calls
	 * Default.clearInterval.
	 */
	private final class CacheCheckTask extends TimerTask
	{
		public void run()
		{
			try
			{
				Default.clearInterval();
			}
			catch(Exception e)
			{}
		}
	}
	
	/**
	 * Each thread class below wraps one blocking method and swallows its exceptions, so a failure
	 * ends that thread without a trace.
	 */
	private final class JkasRmiServer extends Thread
	{
		public void run(){
			try
			{
				openRmi();
			}
			catch(Exception e)
			{}
		}
	}
	
	private final class JkasRpcServer extends Thread
	{
		public void run(){
			try
			{
				openRpc();
			}
			catch(Exception e)
			{}
		}
	}

	private final class JkasSocketServer extends Thread
	{
		public void run(){
			try
			{
				openSocket();
			}
			catch(Exception e)
			{}
		}
	}

	private final class JkasUdpServer extends Thread
	{
		public void run(){
			try
			{
				openUdpSocket();
			}
			catch(Exception e){}
		}
	}

	private final class JkasSocketClient extends Thread
	{
		public void run(){
			try
			{
				doSocketClient();
			}
			catch(Exception e){}
		}
	}

	private final class JkasUdpClient extends Thread
	{
		public void run(){
			try
			{
				openUdpClient();
			}
			catch(Exception e){}
		}
	}

	private final class LogerThread extends Thread
	{
		public void run(){
			try
			{
				Loger.work();
			}
			catch(Exception e){}
		}
	}

	/**
	 * Scheduled every 10 ms on the shared msgtimer; each run routes at most one message.
	 */
	private final class MsgQueueTask extends TimerTask
	{
		public void run()
		{
			try
			{
				sendmsg();
			}
			catch(Exception e)
			{}
		}
	}

	/**
	 * Scheduled every queue_interval ms; doQueue handles at most one entry per run, so at most one
	 * entry is processed per period.
	 */
	private final class QueueTask extends TimerTask
	{
		public void run()
		{
			try
			{
				doQueue();
			}
			catch(Exception e)
			{}
		}
	}

	/**
	 * Tries to connect only when no connection is up; initSocketClient also starts the message
	 * timer if none exists yet.
	 */
	private final class SocketClientCheck extends TimerTask
	{
		public void run()
		{
			if(!socketclientconnected)
			{
				initSocketClient(socket_client_enable);
			}
		}
	}

	/**
	 * Runs every udp_interval ms and is scheduled only when that value is above 0.
	 */
	private final class UdpClearTask extends TimerTask
	{
		public void run()
		{
			try
			{
				UdpService.clearInterval();
			}
			catch(Exception e)
			{}
		}
	}

	/**
	 * Copying this listener is refused: any clone call throws.
	 */
	public final Object clone() throws CloneNotSupportedException
	{
        throw new CloneNotSupportedException();   
    }
}
