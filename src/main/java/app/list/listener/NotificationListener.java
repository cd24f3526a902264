/*
 * Reports a tapped notification, which may be null, with its list position.
 */
package app.list.listener;

import com.linecorp.livedoornews.data.Notification;

import org.jetbrains.annotations.Nullable;

public interface NotificationListener {
   void onNotificationClicked(@Nullable Notification notification, int position);
}
