/*
 * Empty final class with a no-argument constructor and no state.
 */
package app.state

class Store()
