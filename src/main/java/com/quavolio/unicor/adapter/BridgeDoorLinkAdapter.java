/*
 * Lists linked doors by name, each row with a delete button. The adapter removes nothing itself:
 * it hands the tapped item to an IBridgeDoorLinkCallback supplied by the caller. The item travels
 * on the button's tag, so a recycled row reports whichever item it was last bound to. The
 * constructor copies the list, while setItems swaps in the given list by reference.
 */
package com.quavolio.unicor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quavolio.unicor.R;

import java.util.ArrayList;
import java.util.List;

public class BridgeDoorLinkAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<BridgeDoorLinkItem> items;
    private IBridgeDoorLinkCallback callback;

    /**
     * Receives the item whose delete button was tapped.
     */
    public interface IBridgeDoorLinkCallback {
        void onSelected(BridgeDoorLinkItem item);
    }

    public BridgeDoorLinkAdapter(Context context, int layoutId, List<BridgeDoorLinkItem> items, IBridgeDoorLinkCallback callback) {
        this.context = context;
        this.layoutId = layoutId;
        // A private copy of the entries; the caller's list is not kept.
        this.items = new ArrayList<BridgeDoorLinkItem>();
        this.items.addAll(items);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutId, parent, false);
        }

        BridgeDoorLinkItem item = items.get(position);
        if (item != null) {
            ((TextView)convertView.findViewById(R.id.item_view)).setText(item.getDoorName());

            // Only the tag links the button to the item here; the item's deleteBtn field is not
            // assigned.
            final Button deleteBtn = (Button) convertView.findViewById(R.id.item_delete_btn);
            deleteBtn.setTag(item);

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BridgeDoorLinkItem doorLink = (BridgeDoorLinkItem) view.getTag();
                    // With no callback, taps on delete do nothing.
                    if (callback != null) {
                        callback.onSelected(doorLink);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Takes the list by reference and does not trigger a redraw.
     */
    public void setItems(List<BridgeDoorLinkItem> items) {
        this.items = items;
    }
}
