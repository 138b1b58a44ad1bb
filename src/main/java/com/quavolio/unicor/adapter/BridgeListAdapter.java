/*
 * Shows BridgeModel entries by name in single TextView rows and passes a tapped row's model to
 * IBridgeListAdapterCallback.onSelected. The model rides on the TextView's tag and is read back at
 * click time. The constructor copies the list it is given, while setItems replaces it by
 * reference.
 */
package com.quavolio.unicor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavolio.unicor.R;
import com.evsato.sdk.server20.model.BridgeModel;

import java.util.ArrayList;
import java.util.List;

public class BridgeListAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    private List<BridgeModel> models;
    private IBridgeListAdapterCallback callback;

    /**
     * Receives the model of the row the user tapped.
     */
    public interface IBridgeListAdapterCallback {
        void onSelected(BridgeModel model);
    }

    public BridgeListAdapter(Context context, int layoutId, List<BridgeModel> models, IBridgeListAdapterCallback callback) {
        this.context = context;
        this.layoutId = layoutId;
        this.models = new ArrayList<BridgeModel>();
        this.models.addAll(models);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not values taken from the model.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutId, parent, false);
        }

        BridgeModel model = models.get(position);
        if (model != null) {
            TextView bridgeItem = (TextView) convertView.findViewById(R.id.bridge_item);
            bridgeItem.setText(model.getName());
            bridgeItem.setTag(model);
            bridgeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model is read from the tag rather than the captured local, so the
                    // handler acts on whatever model the recycled row was last bound to; a missing
                    // tag ends the click.
                    BridgeModel model = (BridgeModel)view.getTag();
                    if (model == null) {
                        return;
                    }

                    // A null callback makes taps no-ops.
                    if (callback != null) {
                        callback.onSelected(model);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Replaces the list by reference without notifying the view.
     */
    public void setItems(List<BridgeModel> models) {
        this.models = models;
    }
}
