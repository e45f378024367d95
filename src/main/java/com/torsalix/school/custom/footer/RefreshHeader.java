/*
 * Pull-to-refresh header built on SpringView's BaseHeader. getView inflates the layout and keeps
 * its title and progress bar, and the drag and animation callbacks then switch between the two.
 * getView must run before any other callback, since they all use those fields.
 */
package com.torsalix.school.custom.footer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsalix.publicschool.R;
import com.liaoinstan.springview.container.BaseHeader;

/**
 * Header twin of LoadMoreFooter: a title while pulling, a progress bar while refreshing.
 */
public class RefreshHeader extends BaseHeader {

    private TextView titleText;
    private ProgressBar progressBar;

    public RefreshHeader(Context context) {
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        // With attachToRoot true, inflate returns viewGroup itself, so the two lookups below
        // search the whole container.
        View view = inflater.inflate(R.layout.my_spring_header, viewGroup, true);
        titleText = (TextView) view.findViewById(R.id.default_header_title);
        progressBar = (ProgressBar) view.findViewById(R.id.default_header_progressbar);
        return view;
    }

    @Override
    public void onLimitDes(View view, boolean overPullRefresh) {
        // Shows the release prompt when overPullRefresh is true, otherwise the pull prompt.
        titleText.setText(overPullRefresh ? "松开刷新" : "下拉刷新");
    }

    @Override
    public void onStartAnim() {
        // INVISIBLE rather than GONE keeps the title's space, so the header layout does not shift
        // while the bar spins.
        titleText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishAnim() {
        // Resets the text so the next drag starts from the pull prompt, not the last release
        // prompt.
        titleText.setText("下拉刷新");
        titleText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPreDrag(View view) {
    }

    @Override
    public void onDropAnim(View view, int dy) {
    }
}
