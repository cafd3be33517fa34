/*
 * Adapter that lays out each ItemLinkFive row as five label cells, one each for its a, i, u, e and
 * o entries. getView fills every cell with the entry's name, or leaves it blank when the entry is
 * null, and binds a click listener per cell that passes the entry to click50on. Listeners are
 * attached again on every bind because rows are recycled.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LinkList50onAdapter extends ArrayAdapter<ItemLinkFive> {
    private LayoutInflater mInflater;    //インフレータ

    /**
     * Scratch references reassigned on each getView call. They only point at the row being bound
     * at that moment.
     */
    private TextView mlabel_a;
    private TextView mlabel_i;
    private TextView mlabel_u;
    private TextView mlabel_e;
    private TextView mlabel_o;

    //コンストラクタ（親クラスのコンストラクタを呼び出す）
    public LinkList50onAdapter(Context context, List<ItemLinkFive> items) {
        super(context, 0, items);
        // コンテキストからインフレータを取得して保持
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

     //リストを返す裏番。必ず呼ばれる
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // A recycled row is reused as-is, so every cell's text and listener must be overwritten
        // below.
        if(convertView != null) {
            view = convertView;
        } else {
            // Inflated with a null parent, so layout parameters from the row XML root are not
            // applied by the inflater.
            view = mInflater.inflate(R.layout.s50on_list_row, null);
        }

        //Viewから項目インスタンスを取り出し
        mlabel_a= (TextView)view.findViewById(R.id.item_a);
        mlabel_i= (TextView)view.findViewById(R.id.item_i);
        mlabel_u= (TextView)view.findViewById(R.id.item_u);
        mlabel_e= (TextView)view.findViewById(R.id.item_e);
        mlabel_o= (TextView)view.findViewById(R.id.item_o);

        // If the item is null, a recycled row keeps its old text and listeners.
        final ItemLinkFive item = getItem(position);
        if(item != null) {
            // A missing entry is shown as empty text so a reused row does not show a previous
            // row's name.
            if(item.a != null) {
                mlabel_a.setText(item.a.getName());
            } else {
                mlabel_a.setText("");
            }

            if(item.i != null) {
                mlabel_i.setText(item.i.getName());
            } else {
                mlabel_i.setText("");
            }

            if(item.u != null) {
                mlabel_u.setText(item.u.getName());
            } else {
                mlabel_u.setText("");
            }

            if(item.e != null) {
                mlabel_e.setText(item.e.getName());
            } else {
                mlabel_e.setText("");
            }

            if(item.o != null) {
                mlabel_o.setText(item.o.getName());
            } else {
                mlabel_o.setText("");
            }

            // Each listener captures this row's item, which is why a recycled view needs new
            // listeners.
            mlabel_a.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on an empty cell is ignored.
                    if(item.a != null) {
                        click50on(item.a);
                    }

                }
            });
            mlabel_i.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(item.i != null) {
                        click50on(item.i);
                    }

                }
            });
            mlabel_u.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(item.u != null) {
                        click50on(item.u);
                    }

                }
            });
            mlabel_e.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(item.e != null) {
                        click50on(item.e);
                    }

                }
            });
            mlabel_o.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(item.o != null) {
                        click50on(item.o);
                    }

                }
            });

        }



        return view;
    }

    void click50on(ItemLink item) {

    }

}
