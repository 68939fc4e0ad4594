/*
 * Shows the info layout and, when its comment button is tapped, opens CommentSystemActivity with
 * type GENERAL. That kind of comment is sent without any hymn reference, as CommentsTest checks.
 */
package com.norlaria.hymnallite.activity.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.model.common.Option;
import com.norlaria.hymnallite.utils.Utils;

/**
 * The info tab: what the app is, and the way to send a general comment.
 */
public class InfoFragment extends Fragment implements View.OnClickListener {

    private Utils utils;

    public static InfoFragment newInstance() {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, once the fragment is attached and getActivity is not null; onClick
        // relies on it to start the next screen.
        utils = new Utils(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        view.findViewById(R.id.b_comment).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The extra named type selects the kind of comment, and a general comment carries no hymn
        // data.
        bundle.putString("type", Option.TYPE_GENNERAL);
        utils.openActivity(CommentSystemActivity.class, bundle);
    }
}
