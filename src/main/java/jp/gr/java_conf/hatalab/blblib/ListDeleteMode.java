/*
 * Lists stored bookmarks in rows whose delete control calls removeItem here, which deletes the
 * item from storage and from the list; tapping the footer view closes the screen.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import jp.gr.java_conf.hatalab.blb.BookMark;

public class ListDeleteMode extends ListActivity {
	private MainListAdapterDelete bookmarkListAdapter = null;
	private ArrayList<ItemLink> mBookMarkItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_list_delete);

		// List preparation
		mBookMarkItems = BookMark.getBookMarkItems(this);

		bookmarkListAdapter = new MainListAdapterDelete(this, mBookMarkItems);
		bookmarkListAdapter.setListDeleteModeActivity(this);
		setListAdapter(bookmarkListAdapter);

		ListView listView = getListView();
		listView.setItemsCanFocus(true);

		final ViewGroup finishDeleteMode = (ViewGroup) findViewById(R.id.finishDeleteMode);

		finishDeleteMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @param position
	 */
	public void removeItem(int position) {
		// The position comes from the row adapter and indexes the same list the adapter wraps. The
		// item is passed to BookMark.removeItem with its order value, then removed through the
		// adapter, which also refreshes the rows.
		ItemLink removeItem = mBookMarkItems.get(position);
		BookMark.removeItem(getApplicationContext(), removeItem.getOrder());
		bookmarkListAdapter.remove(removeItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
