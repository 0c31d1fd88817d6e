package com.qualadex.android.model;

import android.os.Parcelable;

/**
 * Root of every model the sync downloads or the pagers and loaders hand around; the package of
 * this class is where the sync looks up model classes by name.
 */
public abstract class Asset implements Parcelable {
}
