/*
 * Turns a list of ItemStatus entries into rows of two kinds. getView picks the layout by the
 * item's type: status rows use status_row and are filled by setStatusItem, and text rows use
 * status_row_text and are filled by setTextItem. getItemViewType and getViewTypeCount let the list
 * recycle a view only into a row of the same kind. Both font sizes are read from Config once, when
 * the adapter is built.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ステータス表示用アダプタ
 */
public class StatusListAdapter extends ArrayAdapter<ItemStatus> {


    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * These fields hold only the views of the row bound last, because each bind looks them up
     * again.
     */
    private TextView mJikoku;
    private TextView mYosoku;
    private TextView mJoukyou;
    private TextView mNoriba;
    private TextView mKeitou;
    private TextView mIkisaki;
    private TextView mSyaryou;
    private TextView mText;

    private float size_main;
    private float size_sub;

	public StatusListAdapter(Context context, List<ItemStatus> objects) {
		// Resource id 0 is passed because getView inflates its own layouts. The cast means the
		// context must be an Activity, or construction throws ClassCastException.
		super(context, 0, objects);
		mActivity = (Activity)context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        size_main = Config.getFontSizeStatusMain();
        size_sub = Config.getFontSizeStatusSub();
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemStatus item = getItem(position);
        if (item == null) {
            return null;
        }

        // Item types other than these two cases fall through and return convertView as given,
        // which may be null.
        switch (item.getType()) {
        // ステータス一覧
        case ItemStatus.TYPE_STATUS:
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.status_row, null);
            }
            convertView = setStatusItem(convertView,item);

            TextView txtJoukyou = (TextView) convertView.findViewById(R.id.TextJoukyou);
            if(position == 0){
            	// 最初の１行だけ薄ピンクで表示する
            	txtJoukyou.setBackgroundColor(Color.argb(0x7F, 0xFF, 0xB6, 0xC0));
            }else{
            	// 背景色がセットされている可能性があるのでリセットする。
            	txtJoukyou.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
            }
            break;
        // テキスト一覧
        case ItemStatus.TYPE_TEXT:
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.status_row_text, null);
            }
            convertView = setTextItem(convertView,item);
            break;
        }

        return convertView;
    }

    /** テキストの表示設定(BusStatus)
     */
    private View setStatusItem(View convertView, ItemStatus item) {
        // アイテムを取得
        String tJikoku = item.getJikoku();
        // Only times made of digits, colons and hyphens get the label, so "12:34" becomes
        // "時刻表:12:34". Any other text, including an empty string, stays as it is.
        if(tJikoku.matches("^[0-9:\\-]+$")){
        	tJikoku = "時刻表:"+tJikoku;
        }
        String tYosoku = item.getYosoku();
        // This pattern also accepts a full-width colon, so "12：34" becomes "到着予測:12：34". Anything
        // else, including an empty string, is cleared, and the view is hidden below.
        if (tYosoku.matches("^[0-9\\-:\\：]+$")) {
        	tYosoku = "到着予測:" + tYosoku;
        } else {
        	tYosoku = "";
        }
        // Appending "" turns a null field into the text "null" instead of throwing.
        String tJoukyou = item.getJoukyou()+"";
        String tNoriba = item.getNoriba()+"";
        String tKeitou = "["+item.getKeitou()+"]";
        // An empty route gives "[]", which is blanked so that no bare brackets show.
        if(tKeitou.equals("[]")) tKeitou = "";
        String tIkisaki = item.getIkisaki()+"";
        String tSyaryou = item.getSyaryou()+"";

        // 文字列へ反映
    	// 時刻
        mJikoku = (TextView) convertView.findViewById(R.id.TextJikoku);
      	mJikoku.setText(tJikoku);
        mJikoku.setTextSize(TypedValue.COMPLEX_UNIT_SP, size_sub);
      	// Visibility is set in both branches because a recycled row may have been hidden by an
      	// earlier item.
      	if(("").equals(tJikoku)){
      		mJikoku.setVisibility(View.GONE);
      	}else{
      		mJikoku.setVisibility(View.VISIBLE);
      	}

    	// 予測
        mYosoku = (TextView) convertView.findViewById(R.id.TextYosoku);
      	mYosoku.setText(tYosoku);
        mYosoku.setTextSize(TypedValue.COMPLEX_UNIT_SP, size_sub);
      	// 予測
      	if(("").equals(tYosoku)){
      		mYosoku.setVisibility(View.GONE);
      	}else{
      		mYosoku.setVisibility(View.VISIBLE);
      	}

    	// 運行状況
        mJoukyou = (TextView) convertView.findViewById(R.id.TextJoukyou);
      	mJoukyou.setText(tJoukyou);
        // The status text uses the main size, while every other field uses the sub size.
        mJoukyou.setTextSize(TypedValue.COMPLEX_UNIT_SP, size_main);

        // 乗り場
        mNoriba = (TextView) convertView.findViewById(R.id.TextNoriba);
        mNoriba.setText(tNoriba);
        mNoriba.setTextSize(TypedValue.COMPLEX_UNIT_SP, size_sub);

        // 系統
        mKeitou = (TextView) convertView.findViewById(R.id.TextKeitou);
        mKeitou.setText(tKeitou);
        mKeitou.setTextSize(TypedValue.COMPLEX_UNIT_SP, size_sub);

      	// 行先
        mIkisaki = (TextView) convertView.findViewById(R.id.TextIkisaki);
        mIkisaki.setText(tIkisaki);
        mIkisaki.setTextSize(TypedValue.COMPLEX_UNIT_SP, size_sub);
      	if(("").equals(tIkisaki)){
      		mIkisaki.setVisibility(View.GONE);
      	}else{
      		mIkisaki.setVisibility(View.VISIBLE);
      	}

    	// 車両
        mSyaryou = (TextView) convertView.findViewById(R.id.TextSyaryou);
        mSyaryou.setText(tSyaryou);
        mSyaryou.setTextSize(TypedValue.COMPLEX_UNIT_SP, size_sub);
		return convertView;
    }

    /** テキストの表示設定(BusStatus)
     */
    private View setTextItem(View convertView, ItemStatus item) {
        // ViewからTextViewを取得
        mText = (TextView) convertView.findViewById(R.id.item_text);
        // アイテムから文字列を取得してセット
        String text = item.getText();
    	// Only text that contains an anchor tag gets link handling and the sub size. The else
    	// branch keeps whatever movement method and text size the view already has.
    	if(text.contains("<a ")){
    		// HTMLが含まれる場合はリンク設定する
            MovementMethod linkMovementMethod = LinkMovementMethod.getInstance();
            mText.setMovementMethod(linkMovementMethod);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size_sub);
    		MyUtil.setTextViewHTML(mText, text, mActivity);
    	}else{
    		// HTMLでない場合は普通に表示する
            Spanned span = Html.fromHtml(text);
            mText.setText(span);
    	}
		return convertView;
    }

    @Override
    public int getItemViewType(int position){
        // This returns the raw ItemStatus type, so TYPE_STATUS and TYPE_TEXT must lie between 0
        // and 1, as ListView requires when getViewTypeCount returns 2.
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount(){
        return 2;
    }
}
