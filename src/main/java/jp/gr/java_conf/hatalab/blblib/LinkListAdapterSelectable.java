/*
 * Shows each item as a row with a checkbox and a title, dropping the name's first line and sizing
 * the title by what remains; the sizes are fixed once in the constructor from the app name.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

public class LinkListAdapterSelectable extends ArrayAdapter<ItemLink> {
	private TextView mTitle;
	private TextView mDescr;
	private LayoutInflater mInflater;
	/**
	 * Title size in sp for text that is one line once the first line is dropped; multiline_h2 is
	 * used when a line break remains.
	 */
	private int multiline_h1 = 18;
	private int multiline_h2 = 14;
	
	public LinkListAdapterSelectable(Context context, List<ItemLink> objects) {
		super(context, 0, objects);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String appName = MyUtil.getAppName(context);
		// For the matching app the one-line size becomes 22 and the multi-line size stays 14; for
		// any other app both sizes end up 18.
		if (MyUtil.APP_NAME_BUSLOCA_SB.equalsIgnoreCase(appName)) {
			multiline_h1 = 22;
		} else {
			multiline_h2 = 18;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.name_list_row_selectable, null);
		}
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.item_checkbox);

		ItemLink item = getItem(position);
		if (null != item) {
			String name = item.getName();

			mTitle = (TextView) convertView.findViewById(R.id.item_title);
			if (name.contains("\n")) {
				// 最初の改行までを除く
				int idx = name.indexOf("\n");
				int length = name.length();
				if (length > idx + 1) {
					name = name.substring(idx + 1);
				} else {
					name = "";
				}
			}

			// For example "Stop\nBus 1\nBus 2" is cut to "Bus 1\nBus 2" and gets the multi-line
			// size, while "Stop\nBus 1" becomes "Bus 1" and gets the one-line size.
			if (name.contains("\n")) {
				mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, multiline_h2);
			} else {
				mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, multiline_h1);
			}
			mTitle.setText(name);

			cb.setChecked(item.isChecked());
		}
		return convertView;
	}

}
