/*
 * Checks LockedQueue's bounded first-in first-out behaviour and Pair's equality, hash and text
 * form.
 */
package util.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollectTest {

    @Test
    public void lockedQueueRefusesPastItsSizeAndPollsInOrder() {
        LockedQueue<String> queue = new LockedQueue<>(2);
        assertTrue(queue.offer("a"));
        assertTrue(queue.offer("b"));
        // A full queue refuses the offer and returns false; one poll frees a slot for c.
        assertFalse(queue.offer("c"));
        assertEquals("a", queue.poll());
        assertTrue(queue.offer("c"));
        assertEquals("b", queue.poll());
        assertEquals("c", queue.poll());
        assertNull(queue.poll());
    }

    @Test
    public void pairEqualityAndHashAsWritten() {
        assertEquals(new Pair<>("a", null), new Pair<>("a", null));
        assertNotEquals(new Pair<>("a", "b"), new Pair<>("b", "a"));
        // Equality depends on order but the hash does not, and two equal elements hash to 0.
        assertEquals(new Pair<>("a", "b").hashCode(), new Pair<>("b", "a").hashCode());
        assertEquals(0, new Pair<>("x", "x").hashCode());
        assertEquals("Pair{1 2}", new Pair<>(1, 2).toString());
    }
}
