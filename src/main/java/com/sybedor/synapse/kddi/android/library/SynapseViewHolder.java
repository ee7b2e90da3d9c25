package com.sybedor.synapse.kddi.android.library;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a SynapseListAdapter.
 */
public class SynapseViewHolder extends RecyclerView.ViewHolder {

    public SynapseViewHolder(View itemView) {
        super(itemView);
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
