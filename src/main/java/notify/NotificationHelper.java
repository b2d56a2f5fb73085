package notify;

/** Another name of notifications.NotificationHelper (its Builder is inherited). */
public class NotificationHelper extends notifications.NotificationHelper {
}
