package com.sybedor.synapse.kddi.android.library;

import android.content.Context;
import android.view.View;

/**
 * Row of a SynapseListAdapter. The adapter keeps it as the tag of its row view, so a recycled row
 * is bound again through the same holder.
 */
public class SynapseViewHolder {

    public final View itemView;

    public SynapseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
