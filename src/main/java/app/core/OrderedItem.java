/*
 * Abstract base for items that can be compared with one another.
 */
package app.core;

/**
 * Each concrete subclass must implement compareTo, since none is declared here.
 */
public abstract class OrderedItem implements Comparable<OrderedItem> {

}
