/*
 * Bounded FIFO queue over an ArrayDeque: offer checks the current count against size before
 * adding, and poll removes the oldest item or returns null when empty.
 */
package queue;

import java.util.ArrayDeque;

/**
 * A first-in first-out queue that holds at most {@code size} items; an offer past that is refused.
 */
public class BoundedQueue<E> {

    private final int size;
    private final ArrayDeque<E> items;

    public BoundedQueue(int size, int initialCapacity) {
        this.size = size;
        this.items = new ArrayDeque<>(initialCapacity);
    }

    public boolean offer(E item) {
        if (items.size() >= size) {
            return false;
        }
        return items.offer(item);
    }

    public E poll() {
        return items.poll();
    }
}
