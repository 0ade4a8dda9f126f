package unnamed;

/**
 * A reply field of a notification action. The app's actions have none (NotificationAction keeps
 * null arrays of them).
 */
public class RemoteInputSpec {
}
