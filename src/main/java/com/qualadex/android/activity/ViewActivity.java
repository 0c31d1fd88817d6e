package com.qualadex.android.activity;

/**
 * Shows the screen of any navigation item that has no host of its own.
 */
public class ViewActivity extends BaseActivity {
}
