/*
 * A Runnable base type with no members of its own.
 */
package app.api.dispatch;

public abstract class ConnectTask implements Runnable {
}
