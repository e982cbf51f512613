package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in servers for every host the app names (stubs/hosts points them at 127.0.0.1:80).
 * Plain stand-ins, served as files from stubs/data/www/HOST/PATH: the ad server
 * (adserver.example, ads.example) and the update server (version.example, whose package is the
 * build's own resource archive). Working replacements, computed from the small data sets in
 * stubs/data: the exam authority (www.heao.gov.cn: news, score-band statistics, score and
 * admission queries, schools with admission results), its captcha service (pzwb.heao.gov.cn) and
 * the college site (gkcx.eol.cn: school and major search). Each body follows its head a moment
 * later, as it does over a real network.
 */
public class StubServer {
	static final Path DATA = Paths.get("stubs", "data");
	static final String HTML = "text/html; charset=utf-8";
	private static final SecureRandom RANDOM = new SecureRandom();
	// 验证码：令牌 -> 数字
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
	private static ServerSocket server;
	// 测试置位时，每个主机都答503，如同过载的服务器
	public static volatile boolean overloaded;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		final ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress("127.0.0.1", 80));
		server = socket;
		Thread accept = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					new Thread(() -> handle(client)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "stub-server");
		accept.setDaemon(true);
		accept.start();
	}

	public static synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
			server = null;
		}
	}

	/** One reply: status line, content type and body. */
	static class Reply {
		final String status;
		final String type;
		final byte[] body;

		Reply(String status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply html(String page) {
			return new Reply("200 OK", HTML, page.getBytes(StandardCharsets.UTF_8));
		}
	}

	static final Reply UNAVAILABLE = new Reply("503 Service Unavailable", HTML, "<html><body>503</body></html>".getBytes(StandardCharsets.UTF_8));
	static final Reply NOT_FOUND = new Reply("404 Not Found", HTML, "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));

	private static void handle(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				head.write(b);
				String h = head.toString("ISO-8859-1");
				if (h.endsWith("\r\n\r\n")) {
					break;
				}
			}
			String[] lines = head.toString("ISO-8859-1").split("\r\n");
			String[] requestLine = lines[0].split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon > 0) {
					headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
				}
			}
			// Only a Content-Length body is read; a chunked request body is left unread, unlike
			// HTTP/1.1 servers, which must accept chunked bodies.
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			String host = headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
			String target = requestLine[1];
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			String query = q < 0 ? "" : target.substring(q + 1);
			Reply reply;
			try {
				reply = route(host, path, query, new String(body, StandardCharsets.ISO_8859_1));
			} catch (RuntimeException e) {
				reply = new Reply("500 Internal Server Error", HTML, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			OutputStream os = c.getOutputStream();
			os.write(("HTTP/1.1 " + reply.status + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: "
					+ reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			os.flush();
			Thread.sleep(50);
			os.write(reply.body);
			os.flush();
			c.shutdownOutput();
		} catch (IOException | InterruptedException e) {
			// 客户端已断开
		}
	}

	static Reply route(String host, String path, String query, String form) throws IOException {
		if (overloaded) {
			return UNAVAILABLE;
		}
		if (host.equals("version.example") && path.equals("/gkzs/BKHelper.apk")) {
			return new Reply("200 OK", "application/vnd.android.package-archive",
					Files.readAllBytes(Paths.get("target", "bkhelper.ap_")));
		}
		Path file = DATA.resolve("www").resolve(host + path).normalize();
		if (file.startsWith(DATA.resolve("www")) && Files.isRegularFile(file)) {
			String type = path.endsWith(".xml") ? "text/xml; charset=utf-8" : HTML;
			return new Reply("200 OK", type, Files.readAllBytes(file));
		}
		if (host.equals("www.heao.gov.cn")) {
			return ExamAuthority.route(path, params(query, "UTF-8"), params(form, "UTF-8"), params(query, "GB2312"));
		}
		if (host.equals("pzwb.heao.gov.cn")) {
			return captcha(path, params(query, "UTF-8"));
		}
		if (host.equals("gkcx.eol.cn")) {
			return CollegeSite.route(path, params(query, "UTF-8"));
		}
		return NOT_FOUND;
	}

	/** Decodes a query string or form body in the given charset. */
	static Map<String, String> params(String encoded, String charset) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		return map;
	}

	/** Rows of a tab-separated data file in stubs/data, comment lines left out. */
	static List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	// 七段数码管的笔画：a b c d e f g，各为 x、y、宽、高
	private static final int[][] SEGMENTS = { { 2, 2, 10, 3 }, { 11, 2, 3, 10 }, { 11, 12, 3, 10 }, { 2, 20, 10, 3 },
			{ 0, 12, 3, 10 }, { 0, 2, 3, 10 }, { 2, 11, 10, 3 } };
	private static final int[] DIGITS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private static Reply captcha(String path, Map<String, String> query) throws IOException {
		if (path.equals("/pzservice/PageNormal/CheckImg.aspx/GetTag")) {
			String token = Long.toHexString(RANDOM.nextLong());
			CODES.put(token, String.format("%04d", RANDOM.nextInt(10000)));
			return new Reply("200 OK", "application/json; charset=utf-8", ("{\"d\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		String code = CODES.get(query.getOrDefault("id", ""));
		if (!path.equals("/pzservice/PageNormal/CheckImg.aspx") || code == null) {
			return NOT_FOUND;
		}
		BufferedImage image = new BufferedImage(18 * code.length() + 6, 26, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(0x1A3C8C));
		for (int i = 0; i < code.length(); i++) {
			int mask = DIGITS[code.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((mask & (1 << s)) != 0) {
					g.fillRect(4 + 18 * i + SEGMENTS[s][0], SEGMENTS[s][1], SEGMENTS[s][2], SEGMENTS[s][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new Reply("200 OK", "image/png", png.toByteArray());
	}
}
