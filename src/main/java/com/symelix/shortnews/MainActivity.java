/*
 * Startup screen that fills the local news table from a server, then opens FlipNewsActivity.
 * onCreate counts the stored rows. With rows and a network, it requests only the latest news. With
 * no rows, it requests all news. Offline with rows, it opens the flip screen at once. GetNewsTask
 * downloads the JSON away from the main thread, and onPostExecute inserts each post before calling
 * SetActivity. The is_new flag decides whether an empty or unparsable reply still opens the stored
 * news.
 */
package com.symelix.shortnews;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.widget.Toast;

import com.example.db.DatabaseHelper;
import com.example.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	DatabaseHelper dbHelper;
	/**
	 * Set to true only when rows already exist and the latest-news request was started, so
	 * failures can fall back to stored news.
	 */
	boolean is_new=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		dbHelper=new DatabaseHelper(getApplicationContext());
		
		Cursor cur=dbHelper.getAllNewsTableInfo();
		
		if(cur.getCount()>0)
		{
			if(JsonUtils.isNetworkAvailable(MainActivity.this))
			{

				is_new=true;
				
				// The returned number becomes the guid query parameter of the latest-news request.
				int id=dbHelper.getNewsMaxColumnData();
					
				new GetNewsTask().execute("http://news-server.example/ShortNews/getAllLatestNews.php?guid="+id);
					
			}
			else
			{
				SetActivity();
			}
		}
		else
		{
			if(JsonUtils.isNetworkAvailable(MainActivity.this))
			{
				try
				{
					// The catch covers only starting the task; download problems show up later in
					// onPostExecute.
					new GetNewsTask().execute("http://news-server.example/ShortNews/getAllNews.php");
				}
				catch(Exception e)
				{
					Toast.makeText(MainActivity.this, getResources().getString(R.string.news_2), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(MainActivity.this, getResources().getString(R.string.news_2), Toast.LENGTH_SHORT).show();
				
			}
			
		}
		// The cursor is used only for its count, so it can close even while the task is still
		// running.
		cur.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void SetActivity()
	{
		Intent intmain=new Intent(MainActivity.this, FlipNewsActivity.class);
		startActivity(intmain);
		// Finishing this activity means Back from the flip screen does not return to this loader.
		finish();
	}
		
	public class GetNewsTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... urls) {
			
			// Runs on a background thread; the returned string goes to onPostExecute on the main
			// thread.
			return JsonUtils.getJSONString(urls[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				// A reply that fails to parse is logged; with nothing stored, no screen switch happens.
				JSONObject mainJson=new JSONObject(result);
				
				String success=mainJson.getString("success");
				if(success.equals("1"))
				{
					JSONArray jsonArray=mainJson.getJSONArray("posts");
					// Each post becomes one row; Html.fromHtml turns markup into plain text, so
					// "&amp;" is stored as "&", and readed 0 marks the row unread.
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject objJson=jsonArray.getJSONObject(i);
						
						ContentValues contentvalues=new ContentValues();
						
						contentvalues.put("guid", objJson.getInt("guid"));
						contentvalues.put("title", Html.fromHtml(objJson.getString("title")).toString());
						contentvalues.put("category", Html.fromHtml(objJson.getString("category")).toString());
						contentvalues.put("description", Html.fromHtml(objJson.getString("description")).toString());
						contentvalues.put("postdate", Html.fromHtml(objJson.getString("postdate")).toString());
						contentvalues.put("imgurl", Html.fromHtml(objJson.getString("imgurl")).toString());
						// The JSON key video_id is stored under the videourl column.
						contentvalues.put("videourl", Html.fromHtml(objJson.getString("video_id")).toString());
						contentvalues.put("readed", 0);
						contentvalues.put("source_title", Html.fromHtml(objJson.getString("source_title")).toString());
						contentvalues.put("source_link", Html.fromHtml(objJson.getString("source_link")).toString());
						
						dbHelper.InsertData("Table_News", contentvalues, null);
					}
					
					SetActivity();
					
				}
				else
				{
					// Any success value other than "1" ends here.
					if(is_new)
					{
						SetActivity();
					}
					else
					{
						Toast.makeText(MainActivity.this, getResources().getString(R.string.news_1), Toast.LENGTH_SHORT).show();
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Stored news is still shown when the incremental fetch gives no usable reply.
				if(is_new)
				{
					SetActivity();
				}
			}
		}
	}
	
	
}
