/*
 * Stand-in for the forum server that the app's ForumManager talks to, which can't be had here. It
 * serves the forum that a plain data file describes (see forum.txt) on the JDK's HTTP server, from
 * that data and its own state:
 *   GET /config      the config flags
 *   GET /user        the member of the session that the Cookie and X-Session-Token headers carry
 *   POST /signout    ends that session
 *   GET /statistics  counted from the data (threads, posts, members, members and sessions online)
 *   GET /avatar/...  the avatar image, avatar.png beside the data file
 * Start: java stubs/forum/ForumServer.java stubs/forum/forum.txt 8765
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ForumServer {
	private final Map<String, String> config = new LinkedHashMap<>();
	private final Map<String, String[]> members = new LinkedHashMap<>();
	private final List<String[]> sessions = new ArrayList<>();
	private final List<Integer> threadPosts = new ArrayList<>();
	private final byte[] avatar;
	private final HttpServer server;

	private ForumServer(Path data, int port) throws IOException {
		for(String line : Files.readAllLines(data)) {
			String[] fields = line.split("\\|", -1);
			switch(fields[0]) {
				case "config" -> this.config.put(fields[1], fields[2]);
				case "member" -> this.members.put(fields[1], fields);
				case "session" -> this.sessions.add(fields);
				case "thread" -> this.threadPosts.add(Integer.valueOf(fields[2]));
				default -> {
				}
			}
		}

		this.avatar = Files.readAllBytes(data.resolveSibling("avatar.png"));
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.server.createContext("/", this::handle);
		this.server.start();
	}

	public static ForumServer start(Path data, int port) throws IOException {
		return new ForumServer(data, port);
	}

	public void stop() {
		this.server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(Path.of(args[0]), Integer.parseInt(args[1]));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] session = this.sessions.stream()
				.filter(s -> s[1].equals(exchange.getRequestHeaders().getFirst("Cookie"))
						&& s[2].equals(exchange.getRequestHeaders().getFirst("X-Session-Token")))
				.findFirst().orElse(null);
		if(path.startsWith("/avatar/")) {
			this.send(exchange, 200, "image/png", this.avatar);
		}
		else if(path.equals("/config")) {
			this.sendJson(exchange, 200, json(this.config));
		}
		else if(path.equals("/statistics")) {
			Map<String, Object> statistics = new LinkedHashMap<>();
			Set<String> online = new HashSet<>();
			this.sessions.forEach(s -> online.add(s[3]));
			statistics.put("totalThreads", this.threadPosts.size());
			statistics.put("totalPosts", this.threadPosts.stream().mapToInt(Integer::intValue).sum());
			statistics.put("totalMembers", this.members.size());
			statistics.put("activeMembers", online.size());
			statistics.put("totalOnline", this.sessions.size());
			this.sendJson(exchange, 200, json(statistics));
		}
		else if(session == null && (path.equals("/user") || path.equals("/signout"))) {
			this.sendJson(exchange, 401, json(Map.of("message", "You are not signed in")));
		}
		else if(path.equals("/user")) {
			String[] member = this.members.get(session[3]);
			Map<String, Object> user = new LinkedHashMap<>();
			user.put("userId", member[1]);
			user.put("userName", member[2]);
			if(!member[3].isEmpty()) {
				user.put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + member[3]);
			}
			this.sendJson(exchange, 200, json(user));
		}
		else if(path.equals("/signout") && exchange.getRequestMethod().equals("POST")) {
			this.sessions.remove(session);
			this.sendJson(exchange, 200, json(Map.of("result", "1")));
		}
		else {
			this.sendJson(exchange, 404, json(Map.of("message", "No such page: " + path)));
		}
	}

	private static String json(Map<String, ?> values) {
		StringBuilder json = new StringBuilder("{");
		values.forEach((key, value) -> {
			json.append(json.length() > 1 ? "," : "").append(quote(key)).append(':');
			json.append(value instanceof Number ? value.toString() : quote(value.toString()));
		});
		return json.append('}').toString();
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private void sendJson(HttpExchange exchange, int status, String json) throws IOException {
		this.send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
