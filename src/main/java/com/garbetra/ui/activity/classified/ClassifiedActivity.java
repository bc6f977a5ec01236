package com.garbetra.ui.activity.classified;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.model.ClassifiedResult;
import com.garbetra.ui.activity.BaseActivity;
import com.garbetra.ui.fragment.classified.ClassifiedOverviewFragment;

/**
 * Shows one classified fetched by id, and finishes at once when no usable id was passed.
 */
public class ClassifiedActivity extends BaseActivity {

    public static final String EXTRA_CLASSIFIED_ID = "extra:classified";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        setupFinishOnUp();

        // An absent extra reads as 0, so 0 also serves as the "no id" marker. An id of 0 can never
        // be shown.
        long id = getIntent().getLongExtra(EXTRA_CLASSIFIED_ID, 0);
        if (id == 0) {
            finish();
        } else {
            ClientRequest gr = new ClientRequest.Builder(ClassifiedResult.class)
                    .id(id)
                    .create();
            gr.setRequestListener(new RequestListener<ClassifiedResult>() {

                @Override
                public void onSuccess(ClassifiedResult response) {
                    // The response may arrive after the user left. Committing a fragment on a
                    // finishing activity is skipped for that reason; one whose state is saved
                    // fetches again when it is restored, so the commit may be lost.
                    if (!ClassifiedActivity.this.isFinishing() && response.isSuccess()) {
                        // Takes the first result only. The request asks for a single id.
                        ClassifiedOverviewFragment f = ClassifiedOverviewFragment.newInstance(response.getResults().get(0));
                        getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commitAllowingStateLoss();
                    } else {
                        // An answer without success is told as a failure.
                        onFail(null);
                    }
                }

                @Override
                public void onFail(Throwable t) {
                    // Any failure ends the screen once the dialog is dismissed with its button; a
                    // screen already left shows none.
                    if (ClassifiedActivity.this.isFinishing()) return;
                    new AlertDialog.Builder(ClassifiedActivity.this).setMessage(R.string.something_wrong_happened_try_again_later).setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClassifiedActivity.this.finish();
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
