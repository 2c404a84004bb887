// Stand-in for the payment server that PlatformDANGBEI orders from (POST /single_dangbei/order),
// which can't be had here. Run it as `java stubs/paymentserver/PaymentServer.java <port>`.
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PaymentServer {
	public final List<Map<String, String>> orders = new CopyOnWriteArrayList<Map<String, String>>();
	private final HttpServer mServer;

	private PaymentServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/single_dangbei/order", this::order);
		mServer.start();
	}

	public static PaymentServer start(int port) throws IOException {
		return new PaymentServer(port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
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

	public static void main(String[] args) throws IOException {
		int port = start(Integer.parseInt(args[0])).getPort();
		System.out.println("payment server stand-in on http://127.0.0.1:" + port);
	}
}
