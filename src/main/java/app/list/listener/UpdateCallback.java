/*
 * A single callback, onUpdate, that takes no arguments and returns nothing.
 */
package app.list.listener;

public interface UpdateCallback {
   void onUpdate();
}
