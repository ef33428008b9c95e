/*
 * Shows a raw ArrayList of keyword strings as keywordlayout rows in a ListView hosted by
 * KeywordActivity. Every getCount call also reports the current size back to KeywordActivity. In
 * delete mode, tapping a row's layout finds its list position through the view hierarchy and asks
 * the activity to remove that keyword and hide the keyboard. The same deleteMode flag also
 * switches the text colour.
 */
package app.keyword;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavalio.powerapp.pencafe.KeywordActivity;
import com.quavalio.powerapp.pencafe.R;

import java.util.ArrayList;

public class KeywordAdapter extends ArrayAdapter<String> {
    private Context context;
    /**
     * The list given to the constructor is kept by reference and also passed to ArrayAdapter.
     * setItems replaces only this field, and every count and row here comes from it.
     */
    private ArrayList items = null;
    private ViewHolder holder;
    private LayoutInflater inflater;
    public boolean deleteMode = false;

    public KeywordAdapter(Context context, int resource, ArrayList items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int itemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Only sets the flag. Taps read it when they happen, while rows take the new colour only when
     * getView binds them again.
     */
    public void setDeleteMode(boolean mode) {
        this.deleteMode = mode;
    }

    public void setItems(ArrayList itemslist) {
        items = itemslist;
    }

    /**
     * Pushes the size to KeywordActivity on every call, so the context must be that activity or
     * the cast throws; a null list counts as 0.
     */
    public int getCount() {
        if (items != null)
        {
            ((KeywordActivity)this.context).setKeywordCount(items.size());

            return items.size();
        }
        else
        {
            ((KeywordActivity)this.context).setKeywordCount(0);

            return 0;
        }
    }

    /**
     * Returns null when no list is set; otherwise get throws for a position outside the list.
     */
    public String getItem(int position) {
        if (items != null) {
            return (String) items.get(position);
        }
        return null;
    }

    /**
     * The id is the position, so it changes when an earlier item is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row and holder only when no recycled view is supplied. The click listener is
     * attached once per inflated row and looks up the position at tap time, because a recycled row
     * can show a different item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.keywordlayout, parent, false);
            v.setTag(holder);
            holder.textView = (TextView) v.findViewById(R.id.keyword);
            holder.layout = (LinearLayout) v.findViewById(R.id.keywordlayout);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteMode) {
                        // The tapped layout's parent is taken as the list item, its grandparent as
                        // a LinearLayout and the next parent as the ListView. If the nesting
                        // differs, a cast throws ClassCastException.
                        View view = (View)v.getParent();
                        LinearLayout linearLayout = (LinearLayout)view.getParent();
                        ListView listView = (ListView)linearLayout.getParent();
                        int position = listView.getPositionForView(view);

                        ((KeywordActivity)context).removeKeyword(position);
                        ((KeywordActivity)context).hideKeyboard();
                    }
                }
            });
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // items is read without a null check here; getCount returns 0 for a null list, so no rows
        // are requested.
        String item = (String) items.get(position);
        if (item != null) {
            holder.textView.setText(item);
        }
        // Text is grey (#CCCCCC) outside delete mode and black in it.
        if (!deleteMode) {
            holder.textView.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            holder.textView.setTextColor(Color.parseColor("#000000"));
        }
        return v;
    }


    /**
     * Caches the row's text view and clickable layout in the row's tag, so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView textView;
        LinearLayout layout;
    }

}
