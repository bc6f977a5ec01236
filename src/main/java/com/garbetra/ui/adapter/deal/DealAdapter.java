/*
 * Lists deals through the shared module adapter. Each deal's text is the expiry wording that
 * StringUtil builds from the deal's end date and the adapter's context.
 */
package com.garbetra.ui.adapter.deal;

import android.content.Context;

import com.garbetra.lib.api.client.model.Deal;
import com.garbetra.ui.adapter.ModuleAdapter;
import com.garbetra.util.StringUtil;

import java.util.List;

public class DealAdapter extends ModuleAdapter<Deal> {

    public DealAdapter(Context context) {
        super(context);
    }

    public DealAdapter(Context context, List<Deal> items) {
        super(context, items);
    }

    @Override
    protected CharSequence getText(Deal item) {
        // The end date is passed through unchecked, so StringUtil sees whatever the deal holds.
        return StringUtil.expires(mContext, item.getEndDate());
    }
}
