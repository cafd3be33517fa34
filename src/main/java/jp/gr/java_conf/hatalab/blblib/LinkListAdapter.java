/*
 * List adapter for ItemLink rows with a two-line layout. getView splits each name at its first
 * line break: the first part is shown large and the rest smaller in a second view. Separator items
 * get a tinted second view with tighter bottom padding. Constructors call initLinkListAdapter and
 * then apply caller values, so those values win over its defaults.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LinkListAdapter extends ArrayAdapter<ItemLink> {
    private LayoutInflater mInflater;    //インフレータ
    
    /**
     * Text sizes in sp: h1 is the first line, h2 the second line, and h3 the empty second line
     * when the name has no break.
     */
    private int multiline_h1 = 24;
    private int multiline_h2 = 14;
    private int multiline_h3 = 8;

    /**
     * Background for the second line of separator items.
     */
    private int mSeparatorBackgroundColorID = R.color.lightgrey;

    private int mListLayout = R.layout.linklist_adapter_row;
    /**
     * Bottom padding for ordinary rows, read from a dimension resource in initLinkListAdapter.
     */
    private int mDefaultPaddingBottom = 0;

    /**
     * Scratch view references, reassigned on every getView call.
     */
    private TextView mName;
    private TextView mTitle;
    private TextView mDest;
    private TextView mDescr;

    

    //コンストラクタ（親クラスのコンストラクタを呼び出す）
    public LinkListAdapter(Context context, List<ItemLink> items) {
        super(context, 0, items);
        initLinkListAdapter(context, items);
    }

    public LinkListAdapter(Context context, List<ItemLink> items, int listXMLLayout) {
        super(context, 0, items);
        initLinkListAdapter(context, items);
        // Assigned after init, so a custom row layout replaces the default. The layout must
        // contain item_name and item_dest.
        mListLayout = listXMLLayout;

    }


    public LinkListAdapter(Context context, List<ItemLink> items, int multiline_h1, int multiline_h2) {
        super(context, 0, items);
        initLinkListAdapter(context, items);
        this.multiline_h1 = multiline_h1;
        // Set after init because init overwrites multiline_h2. Assigning it before init would have
        // no effect.
        this.multiline_h2 = multiline_h2;
    }

    /***
     * コンストラクタの中身
     * @param context
     * @param items
     */
    public void initLinkListAdapter(Context context, List<ItemLink> items) {
        // コンテキストからインフレータを取得して保持
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Picks the second-line size by app name: 18 sp for APP_NAME_BUSLOCA_SB and 16 sp for any
        // other.
        final String appName = MyUtil.getAppName(context);

        if (MyUtil.APP_NAME_BUSLOCA_SB.equalsIgnoreCase(appName)) {
            multiline_h2 = 18;
            mSeparatorBackgroundColorID = R.color.lightgrey;
        } else {
            multiline_h2 = 16;
            mSeparatorBackgroundColorID = R.color.lightgrey;
        }

        mDefaultPaddingBottom = context.getResources().getDimensionPixelSize(R.dimen.list_row_padding_bottom);
    }


     //リストを返す裏番。必ず呼ばれる
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if(convertView != null) {
            view = convertView;
        } else {
            // Inflated with a null parent. A recycled row is reused, so every visual property is
            // reset below.
            view = mInflater.inflate(mListLayout, null);
        }
        
        final ItemLink item = getItem(position);
        if(item != null) {
            // テキスト
            
            //Viewから項目インスタンスを取り出し
            mName = (TextView)view.findViewById(R.id.item_name);
            mDest = (TextView)view.findViewById(R.id.item_dest);
            
            String name = item.getName();
            
            // For example, "A\nB" shows "A" at h1 and "B" at h2. A name starting with a break,
            // like the menu labels, leaves the first line empty.
            int returnIndex = name.indexOf("\n");
            // Clears any movement method left on the recycled view.
            mDest.setMovementMethod(null);
            if (returnIndex >-1) {
                mName.setText(name.substring(0, returnIndex));
                if (name.length() > returnIndex) {
                    mDest.setText(name.substring(returnIndex + 1, name.length()));
                }
                mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, multiline_h1);
                mDest.setTextSize(TypedValue.COMPLEX_UNIT_SP, multiline_h2);

            } else {
                mName.setText(name);
                mDest.setText("");
                mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, multiline_h1);
                mDest.setTextSize(TypedValue.COMPLEX_UNIT_SP, multiline_h3);
            }
            
            // コンテントタイプが8の場合にセパレータ用背景色を適応する。
            int paddingTop = mDest.getPaddingTop();
            int paddingLeft = mDest.getPaddingLeft();
            int paddingRight = mDest.getPaddingRight();
            // Bottom padding is 4 px for separators and the resource default otherwise. The
            // padding is always reset so recycled rows do not keep the other style.
            if (item.getContentType() == ItemLink.TYPE_SEPARATOR) {
                mDest.setBackgroundResource(mSeparatorBackgroundColorID);
                mDest.setPadding(paddingLeft, paddingTop, paddingRight, 4);
            } else {
                mDest.setBackgroundResource(R.color.transparent);
                mDest.setPadding(paddingLeft, paddingTop, paddingRight, mDefaultPaddingBottom);
            }
        }



        return view;
    }

}
