// Stand-in for the web library's server (catalog.example, books.example), for the emulator and the
// tests: the JDK's HTTP server on 127.0.0.1, reached as an HTTP proxy, data from stubs/catalog/data.
// Run: java stubs/catalog/CatalogServer.java <port> [dataDir]   In tests: CatalogServer.start(0, dir).
package stubs.catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.Collator;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class CatalogServer {
	private static final String XML = "text/xml; charset=UTF-8";
	private static final SecureRandom RND = new SecureRandom();

	private final File dir;
	private final HttpServer server;
	private final ExecutorService pool;
	private final Map<Integer, String[]> genres = new LinkedHashMap<>(); // id, parent, title
	private final Map<Integer, String[]> authors = new LinkedHashMap<>(); // id, first, middle, last
	private final List<String[]> books = new ArrayList<>(); // id, genre, author, rate, added, file, title
	private final Map<String, String> users = new ConcurrentHashMap<>();
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final Map<String, String> captchas = new ConcurrentHashMap<>();
	private final Map<String, String> overrides = new ConcurrentHashMap<>();
	private volatile Map<String, String> lastStat;
	private volatile String lastCaptcha;
	private boolean verbose;

	private CatalogServer(int port, File dataDir) throws IOException {
		dir = dataDir;
		for (String[] r : read("genres.txt")) genres.put(Integer.valueOf(r[0]), r);
		for (String[] r : read("authors.txt")) authors.put(Integer.valueOf(r[0]), r);
		books.addAll(read("books.txt"));
		for (String[] r : read("users.txt")) users.put(r[0], r[1]);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "catalog-stub"); t.setDaemon(true); return t; });
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static CatalogServer start(int port, File dataDir) throws IOException {
		return new CatalogServer(port, dataDir);
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); pool.shutdownNow(); }

	/** The number shown by the captcha with this id (null when unknown or used up by a registration). */
	public String captchaAnswer(String captchaId) { return captchaId == null ? null : captchas.get(captchaId); }

	/** The id of the captcha generated last (null before any). */
	public String lastCaptchaId() { return lastCaptcha; }

	/** Query parameters of the last /ebook/stat request (guid, version, startcount, ...), or null. */
	public Map<String, String> lastStatistic() { return lastStat; }

	/** Overrides a key of data/settings.properties in memory (null value: back to the file). */
	public void setSetting(String key, String value) { if (value == null) overrides.remove(key); else overrides.put(key, value); }

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		File d = args.length > 1 ? new File(args[1]) : new File("stubs/catalog/data");
		if (!d.isDirectory()) d = new File("data");
		CatalogServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, d);
		s.verbose = true;
		System.out.println("Catalog stand-in on 127.0.0.1:" + s.getPort() + ", data " + d.getAbsolutePath());
	}

	private List<String[]> read(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String l : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			if (l.trim().length() > 0 && !l.startsWith("#")) rows.add(l.split("\t"));
		}
		return rows;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String p = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			// login and register read the login and password from the form in the POST body
			Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
			if (p.equals("/ebook/catalog/genres")) send(ex, 200, XML, genres());
			else if (p.startsWith("/ebook/catalog/genre/authors/")) send(ex, 200, XML, authorsOf(num(p.substring(29).replace("/", ""), 0), q));
			else if (p.startsWith("/ebook/catalog/books/novelty")) send(ex, 200, XML, top(q, 4, "novelty"));
			else if (p.startsWith("/ebook/catalog/books/popular")) send(ex, 200, XML, top(q, 3, "popular"));
			else if (p.startsWith("/ebook/catalog/books") || p.equals("/ebook/search")) send(ex, 200, XML, search(q));
			else if (p.startsWith("/ebook/captcha/generate/")) send(ex, 200, "text/plain; charset=UTF-8", captcha(p.substring(p.lastIndexOf('/') + 1)));
			else if (p.equals("/ebook/register")) send(ex, 200, XML, register(q, form));
			else if (p.equals("/ebook/login")) login(ex, form);
			else if (p.startsWith("/ebook/get/")) download(ex, p.substring(11));
			else if (p.equals("/ebook/stat")) send(ex, 200, XML, stat(q));
			else send(ex, 404, "text/plain", "not found: " + p);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	// ---- catalog

	private String genres() {
		StringBuilder sb = new StringBuilder("<genres>");
		for (String[] g : genres.values()) {
			if (!g[1].equals("0")) continue;
			sb.append("<genre>");
			el(sb, "id", g[0]); el(sb, "title", g[2]);
			StringBuilder sub = new StringBuilder();
			for (String[] s : genres.values()) {
				if (s[1].equals(g[0])) { sub.append("<genre>"); el(sub, "id", s[0]); el(sub, "title", s[2]); sub.append("</genre>"); }
			}
			if (sub.length() > 0) sb.append("<subgenres>").append(sub).append("</subgenres>");
			sb.append("</genre>");
		}
		return doc(sb.append("</genres>"));
	}

	/** A book is in a genre when its genre or that genre's parent is the one asked for. */
	private boolean inGenre(String[] b, int genre) {
		String[] g = genres.get(Integer.valueOf(b[1]));
		return num(b[1], -1) == genre || (g != null && num(g[1], -1) == genre);
	}

	private String authorsOf(int genre, Map<String, String> q) {
		Set<Integer> ids = new HashSet<>();
		for (String[] b : books) if (inGenre(b, genre)) ids.add(Integer.valueOf(b[2]));
		List<String[]> list = new ArrayList<>();
		for (Integer id : ids) if (authors.containsKey(id)) list.add(authors.get(id));
		Collator c = Collator.getInstance(new Locale("ru"));
		list.sort((a, b) -> c.compare(a[3] + " " + a[1], b[3] + " " + b[1]));
		int per = num(q.get("perpage"), 20), page = num(q.get("page"), 1);
		StringBuilder sb = new StringBuilder("<authors>");
		el(sb, "total", list.size());
		for (String[] a : page(list, per, page)) {
			sb.append("<author>");
			el(sb, "author_id", a[0]); el(sb, "first_name", a[1]); el(sb, "second_name", a[2]); el(sb, "last_name", a[3]);
			el(sb, "link_url", "/ebook/catalog/books/?genre=" + genre + "&author=" + a[0]);
			sb.append("</author>");
		}
		pager(sb, list.size(), per, page, "/ebook/catalog/genre/authors/" + genre + "/?");
		return doc(sb.append("</authors>"));
	}

	/** Book lists of /ebook/search and of the authors' link_url: filters q (title/author), genre, author. */
	private String search(Map<String, String> q) throws IOException {
		String text = q.get("q"), fields = q.containsKey("search_fields") ? q.get("search_fields") : "author,title";
		String genre = q.get("genre"), author = q.get("author");
		List<String[]> list = new ArrayList<>();
		for (String[] b : books) {
			if (genre != null && !inGenre(b, num(genre, -1))) continue;
			if (author != null && !b[2].equals(author)) continue;
			if (text != null) {
				String t = text.toLowerCase(Locale.ROOT);
				boolean hit = fields.contains("title") && b[6].toLowerCase(Locale.ROOT).contains(t);
				hit |= fields.contains("author") && authorName(b).toLowerCase(Locale.ROOT).contains(t);
				if (!hit) continue;
			}
			list.add(b);
		}
		// prev/next are query strings; the client puts "/ebook/search" before them
		StringBuilder base = new StringBuilder("?");
		for (String k : new String[] {"q", "search_fields", "snippet", "genre", "author"}) {
			if (q.containsKey(k)) base.append(k).append('=').append(URLEncoder.encode(q.get(k), "UTF-8").replace("%2C", ",")).append('&');
		}
		return bookList(list, q, 20, base.toString());
	}

	/** The newest (sort column 4: date) or the highest rated (3: rate) ten books. */
	private String top(Map<String, String> q, int col, String kind) {
		List<String[]> list = new ArrayList<>(books);
		list.sort((a, b) -> col == 3 ? num(b[3], 0) - num(a[3], 0) : b[4].compareTo(a[4]));
		return bookList(list.subList(0, Math.min(10, list.size())), q, 20, "/ebook/catalog/books/" + kind + "/?");
	}

	private String bookList(List<String[]> list, Map<String, String> q, int defPer, String pagerPrefix) {
		int per = num(q.get("perpage"), defPer), page = num(q.get("page"), 1);
		StringBuilder sb = new StringBuilder("<books>");
		el(sb, "total", list.size());
		for (String[] b : page(list, per, page)) {
			sb.append("<book>");
			el(sb, "book_id", b[0]); el(sb, "title", b[6]); el(sb, "author", authorName(b));
			el(sb, "fb2_size", new File(dir, b[5]).length()); el(sb, "rate", b[3]);
			el(sb, "link_url", "/ebook/get/" + b[0]);
			sb.append("</book>");
		}
		pager(sb, list.size(), per, page, pagerPrefix);
		return doc(sb.append("</books>"));
	}

	private String authorName(String[] b) {
		String[] a = authors.get(Integer.valueOf(b[2]));
		return a == null ? "" : a[1] + " " + a[3];
	}

	private static <T> List<T> page(List<T> list, int per, int page) {
		int from = Math.max(0, (page - 1) * per);
		return from >= list.size() || per <= 0 ? Collections.<T>emptyList() : list.subList(from, Math.min(list.size(), from + per));
	}

	private static void pager(StringBuilder sb, int total, int per, int page, String prefix) {
		int pages = per > 0 ? (total + per - 1) / per : 0;
		sb.append("<pager>");
		el(sb, "per_page", per); el(sb, "curr_page", page); el(sb, "total_pages", pages);
		if (page > 1 && page <= pages) el(sb, "prev", prefix + "perpage=" + per + "&page=" + (page - 1));
		if (page < pages) el(sb, "next", prefix + "perpage=" + per + "&page=" + (page + 1));
		sb.append("</pager>");
	}

	// ---- users, captcha, download

	private String captcha(String size) throws IOException {
		int x = size.indexOf('x'), w = x > 0 ? num(size.substring(0, x), 120) : 120, h = x > 0 ? num(size.substring(x + 1), 40) : 40;
		String answer = String.valueOf(1000 + RND.nextInt(9000)), id = Long.toHexString(RND.nextLong() & Long.MAX_VALUE);
		captchas.put(id, answer);
		lastCaptcha = id;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(235, 235, 225));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(170, 170, 190));
		for (int i = 0; i < 6; i++) g.drawLine(RND.nextInt(w), RND.nextInt(h), RND.nextInt(w), RND.nextInt(h));
		// the digits as seven-segment figures (no fonts needed)
		int[] seg = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		int dw = w / (answer.length() + 1), dh = h * 7 / 10, t = Math.max(2, h / 13), y0 = (h - dh) / 2;
		g.setColor(new Color(40, 40, 110));
		for (int i = 0; i < answer.length(); i++) {
			int m = seg[answer.charAt(i) - '0'], x0 = dw / 2 + i * dw + RND.nextInt(3), cw = dw * 3 / 5, hh = dh / 2;
			if ((m & 1) != 0) g.fillRect(x0, y0, cw, t);
			if ((m & 2) != 0) g.fillRect(x0 + cw - t, y0, t, hh);
			if ((m & 4) != 0) g.fillRect(x0 + cw - t, y0 + hh, t, dh - hh);
			if ((m & 8) != 0) g.fillRect(x0, y0 + dh - t, cw, t);
			if ((m & 16) != 0) g.fillRect(x0, y0 + hh, t, dh - hh);
			if ((m & 32) != 0) g.fillRect(x0, y0, t, hh);
			if ((m & 64) != 0) g.fillRect(x0, y0 + hh - t / 2, cw, t);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		StringBuilder sb = new StringBuilder("<captcha>");
		el(sb, "captcha_id", id); el(sb, "captcha_blob", Base64.getEncoder().encodeToString(png.toByteArray()));
		return doc(sb.append("</captcha>"));
	}

	private String register(Map<String, String> q, Map<String, String> form) {
		String login = form.get("login"), password = form.get("password"), id = q.get("captcha_id");
		String answer = id == null ? null : captchas.get(id);
		int code;
		String msg;
		if (answer == null || num(q.get("captcha_val"), -1) != Integer.parseInt(answer)) { code = 1; msg = "Неверно введено число с картинки"; }
		else if (login == null || login.length() == 0 || password == null || password.length() == 0) { code = 3; msg = "Не заданы логин или пароль"; }
		else if (users.putIfAbsent(login, password) != null) { code = 2; msg = "Пользователь с таким логином уже зарегистрирован"; }
		else { code = 0; msg = "Регистрация прошла успешно"; captchas.remove(id); }
		StringBuilder sb = new StringBuilder("<register>");
		el(sb, "error_code", code); el(sb, "error_message", msg);
		return doc(sb.append("</register>"));
	}

	private void login(HttpExchange ex, Map<String, String> q) throws IOException {
		String pw = q.get("login") == null ? null : users.get(q.get("login"));
		boolean ok = pw != null && pw.equals(q.get("password"));
		if (ok) {
			String sid = Long.toHexString(RND.nextLong() & Long.MAX_VALUE) + Long.toHexString(RND.nextLong() & Long.MAX_VALUE);
			sessions.add(sid);
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid);
		}
		StringBuilder sb = new StringBuilder("<login>");
		el(sb, "error_code", ok ? 0 : 1); el(sb, "error_message", ok ? "Вход выполнен" : "Неверный логин или пароль");
		send(ex, 200, XML, doc(sb.append("</login>")));
	}

	private void download(HttpExchange ex, String id) throws IOException {
		boolean live = false;
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
			for (String c : h.split(";")) live |= c.trim().startsWith("sid=") && sessions.contains(c.trim().substring(4));
		}
		if (!live) { send(ex, 403, "text/plain; charset=UTF-8", "Требуется вход"); return; }
		for (String[] b : books) {
			if (b[0].equals(id.replace("/", ""))) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) { gz.write(Files.readAllBytes(new File(dir, b[5]).toPath())); }
				send(ex, 200, "application/x-gzip", bytes.toByteArray());
				return;
			}
		}
		send(ex, 404, "text/plain", "no book " + id);
	}

	// ---- statistics and version policy

	private String stat(Map<String, String> q) throws IOException {
		lastStat = Collections.unmodifiableMap(new LinkedHashMap<>(q));
		System.out.println("statistic: guid=" + q.get("guid") + " version=" + q.get("version") + " lang=" + q.get("lang")
				+ " startcount=" + q.get("startcount") + " readtime=" + q.get("readtime") + " localcount=" + q.get("localcount"));
		Properties s = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, "settings.properties")), StandardCharsets.UTF_8)) { s.load(r); }
		s.putAll(overrides);
		StringBuilder sb = new StringBuilder("<stat>");
		for (String k : new String[] {"versionpolicy", "newversionurl", "newversionalert", "marketingalert"}) el(sb, k, s.getProperty(k));
		return doc(sb.append("</stat>"));
	}

	// ---- helpers

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int e = pair.indexOf('=');
			if (pair.length() == 0) continue;
			// a repeated name keeps the last value (the client may append perpage/page again)
			q.put(URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
		}
		return q;
	}

	private static int num(String s, int def) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
	}

	/** A value element; empty values are left out (the client would parse them or keep stale ones). */
	private static void el(StringBuilder sb, String name, Object value) {
		String v = value == null ? "" : value.toString().trim();
		if (v.length() == 0) return;
		sb.append('<').append(name).append('>')
			.append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
			.append("</").append(name).append('>');
	}

	private static String doc(StringBuilder body) { return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body + "\n"; }

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) { o.write(body); }
	}
}
