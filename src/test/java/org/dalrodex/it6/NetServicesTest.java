/*
 * Starts one web app with websocket, TCP and UDP services, plus RMI, RPC, and a socket client and
 * UDP client aimed at peers this test opens, all on loopback. start accepts the app's socket
 * client connection and receives the UDP client's first datagram to learn its address. It also
 * logs UDP user u1 in, so later tests can push to every kind of endpoint. Only the expiry test
 * carries an order, so it runs after the others while it waits for the clear task. Each push to
 * the shared peer sockets is read back in the same test, so later reads start empty.
 */
package org.dalrodex.it6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.rmi.Naming;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.dalrodex.WebApp;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Websocket, TCP and UDP services, server push, socket and UDP clients, RMI and RPC of one web app
 * (and a second one for socket_override). Everything binds and talks to 127.0.0.1.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetServicesTest {
	static final InetAddress LO = InetAddress.getLoopbackAddress();
	static WebApp app;
	static long started;
	/**
	 * Ports are picked before start and passed in the config, where the app's services bind them.
	 */
	static int ws, tcp, udp, rpc, rmi;
	/**
	 * The app's socket client connects to peerServer; peer is the accepted end, used by the push
	 * and peer tests.
	 */
	static ServerSocket peerServer;
	static Socket peer;
	/**
	 * udpPeer receives from the app's UDP client; udpUser is a UDP service user logged in as u1.
	 */
	static DatagramSocket udpPeer, udpUser;
	/**
	 * The source address of the app's UDP client, which is the only way to send it data.
	 */
	static SocketAddress udpClientAddr;

	@BeforeAll
	static void start() throws Exception {
		ws = WebApp.freePort();
		tcp = WebApp.freePort();
		udp = WebApp.freePort();
		rpc = WebApp.freePort();
		rmi = WebApp.freePort();
		peerServer = new ServerSocket(0, 5, LO);
		// Ten-second timeouts bound the waits in start for the app's two clients.
		peerServer.setSoTimeout(10000);
		udpPeer = new DatagramSocket(0, LO);
		udpPeer.setSoTimeout(10000);
		String p = "org.dalrodex.it6";
		// udp_interval=1 sets the one-minute login clear period that the last test waits on.
		// data/rmitab names Calc, the binding that rmiCall looks up.
		app = WebApp.start("app_package=" + p + "\nws_enable=1\nws_port=" + ws + "\nws_package=" + p + ".ws"
				+ "\nsocket_enable=1\nsocket_port=" + tcp + "\nsocket_package=" + p + ".tcp"
				+ "\nudp_enable=1\nudp_port=" + udp + "\nudp_package=" + p + ".udp\nudp_interval=1"
				+ "\nsocket_client_enable=1\nsocket_client_host=127.0.0.1\nsocket_client_port=" + peerServer.getLocalPort()
				+ "\nsocket_client_package=" + p + ".sc\nudp_client_enable=1\nudp_client_host=127.0.0.1\nudp_client_port="
				+ udpPeer.getLocalPort() + "\nudp_client_package=" + p + ".uc\nrmi_enable=1\nrmi_port=" + rmi
				+ "\nrmi_host=127.0.0.1\nrmi_package=" + p + "\nrpc_enable=1\nrpc_port=" + rpc,
				WebApp.files("data/rmitab", "Calc\n"));
		// Reference time for the expiry wait in the last test.
		started = System.currentTimeMillis();
		// The app's socket client connects on its own once started. The accept fails after ten
		// seconds if it never does.
		peer = peerServer.accept();
		peer.setSoTimeout(5000);
		DatagramPacket hello = new DatagramPacket(new byte[100], 100);
		udpPeer.receive(hello);
		// The UDP client opens with this text, and its source address is kept for replying.
		assertEquals("connect request", new String(hello.getData(), 0, hello.getLength()));
		udpClientAddr = hello.getSocketAddress();
		// The UDP user logs in once and sends nothing after, so its login expires (last test).
		udpUser = new DatagramSocket(0, LO);
		udpUser.setSoTimeout(5000);
		assertEquals("{\"code\":200,\"msg\":\"login\"}", udp(udpUser, udp, "{\"cmd\":\"login\",\"uid\":\"u1\"}"));
	}

	@AfterAll
	static void stop() throws Exception {
		app.close();
		peer.close();
		peerServer.close();
		udpPeer.close();
		udpUser.close();
	}

	/**
	 * Sends one datagram to the port and waits for one reply, within the socket's timeout.
	 */
	static String udp(DatagramSocket s, int port, String msg) throws Exception {
		byte[] b = msg.getBytes(StandardCharsets.UTF_8);
		s.send(new DatagramPacket(b, b.length, LO, port));
		return receive(s);
	}

	static String receive(DatagramSocket s) throws Exception {
		// Replies longer than 4096 bytes would be cut to that length.
		DatagramPacket in = new DatagramPacket(new byte[4096], 4096);
		s.receive(in);
		return new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
	}

	static String read(Socket s) throws Exception {
		byte[] buf = new byte[4096];
		// One read call is taken as the whole reply. At end of stream n is -1 and the result is an
		// empty string.
		int n = s.getInputStream().read(buf);
		return new String(buf, 0, Math.max(n, 0), StandardCharsets.UTF_8);
	}

	static String tcp(Socket s, String msg) throws Exception {
		s.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
		return read(s);
	}

	static Socket tcp(int port) throws Exception {
		Socket s = new Socket(LO, port);
		s.setSoTimeout(5000);
		return s;
	}

	/**
	 * Message for the demo app's hello action. Each service answers with its own prefix and the
	 * name.
	 */
	static String hello(String name) {
		return "{\"app\":\"demo\",\"act\":\"hello\",\"data\":{\"name\":\"" + name + "\"}}";
	}

	/** A websocket client whose text and binary messages land in a queue. */
	static final class Ws extends WebSocketClient {
		/**
		 * Filled on the client's own thread; the tests take from it with a timeout.
		 */
		final BlockingQueue<String> got = new LinkedBlockingQueue<String>();

		Ws(int port) throws Exception {
			super(new URI("ws://127.0.0.1:" + port + "/"));
			// Fails the test if the handshake does not complete.
			assertTrue(connectBlocking());
		}

		String ask(String msg) throws Exception {
			send(msg);
			return next();
		}

		String next() throws Exception {
			// Returns null after five seconds without a message, which then fails the comparing
			// assertion.
			return got.poll(5, TimeUnit.SECONDS);
		}

		public void onOpen(ServerHandshake h) {
		}

		public void onMessage(String m) {
			got.add(m);
		}

		public void onMessage(ByteBuffer b) {
			// Binary frames are decoded as UTF-8 so both kinds compare as text.
			got.add(StandardCharsets.UTF_8.decode(b).toString());
		}

		public void onClose(int code, String reason, boolean remote) {
		}

		public void onError(Exception e) {
		}
	}

	static String get(String path) throws Exception {
		return app.get(path).body();
	}

	static String q(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	void websocketServer() throws Exception {
		Ws c = new Ws(ws);
		try {
			// The server greets each new connection before any request.
			assertEquals("{\"code\":200,\"msg\":\"connected\"}", c.next());
			assertEquals("ws hello ann", c.ask(hello("ann")));
			// An unknown app names the class looked up in ws_package. An unknown action, a dotted
			// app name, bad JSON and a plain ping each get their own reply.
			assertEquals("{\"code\":404,\"msg\":\"org.dalrodex.it6.ws.Nope Application not found!\"}",
					c.ask("{\"app\":\"nope\"}"));
			assertEquals("{\"code\":404,\"msg\":\"zzz Action not found!\"}", c.ask("{\"app\":\"demo\",\"act\":\"zzz\"}"));
			assertEquals("{\"code\":404,\"msg\":\"Bad Request\"}", c.ask("{\"app\":\"de.mo\"}"));
			assertEquals("{\"code\":500,\"msg\":\"invalid json data\"}", c.ask("{x}"));
			assertEquals("{\"code\":200,\"msg\":\"success\"}", c.ask("ping"));
		} finally {
			c.closeBlocking();
		}
	}

	@Test
	void tcpServiceRawAndWebsocket() throws Exception {
		try (Socket s = tcp(tcp)) {
			assertEquals("tcp hello bob", tcp(s, hello("bob")));
			assertEquals("{\"code\":200,\"msg\":\"success\"}", tcp(s, "ping"));
			// An app class outside JkasSocket is refused with its class name.
			assertEquals("{\"code\":404,\"msg\":\"org.dalrodex.it6.tcp.Custom need extends from JkasSocket\"}",
					tcp(s, "{\"app\":\"custom\"}"));
			// close makes the server answer and then close, so the next read sees end of stream.
			assertEquals("{\"code\":200,\"msg\":\"closed\"}", tcp(s, "{\"cmd\":\"close\"}"));
			assertEquals(-1, s.getInputStream().read());
		}
		// The same TCP port also accepts a websocket handshake and answers through the tcp
		// package.
		Ws c = new Ws(tcp);
		try {
			assertEquals("tcp hello cy", c.ask(hello("cy")));
		} finally {
			c.closeBlocking();
		}
	}

	@Test
	void socketOverrideUsesSocketClass() throws Exception {
		int port = WebApp.freePort();
		try (WebApp other = WebApp.start("socket_enable=1\nsocket_port=" + port
				+ "\nsocket_override=1\nsocket_class=org.dalrodex.it6.tcp.Custom\nsocket_package=org.dalrodex.it6.tcp")) {
			Socket s = null;
			// Retries for up to five seconds, 100 ms apart, while the second app's socket server
			// comes up.
			for (int i = 0; s == null && i < 50; i++) {
				try {
					s = tcp(port);
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			try {
				// Custom echoes with a prefix, which only happens if socket_class took over.
				assertEquals("custom " + hello("x"), tcp(s, hello("x")));
			} finally {
				s.close();
			}
		}
	}

	@Test
	void failedSocketClientLeavesServersRunning() throws Exception {
		// The third free port has no listener, so the socket client's connection is refused.
		int port = WebApp.freePort(), uport = WebApp.freePort();
		try (WebApp other = WebApp.start("socket_enable=1\nsocket_port=" + port + "\nsocket_package=org.dalrodex.it6.tcp"
				+ "\nudp_enable=1\nudp_port=" + uport + "\nudp_package=org.dalrodex.it6.udp\nsocket_client_enable=1"
				+ "\nsocket_client_host=127.0.0.1\nsocket_client_port=" + WebApp.freePort());
				DatagramSocket u = new DatagramSocket(0, LO)) {
			u.setSoTimeout(5000);
			Thread.sleep(1000); // the client's connection is refused meanwhile
			// Two rounds show that both servers still answer after the refusal.
			for (int i = 0; i < 2; i++) {
				try (Socket s = tcp(port)) {
					assertEquals("tcp hello x" + i, tcp(s, hello("x" + i)));
				}
				assertEquals("udp hello y" + i, udp(u, uport, hello("y" + i)));
			}
		}
	}

	@Test
	void udpService() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0, LO)) {
			s.setSoTimeout(5000);
			assertEquals("udp hello dan", udp(s, udp, hello("dan")));
			assertEquals("{\"code\":404,\"msg\":\"hello2 Action not found!\"}",
					udp(s, udp, "{\"app\":\"demo\",\"act\":\"hello2\"}"));
			// init answers with empty data rather than a not-found error.
			assertEquals("{\"code\":200,\"data\":\"\"}", udp(s, udp, "{\"app\":\"demo\",\"act\":\"init\"}"));
			// Two datagrams in a row: each handler thread must keep its own bytes.
			try (DatagramSocket t = new DatagramSocket(0, LO)) {
				t.setSoTimeout(5000);
				for (int i = 0; i < 10; i++) {
					// Over ten rounds the longer message goes first from s, then the shorter from
					// t. Each reply must match its own name, with no bytes left over from the
					// other.
					byte[] x = hello("long name " + i).getBytes(), y = hello("n" + i).getBytes();
					s.send(new DatagramPacket(x, x.length, LO, udp));
					t.send(new DatagramPacket(y, y.length, LO, udp));
					assertEquals("udp hello long name " + i, receive(s));
					assertEquals("udp hello n" + i, receive(t));
				}
			}
		}
	}

	@Test
	void pushToEveryService() throws Exception {
		Ws c = new Ws(ws);
		try (Socket s = tcp(tcp); Socket old = tcp(tcp)) {
			// Drops the connected greeting.
			c.next();
			assertEquals("{\"code\":200,\"msg\":\"login\"}", c.ask("{\"cmd\":\"login\",\"uid\":\"w1\"}"));
			// t1 logs in on old, then on s; old closing leaves t1 on s.
			assertEquals("{\"code\":200,\"msg\":\"login\"}", tcp(old, "{\"cmd\":\"login\",\"uid\":\"t1\"}"));
			assertEquals("{\"code\":200,\"msg\":\"login\"}", tcp(s, "{\"cmd\":\"login\",\"uid\":\"t1\"}"));
			assertEquals("{\"code\":200,\"msg\":\"closed\"}", tcp(old, "{\"cmd\":\"close\"}"));
			assertEquals(-1, old.getInputStream().read());
			// Five successes match the five deliveries read below: tcp, websocket, UDP user,
			// socket client peer and UDP client peer.
			assertEquals("truetruetruetruetrue", get("/push/all.do?t=t1&u=u1&w=w1"));
			assertEquals("to tcp", read(s));
			assertEquals("to ws", c.next());
			assertEquals("to udp", receive(udpUser));
			assertEquals("to peer", read(peer));
			assertEquals("to udp peer", receive(udpPeer));
		} finally {
			c.closeBlocking();
		}
	}

	@Test
	void handlersKeepTheirOwnMessage() throws Exception {
		// Only the first of six handlers reports true.
		assertEquals("true false false false false false", get("/push/handlers.do"));
	}

	@Test
	void socketClientPeerReachesApp() throws Exception {
		// The peer writes to the app's socket client, which dispatches into the sc package and
		// answers on the same connection.
		assertEquals("sc hello eve", tcp(peer, hello("eve")));
		assertEquals("{\"code\":404,\"msg\":\"org.dalrodex.it6.sc.Nope Application not found!\"}",
				tcp(peer, "{\"app\":\"nope\"}"));
	}

	@Test
	void udpClientPeerReachesApp() throws Exception {
		byte[] b = hello("fay").getBytes(StandardCharsets.UTF_8);
		// Sent to the UDP client's address; the answer comes from its uc package.
		udpPeer.send(new DatagramPacket(b, b.length, udpClientAddr));
		assertEquals("uc hello fay", receive(udpPeer));
	}

	@Test
	void rmiCall() throws Exception {
		Calc calc = null;
		// Retries for up to ten seconds, 100 ms apart, until the registry has Calc bound.
		for (int i = 0; calc == null && i < 100; i++) {
			try {
				calc = (Calc) Naming.lookup("rmi://127.0.0.1:" + rmi + "/Calc");
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		assertEquals(5, calc.add(2, 3));
	}

	/**
	 * The request is the class name, the method name and the argument array as serialized objects;
	 * the reply is one serialized object. Refusals and errors come back as strings.
	 */
	static Object rpc(String cls, String method, Object... args) throws Exception {
		try (Socket s = tcp(rpc)) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(cls);
			out.writeObject(method);
			out.writeObject(args);
			out.flush();
			return new ObjectInputStream(s.getInputStream()).readObject();
		}
	}

	@Test
	void rpcCallAndRefusals() throws Exception {
		assertEquals(5, rpc("org.dalrodex.it6.Adder", "add", 2, 3));
		// The refusals cover a class outside JkasRpc, no method for a String first argument, a
		// thrown exception, and an unknown class.
		assertEquals("class org.dalrodex.it6.Push does not extend JkasRpc", rpc("org.dalrodex.it6.Push", "all"));
		assertEquals("method add not found in org.dalrodex.it6.Adder", rpc("org.dalrodex.it6.Adder", "add", "2", 3));
		assertEquals("java.lang.IllegalStateException: boom", rpc("org.dalrodex.it6.Adder", "fail"));
		assertEquals("java.lang.ClassNotFoundException: org.dalrodex.it6.None", rpc("org.dalrodex.it6.None", "x"));
	}

	@Test
	void clientHelpers() throws Exception {
		// The tcp and udp helpers send msg to a local port and return the reply. Port 0 yields the
		// exception text.
		assertEquals("tcp hello gus", get("/push/tcp.do?port=" + tcp + "&msg=" + q(hello("gus"))));
		assertEquals("udp hello hal", get("/push/udp.do?port=" + udp + "&msg=" + q(hello("hal"))));
		assertTrue(get("/push/udp.do?port=0&msg=x").startsWith("java.net.SocketException"));
		String tell = "{\"app\":\"demo\",\"act\":\"tell\",\"data\":{\"to\":\"u1\"}}";
		// Broadcasting tell to the UDP service returns 1, and the tell action sends told to u1.
		assertEquals("1", get("/push/bc.do?host=127.0.0.1&port=" + udp + "&msg=" + q(tell)));
		assertEquals("told", receive(udpUser));
		assertTrue(get("/push/mc.do?host=127.0.0.1&port=" + udp + "&msg=x").contains("multicast"));
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void udpLoginExpiresAfterInterval() throws Exception {
		// udp_interval=1: the clear task runs every minute from start, and drops u1 at the run
		// after it has been unseen for a minute.
		long wait = started + 125000 - System.currentTimeMillis();
		// 125 s covers clear runs at about 60 s and 120 s after start, plus five seconds of slack.
		if (wait > 0) {
			Thread.sleep(wait);
		}
		// all still reports five successes after u1 has been dropped.
		assertEquals("truetruetruetruetrue", get("/push/all.do?u=u1"));
		// Drains the push to the peer so its socket stays empty.
		assertEquals("to peer", read(peer));
		udpUser.setSoTimeout(1500);
		// Nothing reaches udpUser within 1.5 s once u1's login is gone.
		assertThrows(SocketTimeoutException.class, () -> receive(udpUser));
	}
}
