/*
 * Extends GetNameActivity with a destination list in which entries labelled (まとめて表示) group several
 * destinations together. Tapping a row moves one level down: a 50-on row starts
 * GetNameParserTaskName, a stop name starts GetNameParserTaskDestSelectable, and a destination
 * opens StatusListActivity with NAME and URL extras. A grouped row opens a checklist dialog
 * instead; pressing OK appends the checked entries' param1 values to the grouped link and their
 * labels to its name. goBack rebuilds the previous level from the cached item lists without
 * fetching again.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.gr.java_conf.hatalab.blb.StatusListActivity;

public class GetNameActivitySelectable extends GetNameActivity {
	private LinkListAdapterSelectable linkListAdapterSelectable;

	/**
	 * List type for destination lists whose grouped entries open a selection dialog; setType and
	 * goBack treat it like TYPE_DEST.
	 */
	public static final int TYPE_DEST_SELECTABLE = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ItemLink selectedLink;
		switch (currentListType) {
		case TYPE_50ON:
			selectedLink = m50onItems.get(position);
			// A new list and adapter are made for each fetch so that results from an earlier
			// choice do not mix in; m50onItems is kept for goBack.
			mNameItems = null;
			mNameItems = new ArrayList<ItemLink>();
			linkListAdapter = new LinkListAdapter(this, mNameItems);
			(new GetNameParserTaskName(this, linkListAdapter)).execute(mBaseURL, selectedLink.getNameURL());
			break;
		case TYPE_NAME:
			selectedLink = mNameItems.get(position);
			mDestItems = null;
			mDestItems = new ArrayList<ItemLink>();
			// The stop name is passed to the task as a third parameter.
			linkListAdapter = new LinkListAdapter(this, mDestItems, 14, 18);
			(new GetNameParserTaskDestSelectable(this, linkListAdapter)).execute(mBaseURL, selectedLink.getNameURL(), selectedLink.getName());
			break;
		case TYPE_DEST:
			selectedLink = mDestItems.get(position);
			Intent intent = new Intent(this, StatusListActivity.class);
			intent.putExtra("NAME", selectedLink.getName());
			// The URL is the base URL, the link path and param1 joined with no separator, so
			// param1 has to carry its own delimiters.
			intent.putExtra("URL", mBaseURL + selectedLink.getNameURL() + selectedLink.getParam1());
			startActivity(intent);
			break;
		case TYPE_DEST_SELECTABLE:
			selectedLink = mDestItems.get(position);
			// Grouped rows are recognised only by this label text.
			if (selectedLink.getName().contains("(まとめて表示)")) {
				// まとめて表示の項目は選択ダイアログを表示
				showListViewDialog(position);
			} else {
				intent = new Intent(this, StatusListActivity.class);
				intent.putExtra("NAME", selectedLink.getName());
				intent.putExtra("URL", mBaseURL + selectedLink.getNameURL() + selectedLink.getParam1());
				startActivity(intent);
			}
			break;
		}
	}

	private void showListViewDialog(final int position) {
		final ArrayList<ItemLink> items = new ArrayList<ItemLink>();
		final ItemLink nameLink = mDestItems.get(position);
		// まとめて表示の対象になるバス停を集めてチェックを入れる
		int stopCount = 0;
		for (int i = 0; i < mDestItems.size(); i++) {
			if (i == position)
				continue;
			ItemLink link = mDestItems.get(i);
			if (link.getName().contains("(まとめて表示)"))
				continue;
			if (nameLink.getParam1().contains(link.getParam1())) {
				// For this base URL, the dash-separated stop codes of the matches are counted in
				// list order, and a row is checked only while the running total stays below 50;
				// codes 10-11 add 2, for example, and once the total reaches 50 every later match
				// is added unchecked.
				if (mBaseURL.startsWith("http://www.busloca-oita.com/blsys/")) { // 大分バス
					// 停留所コードの合計が50未満の間だけチェックを入れる
					String[] stopCodes = link.getParam1().split("-");
					stopCount += stopCodes.length;
					if (stopCount < 50) {
						link.setChecked(true);
					} else {
						link.setChecked(false);
					}
				} else {
					link.setChecked(true);
				}
				items.add(link);
			} else {
				link.setChecked(false);
			}
		}

		// ダイアログ
		final AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("行き先を選択")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// items holds the same ItemLink objects that the dialog toggles, so OK sees the
				// latest checks.
				showStatusListView(items, nameLink);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();

		// ListView
		final LinkListAdapterSelectable lAdapter = new LinkListAdapterSelectable(this, items);

		ListView dialogListView = new ListView(this);
		dialogListView.setAdapter(lAdapter);
		dialogListView.setScrollingCacheEnabled(false);
		dialogListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedViewPosition, long id) {
				// チェックボックスを反転する
				ListView listView = (ListView) parent;
				// Flips the flag stored on the ItemLink itself, then redraws the list so the
				// checkbox shows it.
				ItemLink selectedLink = (ItemLink) listView.getItemAtPosition(clickedViewPosition);
				if (selectedLink.isChecked()) {
					selectedLink.setChecked(false);
				} else {
					selectedLink.setChecked(true);
				}
				lAdapter.notifyDataSetChanged();
			}
		});

		dialog.setView(dialogListView);

		dialog.show();
	}

	private void showStatusListView(ArrayList<ItemLink> items, ItemLink nameLink) {
		String nameURL;
		String name;

		// 戻り値の生成
		if (nameLink.getName().contains("\n")) {
			int index = nameLink.getName().indexOf("\n");
			name = nameLink.getName().substring(0, index);
		} else {
			name = nameLink.getName();
		}
		// Starts from the grouped row's link path; that row's own param1 is not appended, only the
		// values of the chosen rows.
		nameURL = nameLink.getNameURL();

		boolean allDeselected = true;
		// Example: for a grouped row A\nall and one checked row X\nEast with param1 &s=1, the name
		// becomes A\nEast and the URL becomes base + path + &s=1.
		for (int j = 0; j < items.size(); j++) {
			ItemLink link = items.get(j);
			if (link.isChecked()) {
				nameURL += link.getParam1();
				name += "\n" + trimFirstLine(link.getName());
				allDeselected = false;
			}
		}
		// When nothing is checked, the toast says everything will be shown and every dialog item
		// is appended instead.
		if (allDeselected) {
			Toast.makeText(this, "すべて選択で表示します。", Toast.LENGTH_SHORT).show();
			for (int i = 0; i < items.size(); i++) {
				ItemLink link = items.get(i);
				nameURL += link.getParam1();
				name += "\n" + trimFirstLine(link.getName());
			}
		}

		Intent intent = new Intent(this, StatusListActivity.class);
		intent.putExtra("NAME", name);
		intent.putExtra("URL", mBaseURL + nameURL);
		startActivity(intent);
	}

	/**
	 * Returns the text after the first newline, an empty string if that newline ends the text, or
	 * the text unchanged if there is no newline; X\nEast gives East.
	 */
	private String trimFirstLine(String string) {
		if (string.contains("\n")) {
			int index = string.indexOf("\n");
			if (string.length() > index + 1) {
				return string.substring(index + 1);
			} else {
				return "";
			}
		} else {
			return string;
		}
	}

	@Override
	public void setType(int type) {
		// The type is stored before the title switch; a type not listed there keeps the current
		// title.
		currentListType = type;
		// タイトル
		switch (currentListType) {
		case TYPE_CMPY:
			txtTitle.setText("バス会社を選択");
			break;
		case TYPE_50ON:
			txtTitle.setText("50音から選択");
			break;
		case TYPE_NAME:
			txtTitle.setText("バス停を選択");
			break;
		case TYPE_DEST:
		case TYPE_DEST_SELECTABLE:
			txtTitle.setText("行き先を選択");
			break;
		}
	}

	@Override
	protected void goBack() {
		// Going back reuses the cached lists instead of fetching again; from the 50-on list it
		// closes the activity, and any other type leaves the screen unchanged.
		switch (currentListType) {
		case TYPE_50ON:
			finish();
			break;
		case TYPE_NAME:
			linkListAdapter =  new LinkListAdapter(this, m50onItems);
			setListAdapter(linkListAdapter);
			setType(TYPE_50ON);
			break;
		case TYPE_DEST:
		case TYPE_DEST_SELECTABLE:
			linkListAdapter =  new LinkListAdapter(this, mNameItems);
			setListAdapter(linkListAdapter);
			setType(TYPE_NAME);
			break;
		}
	}
	
	@Override
	public void setEmptyText(String text) {
		txtEmpty.setText(text);
	}
}
