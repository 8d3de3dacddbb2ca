/*
 * Holds at most one listener, set either through setScrollViewListener or the public field; while
 * none is set, scrolling behaves exactly as in a plain HorizontalScrollView.
 */
package app.listeners;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports each scroll change to a ScrollViewListener through onScrollChanged.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public ScrollViewListener scrollListener = null;


    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int currentHorizontalScroll, int currentVSroll, int oldHorizontalScroll, int oldVerticalScroll) {
        // The superclass runs first so its own scroll handling is done before the listener
        // receives the new and old offsets, passed on in the same order.
        super.onScrollChanged(currentHorizontalScroll, currentVSroll, oldHorizontalScroll, oldVerticalScroll);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, currentHorizontalScroll, currentVSroll, oldHorizontalScroll, oldVerticalScroll);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

}
