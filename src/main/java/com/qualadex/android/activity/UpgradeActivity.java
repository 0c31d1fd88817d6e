package com.qualadex.android.activity;

/**
 * Shows the catalog and subscription upgrade screens ({@code internal_upgrade_fragment_*}).
 */
public class UpgradeActivity extends BaseActivity {
}
