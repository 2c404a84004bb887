// Stand-in for the payment server that PlatformDANGBEI orders from (POST /single_dangbei/order),
// which can't be had here: HTTPS with a certificate that keytool makes, behind a CONNECT proxy.
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PaymentServer {
	public final List<Map<String, String>> orders = new CopyOnWriteArrayList<Map<String, String>>();
	private final HttpsServer mServer;
	private final ServerSocket mProxy;
	private final SSLContext mSslContext = SSLContext.getInstance("TLS");

	private PaymentServer(int port) throws Exception {
		File store = File.createTempFile("payment-server", ".p12");
		store.delete();
		char[] password = "changeit".toCharArray();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
				"-dname", "CN=payment-server.example", "-ext", "san=dns:payment-server.example",
				"-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance(store, password);
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, password);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(keys);
		mSslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(mSslContext));
		mServer.createContext("/single_dangbei/order", this::order);
		mServer.start();
		mProxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					Socket client = mProxy.accept();
					new Thread(() -> tunnel(client)).start();
				}
			} catch (IOException e) {
			}
		}).start();
	}

	public static PaymentServer start(int port) throws Exception {
		return new PaymentServer(port);
	}

	public int getPort() {
		return mProxy.getLocalPort();
	}

	public SSLContext getSslContext() {
		return mSslContext;
	}

	public void stop() throws IOException {
		mProxy.close();
		mServer.stop(0);
	}

	// Answers CONNECT to any target, then relays to the HTTPS server.
	private void tunnel(Socket client) {
		try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), mServer.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			for (int last = 0; last != 0x0d0a0d0a;) {
				int c = in.read();
				if (c < 0)
					return;
				last = last << 8 | c;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread back = new Thread(() -> relay(server, client));
			back.start();
			relay(client, server);
			back.join();
		} catch (Exception e) {
		}
	}

	private static void relay(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	private void order(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		String answer;
		if ("POST".equals(exchange.getRequestMethod()) && filled(form, "app_id")
				&& filled(form, "product_id") && filled(form, "uid")) {
			synchronized (orders) {
				form.put("order_id", "DB" + System.currentTimeMillis() + "_" + (orders.size() + 1));
				orders.add(form);
			}
			answer = "{\"status\":1,\"order_id\":\"" + form.get("order_id") + "\"}";
		} else {
			answer = "{\"status\":0,\"msg\":\"POST app_id, product_id and uid\"}";
		}
		System.out.println("order " + form + " -> " + answer);
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static boolean filled(Map<String, String> form, String key) {
		return form.get(key) != null && !form.get(key).isEmpty();
	}
}
