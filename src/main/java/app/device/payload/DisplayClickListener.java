/*
 * Click handler for a shown in-app notification: on click it sends an in-process local broadcast
 * carrying the task's message as a parcelable plus its message ID, for any receiver registered
 * with LocalBroadcastManager for that action.
 */
package app.device.payload;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DisplayClickListener implements View.OnClickListener {
    public final InAppReceiver.InAppDisplayTask task;
    public final Context context;

    public DisplayClickListener(InAppReceiver.InAppDisplayTask task, Context ctx) {
        super();

        this.task = task;
        this.context = ctx;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("com.sailthru.mobile.sdk.DISPLAY_STREAM");
        intent.putExtra("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE", this.task.message);
        intent.putExtra("com.sailthru.mobile.sdk.MESSAGE_ID", this.task.message.getMessageID());
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
