// Local stand-in of the app's backend (HOST/adtservice/p/...) for runs and tests: the HTTP side
// (JDK server on loopback, form and multipart requests, JSON replies, placeholder images) and main.
package localserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LocalServer {

	private static final String BASE = "/adtservice/p/";
	private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
	private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

	private final Store store = new Store();
	private final HttpServer server;
	private final ExecutorService pool;

	private LocalServer(int port) throws IOException {
		store.load();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "local-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext(BASE, this::handle);
		server.start();
	}

	public static LocalServer start(int port) {
		try {
			return new LocalServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String host() {
		return "http://127.0.0.1:" + port();
	}

	public void reset() {
		store.load();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public String lastCode(String telephone) {
		return store.lastCode(telephone);
	}

	public static void main(String[] args) throws InterruptedException {
		LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Local backend on " + server.host() + BASE + " ; seeded accounts (phone / password):");
		System.out.print(server.store.accounts());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath().substring(BASE.length());
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes(), file = null;
			String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (contentType.startsWith("multipart/form-data"))
				file = multipart(body, contentType, p);
			else
				form(new String(body, StandardCharsets.UTF_8), p);
			if (Store.IMAGES.contains(path)) {
				out = store.image(path, p);
				type = out.length > 1 && out[0] == (byte) 0xFF && out[1] == (byte) 0xD8 ? "image/jpeg" : "image/png";
			} else {
				Object reply = store.call(path, p, file);
				if (reply == null) {
					status = 404;
					reply = Store.error(new Store.Fail(404, "没有这个接口"));
				}
				out = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Store.Fail f) {
			status = f.code;
			out = Store.error(f).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain;charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] multipart(byte[] body, String contentType, Map<String, String> p) {
		String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = { '\r', '\n', '\r', '\n' };
		byte[] file = null;
		for (int i = indexOf(body, delim, 0), next; i >= 0; i = next) {
			int start = i + delim.length;
			next = indexOf(body, delim, start);
			int head = indexOf(body, crlf2, start);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher m = NAME.matcher(headers);
			if (!m.find())
				continue;
			if (m.group(1).equals("fileData"))
				file = data;
			else
				p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
		}
		return file;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/**
	 * Every picture this stub makes is a square of one colour, drawn here and kept per size and
	 * colour; unless a head picture was uploaded in this run, no real photo is ever sent.
	 */
	static byte[] png(int size, int rgb) {
		return PNGS.computeIfAbsent(size + ":" + rgb, k -> {
			BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[size * size];
			Arrays.fill(pixels, rgb);
			image.setRGB(0, 0, size, size, pixels, 0, size);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}
}
