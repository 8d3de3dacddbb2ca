/*
 * Gives each StateHolder its own Store, created when the holder is constructed.
 */
package app.state

class StateHolder() : BaseHolder() {
    val store = Store()
}
