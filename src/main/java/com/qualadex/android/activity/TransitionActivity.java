package com.qualadex.android.activity;

/**
 * Shows a transition message ({@code internal_transitions_message}).
 */
public class TransitionActivity extends BaseActivity {
}
