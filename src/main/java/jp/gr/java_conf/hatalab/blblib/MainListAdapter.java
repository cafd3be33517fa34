/*
 * Binds each bookmark to a row with a name line, a detail line and a web mark, and picks how to
 * show it from the item's content type. Rows are recycled, so each bind resets every property it
 * touches: max lines, movement method, background, padding and the mark's visibility.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MainListAdapter extends ArrayAdapter<ItemLink> {
	private int mDefaultPaddingBottom;
	int mSeparatorBackgroundColorID = R.color.lightgrey;
	private LayoutInflater mInflater;
	private Activity mActivity;

	public MainListAdapter(Context context, List<ItemLink> objects) {
		super(context, 0, objects);
		mActivity = (Activity) context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Bottom padding for normal rows, read once so that a recycled separator row can be
		// restored to it.
		mDefaultPaddingBottom = context.getResources().getDimensionPixelSize(R.dimen.list_row_padding_bottom);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.bookmark_row, null);
		}

		ItemLink item = getItem(position);
		if (null != item) {
			TextView name = (TextView) convertView.findViewById(R.id.item_name);
			TextView dest = (TextView) convertView.findViewById(R.id.item_dest);
			ImageView webMark = (ImageView) convertView.findViewById(R.id.web_mark);
			String string = item.getName();
			item.getNameURL();
			// 改行位置を検索する
			int newlinePos = string.indexOf("\n");

			// HTMLテキストの場合はHTMLとして設定
			if (item.getContentType() == ItemLink.TYPE_NONE) {
				dest.setMaxLines(1024);
				name.setText(null);
				dest.setMovementMethod(LinkMovementMethod.getInstance());
				MyUtil.setTextViewHTML(dest, string, mActivity);
			} else {
				dest.setMaxLines(3);
				dest.setMovementMethod(null);
				// リストの文字列を設定する
				if (-1 < newlinePos) {
					name.setText(string.substring(0, newlinePos));
					if (string.length() > newlinePos) {
						dest.setText(string.substring(newlinePos + 1, string.length()));
					}
				} else {
					name.setText(string);
					dest.setText("");
				}

			}

			int paddingTop = dest.getPaddingTop();
			int paddingLeft = dest.getPaddingLeft();
			int paddingRight = dest.getPaddingRight();
			// 区切り行
			if (item.getContentType() == ItemLink.TYPE_SEPARATOR) {
				dest.setBackgroundResource(mSeparatorBackgroundColorID);
				// Separator rows get the grey background and a bottom padding of 4 pixels in place
				// of the default.
				dest.setPadding(paddingLeft, paddingTop, paddingRight, 8 / 2);
			} else {
				dest.setBackgroundResource(R.color.transparent);
				//デフォルトのpadding
				dest.setPadding(paddingLeft, paddingTop, paddingRight, mDefaultPaddingBottom);
			}
			if (item.getContentType() == ItemLink.TYPE_WEBVIEW) {
				webMark.setVisibility(View.VISIBLE);
			} else {
				webMark.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
