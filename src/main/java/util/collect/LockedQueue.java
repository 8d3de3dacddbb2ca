/*
 * BoundedQueue whose offer and poll each run holding the public lock, which outside code may also
 * hold across several calls.
 */
package util.collect;

import queue.BoundedQueue;

public class LockedQueue<T> extends BoundedQueue<T> {

    public final Object lock = new Object();

    public LockedQueue(int size) {
        super(size, 1);
    }

    @Override
    public boolean offer(T t) { synchronized (lock) { return super.offer(t); } }
    @Override
    public T poll() { synchronized (lock) { return super.poll(); }
    }

}
