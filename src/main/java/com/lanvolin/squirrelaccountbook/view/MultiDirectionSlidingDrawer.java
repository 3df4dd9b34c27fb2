package com.lanvolin.squirrelaccountbook.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer that drops down from its handle. It stacks its two XML children vertically: child 0 is
 * the content, child 1 the handle below it. It starts closed (content gone); tapping the handle
 * opens or closes it, and the change is animated by the layout transition.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

    private View mContent;
    private boolean mOpened = false;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setLayoutTransition(new LayoutTransition());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        mContent.setVisibility(GONE);
        getChildAt(1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpened) {
                    close();
                } else {
                    open();
                }
            }
        });
    }

    public void open() {
        mOpened = true;
        mContent.setVisibility(VISIBLE);
    }

    public void close() {
        mOpened = false;
        mContent.setVisibility(GONE);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean isOpen() {
        return mOpened;
    }
}
