/*
 * Binds bookmarks to delete-mode rows, splitting each name at its first line break into a name
 * line and a detail line, each written to a visible and a dummy text view. Each row's delete
 * control calls removeItem on the activity set through setListDeleteModeActivity; until that is
 * set, taps do nothing.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MainListAdapterDelete extends ArrayAdapter<ItemLink> {
	private LayoutInflater mInflater;
	/**
	 * These hold only the views of the row bound last and are reassigned on every getView call.
	 */
	private TextView mName;
	private TextView mDest;
	private Activity mActivity;
	private ListDeleteMode mListDeleteModeActivity;

	public MainListAdapterDelete(Context context, List<ItemLink> objects) {
		super(context, 0, objects);

		mActivity = (Activity) context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setListDeleteModeActivity(ListDeleteMode listDeleteModeActivity) {
		mListDeleteModeActivity = listDeleteModeActivity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.bookmark_row_delete, null);
		}

		ItemLink item = getItem(position);
		if (null != item) {

			mName = (TextView) convertView.findViewById(R.id.item_name);
			mDest = (TextView) convertView.findViewById(R.id.item_dest);

			TextView name_dmy = (TextView) convertView.findViewById(R.id.item_name_dummy);
			TextView dest_dmy = (TextView) convertView.findViewById(R.id.item_dest_dummy);

			String string = item.getName();
			// 改行位置を検索する
			int newlinePos = string.indexOf("\n");

			mDest.setMovementMethod(null);

			// リストの文字列を設定する
			if (-1 < newlinePos) {
				mName.setText(string.substring(0, newlinePos));
				name_dmy.setText(string.substring(0, newlinePos));
				if (string.length() > newlinePos) {
					mDest.setText(string.substring(newlinePos + 1, string.length()));
				}
				if (string.length() > newlinePos) {
					dest_dmy.setText(string.substring(newlinePos + 1, string.length()));
				}
			} else {
				mName.setText(string);
				mDest.setText("");
				name_dmy.setText(string);
				dest_dmy.setText("");
			}

			final View deleteImageRoot = convertView.findViewById(R.id.deleteImage);

			// The listener is replaced on every bind, so a recycled row reports the position it
			// now shows, and the rows are bound again after a removal.
			deleteImageRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mListDeleteModeActivity) {
						mListDeleteModeActivity.removeItem(position);
					}
				}
			});
		}
		return convertView;
	}
}
