/*
 * Stand-in for the game's servers (updates.example and stats.example), which can't be had: a plain
 * HTTP server on this machine. A GET serves the file at the request's path from its folder; a POST
 * logs the query and form fields it got, keeps them for a reader, and answers a small JSON object.
 * The code's URLs stay as written: point them here with http.proxyHost=127.0.0.1 and
 * http.proxyPort=port().
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GameServer implements HttpHandler {

	private final File folder;
	private final HttpServer server;
	/** The fields of each POST received, query and form together, in the order they came. */
	public final BlockingQueue<Map<String, String>> posts = new LinkedBlockingQueue<Map<String, String>>();

	public GameServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), fields);
			parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), fields);
			System.out.println("GameServer: POST " + host + path + " " + fields);
			posts.add(fields);
			body = ("{\"status\":\"ok\",\"fields\":" + fields.size() + "}").getBytes("UTF-8");
		} else {
			File file = new File(folder, path);
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = "not found".getBytes("UTF-8");
			}
			System.out.println("GameServer: GET " + host + path + " " + status);
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void parse(String form, Map<String, String> fields) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int index = pair.indexOf('=');
			String name = index < 0 ? pair : pair.substring(0, index);
			String value = index < 0 ? "" : pair.substring(index + 1);
			fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}
}
