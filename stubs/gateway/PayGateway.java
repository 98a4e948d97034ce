/*
 * Stand-in for the payment gateway that FastPay talks to: the real one is a billing service and is
 * not rebuilt here. JDK only. It listens on 127.0.0.1, records the orders it is sent as unpaid and
 * answers from them; only a test's own call to markPaid() marks an order paid.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class PayGateway {
	private final HttpServer server;
	/** Order number to paid. */
	private final Map<String, Boolean> orders = new ConcurrentHashMap<>();

	/** Starts on the given port, 0 for a free one. */
	public PayGateway(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/pay", this::pay);
		server.createContext("/query", this::query);
		server.createContext("/qr/", this::qr);
		server.start();
	}

	/** The address to give FastParams. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void markPaid(String orderNo) {
		orders.replace(orderNo, true);
	}

	public void stop() {
		server.stop(0);
	}

	private void pay(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		String orderNo = form.getOrDefault("out_trade_no", "");
		int fee;
		try {
			fee = Integer.parseInt(form.get("total_fee"));
		} catch (NumberFormatException e) {
			fee = 0;
		}
		if (orderNo.isEmpty() || fee <= 0) {
			reply(ex, 200, "application/json", "{\"status\":\"1\"}".getBytes("UTF-8"));
			return;
		}
		orders.put(orderNo, false);
		String no = URLEncoder.encode(orderNo, "UTF-8");
		String type = form.getOrDefault("pay_type", "");
		String payInfo = type.equals("0") ? "weixin://wxpay/bizpayurl?pr=" + no + "&fee=" + fee
				: type.equals("1") ? "alipays://platformapi/startapp?out_trade_no=" + no + "&total_fee=" + fee
				: url() + "/qr/" + no + ".png";
		reply(ex, 200, "application/json", ("{\"status\":\"0\",\"pay_info\":\"" + payInfo + "\"}").getBytes("UTF-8"));
	}

	private void query(HttpExchange ex) throws IOException {
		Boolean paid = orders.get(form(ex).getOrDefault("out_trade_no", ""));
		String status = paid == null ? "2" : paid ? "0" : "3";
		reply(ex, 200, "application/json", ("{\"status\":\"" + status + "\"}").getBytes("UTF-8"));
	}

	/** A plain two-colour square pattern drawn from the order number, for a recorded order. */
	private void qr(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String orderNo = path.endsWith(".png") ? path.substring(4, path.length() - 4) : "";
		if (!orders.containsKey(orderNo)) {
			reply(ex, 404, "text/plain", "no such order".getBytes("UTF-8"));
			return;
		}
		BufferedImage img = new BufferedImage(210, 210, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 210, 210);
		g.setColor(Color.BLACK);
		int bits = orderNo.hashCode();
		for (int i = 0; i < 49; i++) {
			if (((bits >>> (i % 32)) & 1) == 1 || i % 8 == 0)
				g.fillRect(i % 7 * 30, i / 7 * 30, 30, 30);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		reply(ex, 200, "image/png", png.toByteArray());
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
