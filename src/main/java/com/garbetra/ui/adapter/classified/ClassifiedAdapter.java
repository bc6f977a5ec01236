/*
 * Lists classifieds through the shared module adapter. Each row's text is the item's price with
 * two decimals, prefixed with the currency of the configuration that ConfigurationManager restores
 * for the adapter's context.
 */
package com.garbetra.ui.adapter.classified;

import android.content.Context;

import com.garbetra.lib.api.client.model.Classified;
import com.garbetra.lib.api.client.model.Configuration;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.util.ConfigurationManager;

import java.util.List;
import java.util.Locale;

public class ClassifiedAdapter extends ModuleAdapter<Classified> {

    public ClassifiedAdapter(Context context) {
        super(context);
    }

    public ClassifiedAdapter(Context context, List<Classified> items) {
        super(context, items);
    }

    @Override
    protected CharSequence getText(Classified item) {
        // A price of exactly zero gives null instead of a formatted amount.
        if (item.getPrice() == 0) return null;
        Configuration conf = ConfigurationManager.from(mContext).restore();
        // Falls back to no prefix when no configuration is stored or it has no currency.
        String currency = conf != null && conf.getCurrency() != null ? conf.getCurrency() : "";
        // Formats in the device's locale, so the decimal separator follows it.
        return currency + String.format(Locale.getDefault(), "%.2f", item.getPrice());
    }
}
