package com.sybedor.synapse.kddi.android.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List of partner apps, shown in a ListView (the partner information page). Subclasses create
 * and bind the rows; a tap on a row tells the listener which partner service was launched.
 */
public abstract class SynapseListAdapter<VH extends SynapseViewHolder> extends BaseAdapter {

    /**
     * Told when the user opens a partner service from the list.
     */
    public interface Listener {
        void onPartnerServiceLaunched(String serviceName);
    }

    private final Activity mActivity;

    private final Listener mListener;

    private final List<SynapseAppItem> mItems = new ArrayList<>();


    public SynapseListAdapter(Activity activity, Listener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public abstract VH onCreateViewHolder(Context context, ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, SynapseAppItem synapseAppItem);

    /**
     * Replaces the rows; null clears them.
     */
    public void setItems(List<SynapseAppItem> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SynapseAppItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView != null && convertView.getTag() instanceof SynapseViewHolder) {
            holder = (VH) convertView.getTag();
        } else {
            holder = onCreateViewHolder(parent.getContext(), parent);
            holder.itemView.setTag(holder);
        }
        final SynapseAppItem item = mItems.get(position);
        onBindViewHolder(holder, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPartnerServiceLaunched(item.getAppName());
                }
            }
        });
        return holder.itemView;
    }
}
