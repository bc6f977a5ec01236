package com.garbetra.ui.activity.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.EventResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.event.EventOverviewFragment;

/**
 * Shows one event fetched by id, and finishes at once when no usable id was passed.
 */
public class EventActivity extends BaseActivity {

    public static final String EXTRA_EVENT_ID = "eventId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        // A missing extra reads as 0, which is treated as "no event".
        long id = getIntent().getLongExtra(EXTRA_EVENT_ID, 0);
        if (id == 0) {
            finish();
        } else {
            ClientRequest gr = new ClientRequest.Builder(EventResult.class)
                    .id(id)
                    .create();
            gr.setRequestListener(new RequestListener<EventResult>() {

                @Override
                public void onSuccess(EventResult response) {
                    // This skips the fragment commit when the activity is already finishing, and
                    // when the response reports no success. One whose state is saved fetches again
                    // when it is restored, so the commit may be lost.
                    if (!EventActivity.this.isFinishing() && response.isSuccess()) {
                        // The first result is the requested event.
                        EventOverviewFragment f = EventOverviewFragment.newInstance(response.getResults().get(0));
                        EventActivity.this.getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commitAllowingStateLoss();
                    } else {
                        // An answer without success is told as a failure.
                        onFail(null);
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    // On failure, a dialog is shown whose button closes this screen; a screen already
                    // left shows none.
                    if (EventActivity.this.isFinishing()) return;
                    new AlertDialog.Builder(EventActivity.this).setMessage(R.string.something_wrong_happened_try_again_later).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventActivity.this.finish();
                        }
                    }).show();
                }

                @Override
                public void onCancel() {

                }
            });
            gr.asyncGet();
        }
    }

}
