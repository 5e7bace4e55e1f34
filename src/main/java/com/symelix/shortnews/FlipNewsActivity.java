/*
 * Opens the app database and binds its posts to a StackView through a SimpleCursorAdapter, copying
 * title, post date, source title and description into each card.
 */
package com.symelix.shortnews;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;
import android.widget.StackView;

import com.example.db.DatabaseHelper;

/**
 * The news screen: every stored post, newest first, one card a post.
 */
public class FlipNewsActivity extends Activity {
	DatabaseHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flipview_hindi_layout);

		dbHelper=new DatabaseHelper(getApplicationContext());

		StackView flipView=findViewById(R.id.flipView);
		// The cursor carries the _id column the adapter requires; with flags 0 it is not
		// re-queried when rows change.
		flipView.setAdapter(new SimpleCursorAdapter(this, R.layout.fragment_barrel, dbHelper.getAllNewsTableInfo(),
				new String[] {"title", "postdate", "source_title", "description"},
				new int[] {R.id.title, R.id.barrel_postedTime, R.id.barrel_writtenByActual, R.id.description}, 0));
	}
}
