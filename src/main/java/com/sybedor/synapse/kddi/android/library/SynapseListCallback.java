package com.sybedor.synapse.kddi.android.library;

import java.util.List;

/**
 * Receives the result of a Synapse list load on the main thread. The list may be null.
 */
public interface SynapseListCallback {
    void onLoadingListFinished(List<SynapseAppItem> list);
}
