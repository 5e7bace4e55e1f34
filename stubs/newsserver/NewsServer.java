/*
 * Stands in for the news server (news-server.example), which can't be had here. It listens on a free
 * loopback port and points the JVM's HTTP proxy at itself, so the app's URLs stay as they are. It serves
 * the posts of a tab-separated file, read afresh at each request, one post a line with the columns
 * guid, title, category, description, postdate, imgurl, video_id, source_title, source_link.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer {
	private static final String[] KEYS={"guid", "title", "category", "description", "postdate", "imgurl",
			"video_id", "source_title", "source_link"};

	private final Path posts;
	private final HttpServer server;

	public NewsServer(Path posts) throws IOException {
		this.posts=posts;
		server=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ShortNews/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri=exchange.getRequestURI();
		int after;
		if(uri.getPath().equals("/ShortNews/getAllNews.php"))
		{
			after=Integer.MIN_VALUE;
		}
		else if(uri.getPath().equals("/ShortNews/getAllLatestNews.php") && uri.getQuery()!=null && uri.getQuery().startsWith("guid="))
		{
			after=Integer.parseInt(uri.getQuery().substring("guid=".length()));
		}
		else
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body;
		try
		{
			body=reply(after).toString().getBytes(StandardCharsets.UTF_8);
		}
		catch(JSONException e)
		{
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try(OutputStream out=exchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/**
	 * {"success":"1","posts":[...]} with the posts whose guid is above after, or {"success":"0"} when there is none.
	 */
	private JSONObject reply(int after) throws IOException, JSONException {
		JSONArray found=new JSONArray();
		for(String line : Files.readAllLines(posts, StandardCharsets.UTF_8))
		{
			String[] fields=line.split("\t", -1);
			if(line.isBlank() || Integer.parseInt(fields[0])<=after)
			{
				continue;
			}
			JSONObject post=new JSONObject().put("guid", Integer.parseInt(fields[0]));
			for(int i=1;i<KEYS.length;i++)
			{
				post.put(KEYS[i], fields[i]);
			}
			found.put(post);
		}
		if(found.length()==0)
		{
			return new JSONObject().put("success", "0");
		}
		return new JSONObject().put("success", "1").put("posts", found);
	}
}
