/* Stub server standing in for the app's servers: an HTTP proxy listener and an HTTPS listener on 443, answering from the files in stubs/server/data. */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reached as the HTTP proxy (requests carry absolute URLs) and, through the hosts file, as every
 * HTTPS name the app calls. Dispatches on the path (and on the host for dealer sites); anything
 * else is a 404.
 */
public final class StubServer {

	static final String XML = "text/xml; charset=utf-8", HTML = "text/html; charset=utf-8", TEXT = "text/plain; charset=utf-8";
	/** Places per page of get_poi_list.php. */
	static final int PAGE = 3;
	/** Comments posted since start, by place_id, shown after those of comments.xml. */
	static final Map<String, List<String[]>> posted = new ConcurrentHashMap<>();
	private static boolean started;

	private StubServer() {
	}

	/** Starts both listeners once per JVM; a port already taken is taken to be another stub server. */
	public static synchronized void start() throws Exception {
		if (started) return;
		started = true;
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		try {
			serve(HttpServer.create(address(Integer.getInteger("stub.port", 18080)), 0), pool);
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", data("").getAbsoluteFile().getParent() + "/stub.jks"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			ssl.createSSLEngine(); // loads the JDK's TLS classes now, before a test puts Robolectric's Conscrypt first among the providers
			HttpsServer https = HttpsServer.create(address(Integer.getInteger("stub.httpsPort", 443)), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			serve(https, pool);
		} catch (BindException e) {
			System.out.println("stub server: a port is taken (" + e.getMessage() + "), another stub server is taken to answer there");
		}
	}

	private static InetSocketAddress address(int port) {
		return new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
	}

	/** The listener's dispatcher thread takes the daemon flag of the thread that starts it. */
	private static void serve(HttpServer server, ExecutorService pool) throws InterruptedException {
		server.createContext("/", StubServer::handle);
		server.setExecutor(pool);
		Thread t = new Thread(server::start);
		t.setDaemon(true);
		t.start();
		t.join();
	}

	static File data(String name) {
		return new File(System.getProperty("stub.data", "stubs/server/data"), name);
	}

	static void handle(HttpExchange x) throws IOException {
		Object[] r;
		URI u = x.getRequestURI();
		try {
			String host = u.getHost() != null ? u.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			Map<String, String> p = form(u.getRawQuery());
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.contains("urlencoded"))
				p.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			System.setProperty("stub.last" + u.getPath(), p.toString()); // the last request's parameters by path, for tests
			System.setProperty("stub.scheme" + u.getPath(), x instanceof HttpsExchange ? "https" : "http"); // and the scheme it came by
			r = answer(host.toLowerCase(), u.getPath(), p);
			if (r == null) r = reply(404, TEXT, "not found");
		} catch (IllegalArgumentException e) {
			r = reply(400, TEXT, "bad request: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			r = reply(500, TEXT, String.valueOf(e));
		}
		if (Boolean.getBoolean("stub.log")) System.out.println("stub server: " + x.getRequestMethod() + " " + u + " -> " + r[0]);
		byte[] b = (byte[]) r[2];
		x.getResponseHeaders().set("Content-Type", (String) r[1]);
		x.sendResponseHeaders((Integer) r[0], b.length == 0 ? -1 : b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
			}
		return m;
	}

	static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	static Object[] reply(int status, String type, Object body) {
		return new Object[] {status, type, body instanceof byte[] ? body : String.valueOf(body).getBytes(StandardCharsets.UTF_8)};
	}

	static Object[] file(String type, String name) throws IOException {
		File f = data(name);
		return name.contains("..") || !f.isFile() ? null : reply(200, type, Files.readAllBytes(f.toPath()));
	}

	/** The reply to one request, or null for a 404. */
	static Object[] answer(String host, String path, Map<String, String> p) throws Exception {
		String last = path.substring(path.lastIndexOf('/') + 1);
		String ext = last.contains(".") ? last.substring(last.lastIndexOf('.') + 1) : "";
		switch (last) {
		case "GetListShowroomBike":
			return file("application/json; charset=utf-8", "moto.json");
		case "login":
			return path.endsWith("/facebook/login") ? login(p) : null;
		case "utf8":
			return path.endsWith("/services/convert/utf8") ? convert(p) : null;
		case "GetList":
			if (path.endsWith("/blog.ashx/GetList")) return list("blogs", items("blog.xml"));
			return path.endsWith("/accessory.ashx/GetList") ? accessories(p) : null;
		case "distance.php":
			return nearbyDealers(num(p, "lat"), num(p, "lon"), num(p, "radius"));
		case "province.php":
			return list("provinces", where(items("provinces.xml"), "region", p.get("region")));
		case "dealer.php":
			return list("dealers", where(items("dealers.xml"), "provincecd", p.get("provincecd")));
		case "fanpage.php":
			return list("fanpages", items("fanpages.xml"));
		case "get_poi_filter.php":
			return reply(200, XML, "<filter typeFilter=\"" + esc(String.join(",", distinct(items("places.xml"), "type"))) + "\" provinceFilter=\""
					+ esc(String.join(",", distinct(items("places.xml"), "city"))) + "\"/>");
		case "get_district.php":
			StringBuilder b = new StringBuilder("<districts>");
			for (String d : distinct(where(items("places.xml"), "city", p.get("Province")), "district"))
				b.append("<district name=\"").append(esc(d)).append("\"/>");
			return reply(200, XML, b.append("</districts>"));
		case "get_poi_list.php":
			return places(p);
		case "get_comment.php":
			return comments(p.get("place_id"));
		case "send_poi_comment.php":
			return postComment(p);
		case "send.php":
		case "smsMyApp.php":
			return sms(p.get("PhoneStr"), p.get("msg"));
		}
		if (path.matches(".*/rssfeed\\.ashx/News/\\d+")) return rss(host, last);
		if (path.matches(".*/rssfeed\\.ashx/NewsDetail/?")) return newsPage(p.get("ID"));
		if (path.matches(".*/webservice/news/?")) return dealerNews(host);
		if (path.contains("/post/")) return blogPage(last);
		if (ext.equals("zip")) return bikeZip(last.substring(0, last.length() - 4));
		if (ext.equals("png") || last.equals("picture")) return file("image/png", "img/" + (ext.isEmpty() ? last + ".png" : last));
		return ext.equals("html") ? file(HTML, "pages/" + last) : null;
	}

	// ---------------------------------------------------------------- data files (XML)

	static List<Element> items(String name) throws Exception {
		return kids(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data(name)).getDocumentElement());
	}

