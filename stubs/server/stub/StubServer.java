/*
 * Stand-in for the three servers the app's code names and that can't be reached here: the config
 * host (*.config-host.example: net_cfg.json beside this file, and the files under cdn/), the merge
 * SDK backend (*.sdk-service.example: usinit, uslogin, ussignin, uspay, usorder, usrole, uscheckpay,
 * each sign checked with the app key of src/main/assets/merge_sdk.properties) and the channel
 * gateway (https://gateway.example: the signed services of the channel SDK, and its real-name and
 * password pages). It is an HTTP proxy on loopback: start() points the JVM's http(s).proxyHost/Port
 * at it, answers CONNECT by ending TLS itself with a self-signed certificate for those host names
 * (made with keytool), and points javax.net.ssl.trustStore at that certificate. It answers from its
 * own state; the SMS codes it makes are printed, and an order stays unpaid until markPaid.
 * Its data holds one phone account whose mobile is not bound, 13800000000; its login shows the tip.
 * Alone: java -cp target/test-classes:ANDROID_ALL_JAR stub.StubServer [port]
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	static final String DIR = "stubs/server/stub/";
	static final String CHANNEL_APPID = "60021";
	static final String CHANNEL_KEY = "c1e5b7a39d2f4e68";
	static final String PASS = "changeit";

	/** The config host's net_cfg.json. */
	public static String config;
	/** The notice that login answers carry; none while noticeId is null. */
	public static String noticeId;
	public static String noticeContent;
	/** SMS codes sent, by mobile. */
	public static final Map<String, String> sms = new ConcurrentHashMap<>();
	/** When set, the body of every answer, as from a server that sends only that. */
	public static volatile String fixedAnswer;
	/** The data of the last signed request, by service. */
	public static final Map<String, String> received = new ConcurrentHashMap<>();
	/** Orders by id: paid or not. */
	public static final Map<String, Boolean> orders = new ConcurrentHashMap<>();
	static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	static final Map<String, Account> sessions = new ConcurrentHashMap<>();
	static final Map<String, String> mergeTokens = new ConcurrentHashMap<>();
	static final SecureRandom random = new SecureRandom();
	static Properties merge;
	static SSLContext tls;
	static ServerSocket server;

	static class Account {
		String uid;
		String mobile;
		String password;
		String token = "";
		String trueName = "";
		boolean bindMobile = true;
		int adult;
		int logins;

		Account(String mobile, String password) {
			this.uid = "" + (100000 + accounts.size());
			this.mobile = mobile;
			this.password = password;
			accounts.put(mobile, this);
		}
	}

	public static void main(String[] args) throws Exception {
		System.out.println("stub proxy on loopback port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
		Thread.currentThread().join();
	}

	/**
	 * Starts once, on the given port or any free one with 0, and returns the port.
	 */
	public static synchronized int start(int port) throws Exception {
		if (server != null) {
			return server.getLocalPort();
		}
		merge = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/merge_sdk.properties")) {
			merge.load(in);
		}
		config = new String(Files.readAllBytes(new File(DIR + "net_cfg.json").toPath()), StandardCharsets.UTF_8);
		new Account("13900000000", "abc123");
		new Account("13800000000", null).bindMobile = false;
		tls = tls();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		String p = "" + server.getLocalPort();
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
			System.setProperty(scheme + ".proxyPort", p);
		}
		Thread t = new Thread(StubServer::serve, "stub-server");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	public static void markPaid(String orderId) {
		orders.put(orderId, true);
	}

	static SSLContext tls() throws Exception {
		File dir = new File("target/stub-tls");
		File keys = new File(dir, "server.p12");
		File trust = new File(dir, "trust.p12");
		if (!trust.isFile()) {
			dir.mkdirs();
			keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=stub", "-ext", "SAN=dns:*.sdk-service.example,dns:*.config-host.example,dns:gateway.example",
					"-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS);
			keytool("-exportcert", "-alias", "stub", "-keystore", keys.getPath(), "-storepass", PASS, "-file", dir + "/stub.cer");
			keytool("-importcert", "-noprompt", "-alias", "stub", "-file", dir + "/stub.cer", "-storetype", "PKCS12",
					"-keystore", trust.getPath(), "-storepass", PASS);
		}
		System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
			throw new IOException("keytool failed");
		}
	}

	static void serve() {
		while (true) {
			try {
				Socket s = server.accept();
				new Thread(() -> handle(s)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	static void handle(Socket socket) {
		try (Socket s = socket) {
			Map<String, String> req = read(s.getInputStream());
			if (req == null) {
				return;
			}
			String host;
			String target = req.get("target");
			if ("CONNECT".equals(req.get("method"))) {
				host = target.substring(0, target.indexOf(':'));
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
				ssl.setUseClientMode(false);
				req = read(ssl.getInputStream());
				if (req != null) {
					answer(ssl.getOutputStream(), host, req);
				}
				ssl.close();
				return;
			}
			URI uri = URI.create(target);
			host = uri.getHost() != null ? uri.getHost() : req.get("host").replaceAll(":.*", "");
			req.put("target", (uri.getRawPath().isEmpty() ? "/" : uri.getRawPath()) + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
			answer(s.getOutputStream(), host, req);
		} catch (Exception e) {
			System.err.println("stub: " + e);
		}
	}

	/** Reads one request: method, target, lower-case headers and body. */
	static Map<String, String> read(InputStream in) throws IOException {
		String line = line(in);
		if (line == null || line.isEmpty()) {
			return null;
		}
		String[] first = line.split(" ");
		Map<String, String> req = new HashMap<>();
		req.put("method", first[0]);
		req.put("target", first[1]);
		while (!(line = line(in)).isEmpty()) {
			int colon = line.indexOf(':');
			req.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		byte[] body = new byte[Integer.parseInt(req.getOrDefault("content-length", "0"))];
		for (int n = 0; n < body.length; ) {
			int r = in.read(body, n, body.length - n);
			if (r < 0) {
				break;
			}
			n += r;
		}
		req.put("body", new String(body, StandardCharsets.UTF_8));
		return req;
	}

	/** One header line, read byte by byte so that nothing past the headers is taken. */
	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return buf.size() == 0 ? null : buf.toString("UTF-8");
			}
			if (c != '\r') {
				buf.write(c);
			}
		}
		return buf.toString("UTF-8");
	}

	static void answer(OutputStream out, String host, Map<String, String> req) throws Exception {
		String[] target = req.get("target").split("\\?", 2);
		String path = target[0];
		Map<String, String> form = form(req.get("body"));
		form.putAll(form(target.length > 1 ? target[1] : ""));
		String type = "application/json";
		String body = null;
		if (host.endsWith(".config-host.example")) {
			File file = new File(DIR + "cdn" + path);
			if (path.equals("/static/h5/net_cfg.json")) {
				body = config;
			} else if (!path.contains("..") && file.isFile()) {
				body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				type = path.endsWith(".js") ? "application/javascript" : "text/html";
			}
		} else if (host.endsWith(".sdk-service.example")) {
			body = merge(path.substring(1), form).toString();
		} else if (host.equals("gateway.example")) {
			if (path.equals("/")) {
				body = gateway(form).toString();
			} else {
				type = "text/html";
				body = page(path, req.get("method"), form);
			}
		}
		body = fixedAnswer != null ? fixedAnswer : body;
		byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: " + type
				+ "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	}

	static Map<String, String> form(String text) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** The merge SDK backend: path is "service/appId/channel/subChannel". */
	static JSONObject merge(String path, Map<String, String> form) throws Exception {
		String[] parts = path.split("/");
		String data = form.getOrDefault("data", "");
		if (parts.length != 4 || !parts[1].equals(merge.getProperty("appId"))
				|| !md5(path + data + merge.getProperty("appKey")).equals(form.get("sign"))) {
			return code(0, "签名错误");
		}
		received.put(parts[0], data);
		JSONObject d = new JSONObject(data);
		String userID = mergeTokens.get(d.optString("token"));
		switch (parts[0]) {
		case "usinit":
			String params = "{\"appid\":\"" + CHANNEL_APPID + "\",\"cpLoginKey\":\"" + CHANNEL_KEY + "\"}";
			return code(1, "success").put("data", new JSONObject().put("extension",
					Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8))));
		case "uslogin":
			JSONObject login = null;
			try {
				login = new JSONObject(d.optString("extension")).optJSONObject("data");
			} catch (JSONException e) {
				// not a login answer: refused below
			}
			Account a = login == null ? null : sessions.get(login.optString("sid"));
			if (a == null || !a.uid.equals(login.optString("uid"))) {
				return code(0, "登录验证失败");
			}
			return mergeToken(a);
		case "ussignin":
			a = accounts.get(d.optString("user"));
			if (a == null || a.password == null || !a.password.equals(d.optString("pwd"))) {
				return code(0, "用户名或密码错误");
			}
			return mergeToken(a);
		case "uspay":
		case "usorder":
			if (userID == null) {
				return code(0, "登录已失效");
			}
			String orderID = "M" + System.nanoTime();
			orders.put(orderID, false);
			return code(1, "success").put("data", new JSONObject().put("orderID", orderID).put("extension", ""));
		case "usrole":
			return userID == null ? code(0, "登录已失效") : code(1, "success");
		case "uscheckpay":
			String id = d.optString("orderID");
			if (!Boolean.TRUE.equals(orders.get(id))) {
				return code(0, "订单未支付");
			}
			return code(1, "success").put("data", new JSONObject().put("orderID", id).put("payState", 1));
		default:
			return code(0, "unknown service");
		}
	}

	static JSONObject mergeToken(Account a) throws Exception {
		String token = hex();
		mergeTokens.put(token, "9" + a.uid);
		return code(1, "success").put("data", new JSONObject().put("userID", "9" + a.uid).put("sdkUserID", a.uid)
				.put("username", a.mobile).put("sdkUserName", a.mobile).put("token", token)
				.put("isReg", a.logins == 1 ? 1 : 0).put("isNextDayLogin", 0).put("extension", ""));
	}

	/** The channel gateway's signed services. */
	static JSONObject gateway(Map<String, String> form) throws Exception {
		String service = form.getOrDefault("service", "");
		String data = form.getOrDefault("data", "");
		if (!CHANNEL_APPID.equals(form.get("appid"))
				|| !md5(service + CHANNEL_APPID + data + CHANNEL_KEY).equals(form.get("sign"))) {
			return state(0, "签名错误");
		}
		received.put(service, data);
		JSONObject d = new JSONObject(data);
		String mobile = d.optString("mobile");
		Account a = accounts.get(mobile);
		switch (service) {
		case "sdk.sms.send":
			String code = String.format("%06d", random.nextInt(1000000));
			sms.put(mobile, code);
			System.out.println("[stub SMS] to " + mobile + ": " + code);
			return state(1, "发送成功");
		case "sdk.login.phone":
			if (a != null && a.password != null) {
				return state(0, "手机号已被注册");
			}
			if (!d.optString("code").equals(sms.get(mobile))) {
				return state(0, "验证码错误");
			}
			sms.remove(mobile);
			return session(a != null ? a : new Account(mobile, null));
		case "sdk.login.token":
			String password = d.optString("password");
			if (a == null || password.isEmpty() || !(password.equals(a.token) || password.equals(a.password))) {
				return state(0, "登录已失效，请重新登录");
			}
			return session(a);
		case "sdk.realName.timing":
			a = accounts.get(d.optString("username"));
			if (a == null) {
				return state(0, "用户不存在");
			}
			return state(1, "success").put("data", new JSONObject().put("username", a.mobile)
					.put("realName", a.trueName.isEmpty() ? 0 : 1).put("adult", a.adult));
		case "sdk.pay.order":
			if (sessions.get(d.optString("sid")) == null) {
				return state(0, "登录已失效");
			}
			orders.put(d.optString("receiptNo"), false);
			return state(1, "下单成功").put("data", new JSONObject().put("orderId", d.optString("receiptNo"))
					.put("amount", d.optString("amount")).put("payState", 0));
		case "sdk.role.submit":
			return sessions.get(d.optString("sid")) == null ? state(0, "登录已失效") : state(1, "success");
		default:
			return state(0, "unknown service");
		}
	}

	static JSONObject session(Account a) throws Exception {
		String sid = hex();
		sessions.put(sid, a);
		a.token = hex();
		a.logins++;
		JSONObject data = new JSONObject().put("sid", sid).put("uid", a.uid).put("nick_name", a.mobile)
				.put("user_name", a.mobile).put("isBindMobile", a.bindMobile ? "1" : "0").put("trueNameType", "0")
				.put("isPhoneReg", a.password == null ? "1" : "0").put("token", a.token).put("trueName", a.trueName)
				.put("trueNameSwitch", "1").put("isOldUser", a.logins > 1 ? 1 : 0).put("adult", a.adult);
		if (noticeId != null) {
			data.put("noticeHtml", new JSONObject().put("0", new JSONObject().put("sId", noticeId).put("sContent", noticeContent)));
		}
		return state(1, "登录成功").put("data", data);
	}

	/** The real-name and password pages, and what their forms send. */
	static String page(String path, String method, Map<String, String> form) {
		Account a;
		if (path.equals("/realname")) {
			a = sessions.get(form.getOrDefault("sid", ""));
			if (a == null) {
				return html("登录已失效");
			}
			if (method.equals("GET")) {
				return html("<form method='post'><input type='hidden' name='sid' value='" + form.get("sid")
						+ "'>姓名<input name='name'>身份证号<input name='idcard'><button>提交</button></form>");
			}
			String idcard = form.getOrDefault("idcard", "");
			if (form.getOrDefault("name", "").isEmpty() || !idcard.matches("\\d{17}[\\dXx]")) {
				return html("姓名或身份证号有误");
			}
			a.trueName = form.get("name");
			a.adult = Integer.parseInt(idcard.substring(6, 10)) <= 2008 ? 1 : 0;
			return html("实名认证成功");
		}
		if (path.equals("/password")) {
			String mobile = form.getOrDefault("mobile", "");
			if (method.equals("GET")) {
				return html("<form method='post'><input name='mobile' value='" + mobile.replaceAll("\\D", "")
						+ "'>验证码<input name='code'>新密码<input name='password'><button>修改密码</button></form>");
			}
			a = accounts.get(mobile);
			if (a == null || !form.getOrDefault("code", "").equals(sms.get(mobile)) || form.getOrDefault("password", "").isEmpty()) {
				return html("验证码错误");
			}
			sms.remove(mobile);
			a.password = form.get("password");
			return html("密码已修改");
		}
		return null;
	}

	static String html(String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>" + body + "</body></html>";
	}

	static JSONObject code(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	static JSONObject state(int code, String msg) throws Exception {
		return new JSONObject().put("state", code(code, msg));
	}

	static String hex() {
		return new BigInteger(64, random).toString(16);
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
