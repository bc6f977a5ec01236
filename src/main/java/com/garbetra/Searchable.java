package com.garbetra;

import com.garbetra.lib.api.client.model.Module;

/**
 * Implemented by the screens a search can be handed to.
 */
public interface Searchable {

    /**
     * Runs a search for keyword near where, among modules of moduleCls.
     */
    void search(String keyword, String where, Class<? extends Module> moduleCls);
}
