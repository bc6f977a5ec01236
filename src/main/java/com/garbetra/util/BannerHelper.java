/*
 * onStart sends one banner request, only when the layout has the banner view, and onStop cancels
 * the last request sent. The helper is its own listener: on success the first banner of the result
 * is loaded into that view, which is then made visible. A view that starts hidden therefore stays
 * hidden when no banner comes.
 */
package com.garbetra.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.garbetra.App;
import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.Banner;
import com.garbetra.lib.api.client.model.BannerResult;

/**
 * Shows a banner of the site in the activity's banner view, when its layout has one; a tap opens
 * the banner's link.
 */
public class BannerHelper implements RequestListener<BannerResult> {

    private final Activity mActivity;
    private ClientRequest<BannerResult> mRequest;

    public BannerHelper(Activity activity) {
        mActivity = activity;
    }

    public void onStart() {
        if (mActivity.findViewById(R.id.banner) != null) {
            mRequest = new ClientRequest.Builder<>(BannerResult.class).create();
            mRequest.setRequestListener(this);
            mRequest.asyncGet();
        }
    }

    public void onStop() {
        if (mRequest != null) mRequest.cancel();
    }

    @Override
    public void onSuccess(BannerResult result) {
        // The view is looked up again here; a missing view, a failed result or an empty list
        // leaves it untouched.
        ImageView view = (ImageView) mActivity.findViewById(R.id.banner);
        if (view == null || !result.isSuccess() || result.getResults() == null || result.getResults().isEmpty()) return;

        final Banner banner = result.getResults().get(0);
        new AQuery(view).image(banner.getImageUrl(), App.imageOpts);
        // The link also serves as the description read by accessibility services.
        view.setContentDescription(banner.getLink());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openUrl(mActivity, banner.getLink());
            }
        });
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFail(Throwable throwable) {
        // A failure only logs, and the banner view keeps whatever state it had.
        Logger.e("No banner", throwable);
    }

    @Override
    public void onCancel() {
    }
}
