package com.garbetra;

import com.garbetra.lib.api.client.model.Module;

/**
 * Implemented by the activities that open a module a list or map hands them.
 */
public interface OnModuleSelectionListener {

    /**
     * Called with the index of the chosen item and the item itself.
     */
    void onModuleSelected(int position, Module module);
}
