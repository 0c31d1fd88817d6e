/*
 * Builder callback holding the display task that created it; it overrides nothing.
 */
package app.device.payload;

public class ShowCallback implements NotificationBuilder.NotificationCallback {
    public final InAppReceiver.InAppDisplayTask task;

    public ShowCallback(InAppReceiver.InAppDisplayTask task) {
        this.task = task;
    }

}
