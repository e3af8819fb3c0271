/*
 * Abstract RecyclerView holder that looks up a row's title text, icon and circular progress views
 * once, when it is built, so subclasses can reuse them when binding and supply the click handling
 * that View.OnClickListener requires.
 */
package com.calrovik.kerberos;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.CircularProgressLayout;

/**
 * Wrapper class for a listItem view.
 * Carries handles/references to relevant views.
 *
 */
public abstract class ListViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    TextView titleView;
    AppCompatImageView imageView;
    CircularProgressLayout progressLayout;

    public ListViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.titleTextView);
        imageView = view.findViewById(R.id.itemIcon);
        progressLayout = view.findViewById(R.id.circular_progress);
    }

}
