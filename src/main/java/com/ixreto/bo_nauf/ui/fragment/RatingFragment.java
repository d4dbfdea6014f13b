package com.ixreto.bo_nauf.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.Repository;
import com.ixreto.bo_nauf.ui.widget.IPRatingBar;

/**
 * The rating screen: stars, an optional comment and a send button that appears once a star is lit.
 * After the server accepts the rating it goes back through the activity's own Back handling, which
 * pops ContentActivity's history.
 */
public class RatingFragment extends Fragment implements IPRatingBar.OnStarSelected {

    private static final String ARGS_SHOW_ORDER_BUTTON = "showOrderButton";

    private IPRatingBar ratingBar;
    private EditText comment;
    private Button sendButton;
    // Every caller passes false and nothing in the app names an order action, so no order button
    // is shown.
    private boolean showOrderButton;

    public RatingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating, container, false);
        if (getArguments() != null) {
            showOrderButton = getArguments().getBoolean(ARGS_SHOW_ORDER_BUTTON, false);
        }
        ratingBar = view.findViewById(R.id.rating_bar);
        comment = view.findViewById(R.id.rating_comment);
        sendButton = view.findViewById(R.id.rating_send);

        ratingBar.setOnStarClickListener(this);
        sendButton.setOnClickListener(v -> sendRate());
        return view;
    }

    private void sendRate() {
        sendButton.setEnabled(false);
        String rate = String.valueOf(ratingBar.getSelectedStars());
        Repository.INSTANCE.sendRate(rate, comment.getText().toString(), error -> {
            // The screen may already be gone when the answer comes.
            if (isAdded()) {
                sendButton.setEnabled(true);
                Toast.makeText(getActivity(), getString(R.string.rating_send_error, error), Toast.LENGTH_SHORT).show();
            }
            return null;
        }, response -> {
            if (isAdded()) {
                Toast.makeText(getActivity(), R.string.rating_thanks, Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            }
            return null;
        });
    }

    // IPRatingBar calls these before it updates getSelectedStars(), so they only toggle the button.
    @Override
    public void clickedOnFourStars() {
        showSendButton();
    }

    @Override
    public void clickedOnFiveStars() {
        showSendButton();
    }

    @Override
    public void clickedOnLessThenFIveStars() {
        showSendButton();
    }

    @Override
    public void showSendButton() {
        sendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSendButton() {
        sendButton.setVisibility(View.GONE);
    }
}
