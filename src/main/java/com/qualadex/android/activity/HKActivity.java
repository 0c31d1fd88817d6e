package com.qualadex.android.activity;

/**
 * Shows the 3D anatomy model of an attachment ({@code internal_humankit}).
 */
public class HKActivity extends BaseActivity {
}
