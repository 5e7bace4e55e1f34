package com.symelix.shortnews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.StackView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: serves the posts of the file named by -Dnews (stubs/news.tsv by default), opens the app twice
 * as a user would and prints what its screens show. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		NewsServer server=new NewsServer(Paths.get(System.getProperty("news", "stubs/news.tsv")));
		try
		{
			for(int launch=1;launch<=2;launch++)
			{
				System.out.println("== Launch "+launch);
				MainActivity main=launch();
				Intent next=shadowOf(main).getNextStartedActivity();
				if(ShadowToast.getTextOfLatestToast()!=null)
				{
					System.out.println("Toast: "+ShadowToast.getTextOfLatestToast());
				}
				else if(next!=null)
				{
					printPages(Robolectric.buildActivity(FlipNewsActivity.class, next).setup().get());
				}
			}
		}
		finally
		{
			server.stop();
		}
	}

	/**
	 * Opens MainActivity as the launcher icon does and waits for the fetch it starts.
	 */
	static MainActivity launch() throws InterruptedException {
		MainActivity main=Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForFetch();
		return main;
	}

	/**
	 * Waits, ten seconds at most, until a news fetch that MainActivity started has ended, then runs its result
	 * on the main looper. The fetch runs on AsyncTask's serial executor, so a task queued after it runs once
	 * it is done.
	 */
	private static void waitForFetch() throws InterruptedException {
		CountDownLatch fetched=new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
		fetched.await(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void printPages(FlipNewsActivity news) {
		List<View> pages=pages(news);
		for(int page=0;page<pages.size();page++)
		{
			System.out.println("-- Page "+(page+1)+" of "+pages.size());
			printTexts(pages.get(page));
		}
	}

	/**
	 * The pages of the news screen's flipView in order, each shown in its turn.
	 */
	static List<View> pages(FlipNewsActivity news) {
		StackView flipView=news.findViewById(R.id.flipView);
		List<View> pages=new ArrayList<>();
		for(int page=0;page<flipView.getAdapter().getCount();page++)
		{
			flipView.setDisplayedChild(page);
			pages.add(flipView.getCurrentView());
		}
		return pages;
	}

	private static void printTexts(View view) {
		if(view instanceof TextView)
		{
			System.out.println(((TextView) view).getText());
		}
		else if(view instanceof ViewGroup)
		{
			for(int i=0;i<((ViewGroup) view).getChildCount();i++)
			{
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
