// Stand-in for the messaging SDK's public API (com.sailthru.mobile.sdk): the full-screen message view.
package com.sailthru.mobile.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sailthru.mobile.sdk.model.Message;

import app.device.payload.Core;
import app.device.payload.HtmlLoadCallback;
import app.device.payload.MessageFetchCallback;
import app.device.payload.SailthruEngine;

/**
 * Shows one message of the stream full screen: it fetches the message named in its intent, shows
 * its title and its HTML text or the page at its URL, and closes if that fails.
 */
public class MessageActivity extends Activity {
    public static final String c = "MessageActivity";

    public WebView mWebView;
    private Message mMessage;

    @NonNull
    public static Intent intentForMessage(@NonNull Context context, @Nullable Bundle extras, @NonNull String messageId) {
        Intent intent = new Intent(context, MessageActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent.putExtra("com.sailthru.mobile.sdk.MESSAGE_ID", messageId);
    }

    @NonNull
    public static Intent intentForMessage(@NonNull Context context, @Nullable Bundle extras, @NonNull Message message) {
        return intentForMessage(context, extras, message.getMessageID())
                .putExtra("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE", message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        String messageId = getIntent().getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID");
        SailthruEngine.getInstance().getExecutor().submit(new Core.MessageRequest(messageId, new MessageFetchCallback(this)));
    }

    public Message getMessage() {
        return mMessage;
    }

    public void setMessage(Message message) {
        mMessage = message;
    }

    /**
     * Shows the message's page when it has a URL, else its HTML text.
     */
    public void b(@NonNull Message message) {
        String url = message.getContentURL();
        if (!TextUtils.isEmpty(url)) {
            SailthruEngine.getInstance().getExecutor().submit(new Core.FetchHtmlRequest(url, new HtmlLoadCallback(this, Uri.parse(url), url)));
        } else {
            mWebView.loadDataWithBaseURL(null, message.getHtmlText(), "text/html", "utf-8", null);
        }
    }

    public void a(@NonNull Message message) {
        setTitle(message.getTitle());
    }

    /**
     * Closes the screen when the message or its page could not be loaded.
     */
    public void a(boolean failed) {
        if (failed) {
            finish();
        }
    }
}
