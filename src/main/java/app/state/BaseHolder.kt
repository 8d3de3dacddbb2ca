/*
 * Empty open class with a no-argument constructor that other classes may extend.
 */
package app.state

open class BaseHolder()
