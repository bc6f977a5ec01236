/*
 * Builds the form from its layout and sends one post per tap of submit, with the module and id
 * read back from the arguments that newInstance stored. The button is disabled while a request is
 * out and enabled again on success, failure or cancel, so a second tap cannot send a duplicate in
 * the meantime. The fragment is the request's own listener: a positive result shows its message
 * and finishes the activity, a negative one shows the message in a dialog, and a failure shows a
 * generic error.
 */
package com.garbetra.ui.fragment.review;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.garbetra.R;
import com.garbetra.lib.api.client.ClientRequest;
import com.garbetra.lib.api.client.RequestListener;
import com.garbetra.lib.api.client.constant.ReviewModule;
import com.garbetra.lib.api.client.model.ReviewResult;

/**
 * A rating, a title and a text for one module; the site's answer is shown, and a posted review
 * closes the screen.
 */
public class ReviewFormFragment extends Fragment implements View.OnClickListener, RequestListener<ReviewResult> {

    private static final String ARG_MODULE = "module";
    private static final String ARG_ID = "id";

    private RatingBar mRating;
    private EditText mTitle;
    private EditText mText;
    private View mSubmit;

    /**
     * Use this factory: onClick reads the module and id from these arguments and cannot build a
     * request without them.
     */
    public static ReviewFormFragment newInstance(ReviewModule module, long id) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODULE, module);
        args.putLong(ARG_ID, id);
        ReviewFormFragment f = new ReviewFormFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_form, container, false);
        mRating = (RatingBar) view.findViewById(R.id.rating);
        mTitle = (EditText) view.findViewById(R.id.title);
        mText = (EditText) view.findViewById(R.id.text);
        mSubmit = view.findViewById(R.id.submitButton);
        mSubmit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        ClientRequest<ReviewResult> request = new ClientRequest.Builder<>(ReviewResult.class,
                (ReviewModule) getArguments().getSerializable(ARG_MODULE), getArguments().getLong(ARG_ID),
                (int) mRating.getRating(), mTitle.getText().toString(), mText.getText().toString()).create();
        request.setRequestListener(this);
        request.asyncPost();
        mSubmit.setEnabled(false);
    }

    @Override
    public void onSuccess(ReviewResult result) {
        // The answer can arrive after the fragment has left its activity; then there is nothing to
        // show or finish, so it is dropped.
        if (getActivity() == null) return;
        mSubmit.setEnabled(true);
        if (result.isSuccess()) {
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            new AlertDialog.Builder(getActivity()).setMessage(result.getMessage()).setPositiveButton(R.string.ok, null).show();
        }
    }

    @Override
    public void onFail(Throwable throwable) {
        if (getActivity() == null) return;
        mSubmit.setEnabled(true);
        new AlertDialog.Builder(getActivity()).setMessage(R.string.something_wrong_happened_try_again_later)
                .setPositiveButton(R.string.ok, null).show();
    }

    @Override
    public void onCancel() {
        // A cancel shows nothing and only enables the button again.
        mSubmit.setEnabled(true);
    }
}
