package com.torsalix.school.custom.footer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsalix.publicschool.R;
import com.liaoinstan.springview.container.BaseFooter;

/**
 * Supplies the load-more footer for a SpringView list: a caption plus an indeterminate progress
 * bar drawn with a chosen drawable. getView must run before the other callbacks, because they use
 * the views it finds.
 */
public class LoadMoreFooter extends BaseFooter {

    private Context context;
    private int loadingDrawableRes;
    private TextView titleText;
    private ProgressBar progressBar;

    public LoadMoreFooter(Context context) {
        this(context, R.drawable.progressbar);
    }

    /**
     * @param loadingDrawableRes 自定义的图片
     */
    public LoadMoreFooter(Context context, int loadingDrawableRes) {
        this.context = context;
        this.loadingDrawableRes = loadingDrawableRes;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup viewGroup) {
        // With attachToRoot true, inflate returns viewGroup itself, and the two children are
        // looked up through it.
        View view = inflater.inflate(R.layout.my_spring_footer, viewGroup, true);
        titleText = (TextView) view.findViewById(R.id.default_footer_title);
        progressBar = (ProgressBar) view.findViewById(R.id.default_footer_progressbar);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, loadingDrawableRes));
        return view;
    }

    @Override
    public void onLimitDes(View view, boolean overPullLoading) {
        if (overPullLoading) {
            titleText.setText("松开载入更多");
        } else {
            titleText.setText("查看更多");
        }
    }

    @Override
    public void onStartAnim() {
        // While loading, the caption is hidden and the spinner takes its place.
        titleText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishAnim() {
        // Restores the view-more caption and hides the spinner, undoing onStartAnim.
        titleText.setText("查看更多");
        titleText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPreDrag(View view) {

    }

    @Override
    public void onDropAnim(View view, int offset) {

    }
}
