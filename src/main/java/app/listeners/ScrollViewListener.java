/*
 * Callback for scroll position changes of an ObservableHorizontalScrollView.
 */
package app.listeners;

/**
 * Receives the scroll view plus its new and previous x and y positions.
 */
public interface ScrollViewListener {

    void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);
}
