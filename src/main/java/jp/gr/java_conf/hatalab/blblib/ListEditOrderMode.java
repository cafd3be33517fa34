/*
 * Lets the user reorder stored bookmarks with up and down arrows on each row. An arrow tap calls
 * moveUpItem or moveDownItem with the row position. Each method first writes the change to storage
 * through swapItem, then swaps the two items' order values and their places in the list the
 * adapter wraps, and refreshes the rows.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import jp.gr.java_conf.hatalab.blb.BookMark;

public class ListEditOrderMode extends ListActivity {
	private MainListAdapterEditOrder bookmarkListAdapter = null;
	private ArrayList<ItemLink> mBookMarkItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_list_order);

		// List preparation
		mBookMarkItems = BookMark.getBookMarkItems(this);

		bookmarkListAdapter = new MainListAdapterEditOrder(this, mBookMarkItems);
		bookmarkListAdapter.setListEditOrderModeActivity(this);
		setListAdapter(bookmarkListAdapter);

		ListView listView = getListView();
		listView.setItemsCanFocus(true);

		final ViewGroup finishEditMode = (ViewGroup) findViewById(R.id.finishEditMode);

		finishEditMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @param position
	 */
	public void moveUpItem(int position) {
		if (position < 1) {
			// 先頭より上には動かせない
			return;
		} else {
			int destPosition = position - 1;
			// Storage is updated before the in-memory swap, so swapItem still sees each item with
			// its old order value and passes each item with the other item's order to
			// BookMark.updateBookMarkItem.
			swapItem(position, destPosition);

			ItemLink currentItem = mBookMarkItems.get(position);
			ItemLink upItem = mBookMarkItems.get(destPosition);
			// order
			String currentOrder = currentItem.getOrder();
			currentItem.setOrder(upItem.getOrder());
			upItem.setOrder(currentOrder);

			// List
			mBookMarkItems.remove(position);
			mBookMarkItems.add(position, upItem);
			mBookMarkItems.remove(destPosition);
			mBookMarkItems.add(destPosition, currentItem);
			bookmarkListAdapter.notifyDataSetChanged();
			return;
		}
	}

	/**
	 * @param position
	 */
	public void moveDownItem(int position) {
		int dataSize = mBookMarkItems.size();
		int dataSizeAdjustedZeroOrigin = dataSize - 1;
		// With 5 items the last index is 4 and endPosition is 3, so rows 0 to 3 can move down; for
		// an empty or one-item list endPosition is negative and every call returns at once.
		int endPosition = dataSizeAdjustedZeroOrigin - 1;

		if (endPosition < position) {
			// 末尾より下には動かせない
			return;
		} else {
			int destPosition = position + 1;
			swapItem(position, destPosition);

			ItemLink currentItem = mBookMarkItems.get(position);
			ItemLink downItem = mBookMarkItems.get(destPosition);

			// order
			String currentOrder = currentItem.getOrder();
			currentItem.setOrder(downItem.getOrder());
			downItem.setOrder(currentOrder);

			mBookMarkItems.remove(position);
			mBookMarkItems.add(position, downItem);
			mBookMarkItems.remove(destPosition);
			mBookMarkItems.add(destPosition, currentItem);
			bookmarkListAdapter.notifyDataSetChanged();
			return;
		}
	}

	/**
	 * 保存されたbookmarkの並び順を入れ替える.
	 * 
	 * @param position1
	 * @param position2
	 */
	private void swapItem(int position1, int position2) {
		int totalCount = bookmarkListAdapter.getCount();

		// Both positions must lie within the adapter's count, otherwise storage is left unchanged.
		if (position1 >= 0 && position1 < totalCount && position2 >= 0 && position2 < totalCount) {
			ItemLink item1 = bookmarkListAdapter.getItem(position1);
			ItemLink item2 = bookmarkListAdapter.getItem(position2);
			BookMark.updateBookMarkItem(getApplicationContext(), item2.getOrder(), item1);
			BookMark.updateBookMarkItem(getApplicationContext(), item1.getOrder(), item2);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
