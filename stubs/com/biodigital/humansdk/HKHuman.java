// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): the 3D viewer, without a renderer.
package com.biodigital.humansdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Puts a plain, empty view where the 3D viewer would be. Loading draws nothing and reports the
 * model as loaded, on the main thread, so the screen leaves its loading state.
 */
public class HKHuman {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private HKHumanInterface mInterface;

    public HKHuman(@NonNull ViewGroup holder, @NonNull Map<HumanUIOptions, Boolean> uiOptions) {
        holder.addView(new View(holder.getContext()),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setInterface(HKHumanInterface humanInterface) {
        mInterface = humanInterface;
    }

    public void load(@NonNull String modelId) {
        mMainHandler.post(() -> {
            if (mInterface != null) {
                mInterface.onModelLoaded(modelId);
            }
        });
    }
}
