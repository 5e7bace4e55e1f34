/*
 * Drives MainActivity launches under Robolectric against a NewsServer fed from a temporary
 * tab-separated file, or against a bare HTTP page, and checks each outcome: either the news screen
 * is started and MainActivity finishes, or the loading screen stays. Launches within one test
 * share the app database, so a later launch sees what an earlier one stored. The server field
 * holds whichever stub a test started, so the cleanup can stop it.
 */
package com.symelix.shortnews;

import static com.symelix.shortnews.Launcher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.example.db.DatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * serve creates news.tsv here with newFile, which throws if the file already exists, so a test
	 * can call serve only once.
	 */
	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	private NewsServer server;

	@After
	public void stopServer() {
		if(server!=null)
		{
			server.stop();
		}
	}

	@Test
	public void firstLaunchStoresEveryPostAndOpensTheNewsScreen() throws Exception {
		server=new NewsServer(Paths.get("stubs/news.tsv"));
		MainActivity main=launch();

		assertOpensNews(main);
		List<String> titles=storedTitles();
		assertEquals(3, titles.size());
		assertTrue(titles.contains("It's the coldest week of the year"));
		assertTrue(titles.contains("Science & Technology fair draws crowds"));
	}

	@Test
	public void laterLaunchStoresOnlyNewerPostsAndOpensTheNewsScreenEvenWithNoneNewerOrNoReply() throws Exception {
		// The launch against guids 1 and 2 stores both; rewriting the same file then adds guid 3,
		// which the server picks up at its next request because it rereads the file.
		Path posts=serve(post(1, "One"), post(2, "Two"));
		launch();
		Files.write(posts, Arrays.asList(post(1, "One"), post(2, "Two"), post(3, "Three")));

		assertOpensNews(launch());
		// Only guid 3 was added, and rows come back by guid descending, so the list is Three, Two,
		// One with no duplicates of the first two.
		assertEquals(Arrays.asList("Three", "Two", "One"), storedTitles());

		// Nothing above guid 3 is left, so the server answers with success 0; the launch must
		// still open the news screen and show no toast.
		assertOpensNews(launch());
		assertEquals(3, storedTitles().size());
		assertNull(ShadowToast.getTextOfLatestToast());

		// With the server stopped the request gets no reply, yet stored posts still lead to the
		// news screen.
		server.stop();
		assertOpensNews(launch());
	}

	@Test
	public void storedNewsOfflineOpensTheNewsScreenAtOnce() throws Exception {
		serve(post(1, "One"));
		launch();
		goOffline();

		// Built directly instead of through launch, so nothing waits for background work: the news
		// screen must be started during setup itself.
		MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();

		assertOpensNews(main);
	}

	@Test
	public void nothingStoredOfflineToastsAndStaysOnTheLoadingScreen() throws Exception {
		goOffline();
		MainActivity main=launch();

		assertEquals(main.getString(R.string.news_2), ShadowToast.getTextOfLatestToast());
		assertStays(main);
	}

	@Test
	public void serverWithNoNewsToastsAndStays() throws Exception {
		serve();
		MainActivity main=launch();

		assertEquals(main.getString(R.string.news_1), ShadowToast.getTextOfLatestToast());
		assertStays(main);
	}

	@Test
	public void replyThatIsNotJsonOrNoReplyIsOnlyLogged() throws Exception {
		HttpServer page=HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", exchange -> {
			byte[] body="<html>Down for maintenance</html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		// Routes the app's HTTP requests to this page the same way NewsServer does, so every
		// request gets the HTML body.
		System.setProperty("http.proxyHost", page.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
		try
		{
			assertStays(launch());
		}
		finally
		{
			page.stop(0);
		}
		// The page is stopped but the proxy properties still point at its port, so this launch
		// gets no reply at all.
		assertStays(launch());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsScreenShowsEveryPostNewestFirstOnePostAPage() throws Exception {
		// Served out of guid order; the pages must still come out by guid descending.
		serve(post(1, "One"), post(3, "Three"), post(2, "Two"));
		Intent next=shadowOf(launch()).getNextStartedActivity();
		FlipNewsActivity news=Robolectric.buildActivity(FlipNewsActivity.class, next).setup().get();

		List<String> titles=new ArrayList<>();
		for(View page : Launcher.pages(news))
		{
			titles.add(((TextView) page.findViewById(R.id.title)).getText().toString());
		}
		assertEquals(Arrays.asList("Three", "Two", "One"), titles);
	}

	@Test
	public void optionsMenuHasSettings() throws Exception {
		goOffline();
		RoboMenu menu=new RoboMenu(RuntimeEnvironment.getApplication());

		assertTrue(launch().onCreateOptionsMenu(menu));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle().toString());
	}

	private static String post(int guid, String title) {
		// Builds one line in NewsServer's column order; post(2, "Two") gives guid 2, title Two,
		// category World, description Text of Two, an empty video field and source title Desk.
		return guid+"\t"+title+"\tWorld\tText of "+title+"\t2026-12-0"+guid+"\thttp://img/"+guid+"\t\tDesk\thttp://link/"+guid;
	}

	private Path serve(String... posts) throws Exception {
		Path file=folder.newFile("news.tsv").toPath();
		Files.write(file, Arrays.asList(posts));
		server=new NewsServer(file);
		return file;
	}

	private static void goOffline() {
		Context context=RuntimeEnvironment.getApplication();
		// A null active network makes JsonUtils.isNetworkAvailable return false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void assertOpensNews(MainActivity main) {
		Intent next=shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(FlipNewsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/** No screen switch: the loading screen still shows. */
	private static void assertStays(MainActivity main) {
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
		ArrayList<View> shown=new ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(shown, main.getString(R.string.loading), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
	}

	private static List<String> storedTitles() {
		List<String> titles=new ArrayList<>();
		// A fresh helper opens the same database file the app wrote, so the titles come back
		// ordered by guid descending.
		Cursor cur=new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllNewsTableInfo();
		while(cur.moveToNext())
		{
			titles.add(cur.getString(cur.getColumnIndexOrThrow("title")));
		}
		cur.close();
		return titles;
	}
}