	static List<Element> kids(Element e) {
		List<Element> l = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) l.add((Element) n);
		return l;
	}

	/** The items whose attribute equals the value (ignoring case); all of them when the value is empty. */
	static List<Element> where(List<Element> l, String attr, String value) {
		List<Element> r = new ArrayList<>();
		for (Element e : l)
			if (value == null || value.isEmpty() || e.getAttribute(attr).equalsIgnoreCase(value.trim())) r.add(e);
		return r;
	}

	static Set<String> distinct(List<Element> l, String attr) {
		Set<String> s = new LinkedHashSet<>();
		for (Element e : l)
			s.add(e.getAttribute(attr));
		return s;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Writes an element with its attributes and child elements (text left out). */
	static void xml(StringBuilder b, Element e) {
		b.append('<').append(e.getTagName());
		NamedNodeMap a = e.getAttributes();
		for (int i = 0; i < a.getLength(); i++)
			b.append(' ').append(a.item(i).getNodeName()).append("=\"").append(esc(a.item(i).getNodeValue())).append('"');
		List<Element> k = kids(e);
		if (k.isEmpty()) {
			b.append("/>");
			return;
		}
		b.append('>');
		for (Element c : k)
			xml(b, c);
		b.append("</").append(e.getTagName()).append('>');
	}

	static Object[] list(String root, List<Element> l) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(root).append('>');
		for (Element e : l)
			xml(b, e);
		return reply(200, XML, b.append("</").append(root).append('>'));
	}

	static double num(Map<String, String> p, String key) {
		try {
			return Double.parseDouble(p.get(key).trim());
		} catch (RuntimeException e) {
			throw new IllegalArgumentException(key + " is not a number");
		}
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, Element e) {
		double lat2 = Double.parseDouble(e.getAttribute("lat")), lon2 = Double.parseDouble(e.getAttribute("long"));
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------------------------------------------------------------- services

	static Object[] login(Map<String, String> p) {
		String token = p.getOrDefault("access_token", "").trim();
		if (token.isEmpty()) return reply(401, "application/json", "{\"status\":\"error\",\"message\":\"access_token is empty\"}");
		return reply(200, "application/json", "{\"status\":\"ok\",\"access_token\":\"" + token.replace("\\", "\\\\").replace("\"", "\\\"")
				+ "\",\"appid\":\"" + p.getOrDefault("appid", "").replaceAll("[^\\w-]", "") + "\"}");
	}

	/** Fetches uri (from this server) with param1=value1&amp;param2=value2... as its query and hands back its body. */
	static Object[] convert(Map<String, String> p) throws Exception {
		String uri = p.get("uri");
		if (uri == null || uri.isEmpty()) throw new IllegalArgumentException("uri is missing");
		StringBuilder q = new StringBuilder();
		for (int i = 1; p.containsKey("param" + i); i++)
			q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(p.get("param" + i), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(p.getOrDefault("value" + i, ""), StandardCharsets.UTF_8));
		URI u = new URI(uri);
		Map<String, String> params = form(u.getRawQuery());
		params.putAll(form(q.toString()));
		return u.getHost() == null ? null : answer(u.getHost().toLowerCase(), u.getPath(), params);
	}

	static String key(String s) {
		return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "");
	}

	/** carId: a bike name (any case and spacing), empty for all; filter: the category. */
	static Object[] accessories(Map<String, String> p) throws Exception {
		String car = key(p.getOrDefault("carId", ""));
		List<Element> r = new ArrayList<>();
		for (Element e : where(items("accessories.xml"), "filter", p.get("filter"))) {
			boolean fits = car.isEmpty() || e.getAttribute("carId").isEmpty();
			for (String c : e.getAttribute("carId").split(","))
				fits |= key(c).equals(car);
			if (fits) r.add(e);
		}
		return list("items", r);
	}

	/** Dealers within radius (metres) of lat/lon, nearest first. */
	static Object[] nearbyDealers(double lat, double lon, double radius) throws Exception {
		List<Element> r = new ArrayList<>();
		for (Element e : items("dealers.xml"))
			if (km(lat, lon, e) * 1000 <= radius) r.add(e);
		r.sort(Comparator.comparingDouble(e -> km(lat, lon, e)));
		return list("dealers", r);
	}

	/** A dealer's own site, chosen by the host it is asked on. */
	static Object[] dealerNews(String host) throws Exception {
		for (Element site : items("dealernews.xml"))
			if (site.getAttribute("host").equalsIgnoreCase(host)) return list("news", kids(site));
		return where(items("dealers.xml"), "weburl", host).isEmpty() ? null
				: reply(200, XML, "<news><ACTIVITIES/><PROMOTIONS/><OTHERS/></news>");
	}

	/** Type, Province (the city), District and SearchTxt filter; nearest to lat/long first; pages of PAGE from Page 0. */
	static Object[] places(Map<String, String> p) throws Exception {
		List<Element> l = where(where(where(items("places.xml"), "type", p.get("Type")), "city", p.get("Province")), "district", p.get("District"));
		String word = p.getOrDefault("SearchTxt", "").trim().toLowerCase();
		l.removeIf(e -> !(e.getAttribute("name") + " " + e.getAttribute("desc")).toLowerCase().contains(word));
		if (!p.getOrDefault("lat", "").isEmpty() && !p.getOrDefault("long", "").isEmpty()) {
			double lat = num(p, "lat"), lon = num(p, "long");
			l.sort(Comparator.comparingDouble(e -> km(lat, lon, e)));
		}
		int page = p.getOrDefault("Page", "").isEmpty() ? 0 : (int) num(p, "Page");
		int from = Math.max(0, Math.min(l.size(), page * PAGE));
		return list("places", l.subList(from, Math.min(l.size(), from + PAGE)));
	}

	static List<String[]> posted(String place) {
		return posted.computeIfAbsent(place, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	static Object[] comments(String place) throws Exception {
		if (place == null || place.isEmpty() || where(items("places.xml"), "id", place).isEmpty()) return list("comments", new ArrayList<>());
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><comments>");
		List<String[]> l = new ArrayList<>();
		for (Element e : where(items("comments.xml"), "place_id", place))
			l.add(new String[] {e.getAttribute("name"), e.getAttribute("text"), e.getAttribute("fb_id")});
		synchronized (posted(place)) {
			l.addAll(posted(place));
		}
		for (String[] c : l)
			b.append("<comment name=\"").append(esc(c[0])).append("\" text=\"").append(esc(c[1])).append("\" fb_id=\"").append(esc(c[2])).append("\"/>");
		return reply(200, XML, b.append("</comments>"));
	}

	static Object[] postComment(Map<String, String> p) throws Exception {
		String place = p.getOrDefault("place_id", ""), name = p.getOrDefault("name", "").trim(), text = p.getOrDefault("text", "").trim();
		String reason = place.isEmpty() || where(items("places.xml"), "id", place).isEmpty() ? "unknown place_id"
				: name.isEmpty() ? "name is empty" : text.isEmpty() ? "text is empty" : null;
		if (reason != null) return reply(200, XML, "<response result=\"failed\" reason=\"" + esc(reason) + "\"/>");
		posted(place).add(new String[] {name, text, p.getOrDefault("fb_id", "")});
		return reply(200, XML, "<response result=\"complete\"/>");
	}

	/** Message=Success only when every number in the comma list is a phone number and msg is not empty. */
	static Object[] sms(String phones, String msg) {
		String error = phones == null || phones.trim().isEmpty() ? "no PhoneStr"
				: !phones.matches("\\s*\\+?[\\d\\s-]{3,}(\\s*,\\s*\\+?[\\d\\s-]{3,})*\\s*") ? "bad PhoneStr"
				: msg == null || msg.trim().isEmpty() ? "no msg" : null;
		return reply(200, TEXT, error != null ? "Status=Error&Message=" + error : "Status=OK&Message=Success&Sent=" + phones.split(",").length);
	}

	static Object[] rss(String host, String cat) throws Exception {
		List<Element> l = where(items("news.xml"), "cat", cat);
		if (l.isEmpty()) return null;
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>News ")
				.append(cat).append("</title><link>http://").append(host).append("/</link>");
		for (Element e : l)
			b.append("<item><title>").append(esc(e.getAttribute("title"))).append("</title><link>http://").append(host)
					.append("/RSS/rssfeed.ashx/NewsDetail/?ID=").append(e.getAttribute("id")).append("</link><idrsslink>").append(e.getAttribute("id"))
					.append("</idrsslink><content:encoded descp=\"").append(esc(e.getAttribute("descp"))).append("\" url=\"").append(esc(e.getAttribute("url")))
					.append("\"/></item>");
		return reply(200, XML, b.append("</channel></rss>"));
	}

	static Object[] page(String title, String head, String html, String text) {
		return reply(200, HTML, "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1><p>" + esc(head)
				+ "</p>" + html + "<p>" + esc(text) + "</p></body></html>");
	}

	static Object[] newsPage(String id) throws Exception {
		for (Element e : where(items("news.xml"), "id", id == null ? "-" : id))
			return page(e.getAttribute("title"), e.getAttribute("date"),
					(e.getAttribute("url").isEmpty() ? "" : "<img src=\"" + esc(e.getAttribute("url")) + "\">") + "<p>" + e.getAttribute("descp") + "</p>",
					e.getTextContent().trim());
		return null;
	}

	/** The blog post whose link ends with this segment (the app sends it percent-encoded; a "+" is read as a space too). */
	static Object[] blogPage(String last) throws Exception {
		for (Element e : items("blog.xml")) {
			String seg = e.getAttribute("link").substring(e.getAttribute("link").lastIndexOf('/') + 1);
			if (seg.equals(last) || seg.equals(last.replace('+', ' ')))
				return page(e.getAttribute("title"), e.getAttribute("update") + " · " + e.getAttribute("viewCount") + " views · "
						+ e.getAttribute("commentCount") + " comments", "", e.getTextContent().trim());
		}
		return null;
	}

	/** The zip of data/bikes/NAME, its entries under NAME/ (folders first, then their files). */
	static Object[] bikeZip(String name) throws IOException {
		File dir = data("bikes/" + name);
		if (!name.matches("[\\w-]+") || !dir.isDirectory()) return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir.toPath())) {
			for (Path f : (Iterable<Path>) files.sorted()::iterator) {
				String entry = (name + "/" + dir.toPath().relativize(f)).replace(File.separatorChar, '/');
				boolean folder = Files.isDirectory(f);
				zip.putNextEntry(new ZipEntry(folder && !entry.endsWith("/") ? entry + "/" : entry));
				if (!folder) Files.copy(f, zip);
				zip.closeEntry();
			}
		}
		return reply(200, "application/zip", bytes.toByteArray());
	}
}
