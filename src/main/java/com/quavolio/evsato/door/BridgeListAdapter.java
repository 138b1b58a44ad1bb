/*
 * Adapts a list of SDK bridge models to a ListView-style widget, showing each bridge's name in a
 * text view and reporting taps on that text to a listener supplied by the caller. Each row's text
 * view carries its bridge as a tag. The shared click handler therefore gets the tapped model from
 * the clicked view instead of from a captured position.
 */
package com.quavolio.evsato.door;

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
    private int layoutRes;
    private List<BridgeModel> bridges;
    private OnBridgeClickListener listener;

    public BridgeListAdapter(Context context, int layoutRes, List<BridgeModel> bridges, OnBridgeClickListener listener){
        this.context = context;
        this.layoutRes = layoutRes;

        // Copies the given list, so later changes the caller makes to it do not alter the rows. A
        // null list throws here.
        this.bridges = new ArrayList<>();
        this.bridges.addAll(bridges);

        this.listener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy, so the caller's later changes show up in the
     * next count or row lookup.
     */
    public void setBridges(List<BridgeModel> bridges) {
        this.bridges = bridges;
    }

    @Override
    public int getCount() {
        return bridges.size();
    }

    @Override
    public Object getItem(int position) {
        return bridges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id is not tied to a particular bridge.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutRes, parent, false);
        }

        BridgeModel bridge = bridges.get(position);
        // For a null entry the row keeps whatever content it had from inflation or recycling.
        if(bridge != null){
            TextView textView = convertView.findViewById(R.id.bridge_item);
            textView.setText(bridge.getName());
            textView.setTag(bridge);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BridgeModel item = (BridgeModel)v.getTag();

                    if(item == null){
                        return;
                    }

                    if(listener != null){
                        listener.onBridgeClick(item);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Callback that receives the bridge model whose row text was tapped.
     */
    public interface OnBridgeClickListener {
        public void onBridgeClick(BridgeModel model);
    }
}
