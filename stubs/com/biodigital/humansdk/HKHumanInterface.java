// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): callbacks of HKHuman.
package com.biodigital.humansdk;

import android.graphics.Bitmap;

import java.util.Map;

public interface HKHumanInterface {
    void onModelLoaded(String title);

    void onModelLoadError(String value);

    void onObjectSelected(String objectId);

    void onObjectDeselected(String objectId);

    void onObjectPicked(String id, double[] location);

    void onObjectsShown(Map<String, Object> objects);

    void onObjectColor(String id, HKColor color);

    void onChapterTransition(String objectId);

    void onAnimationComplete();

    void onTimelineUpdated(HKTimeline timeline);

    void onCameraUpdated(HKCamera camera);

    void onAnnotationCreated(String id);

    void onAnnotationUpdated(HKAnnotation annotation);

    void onAnnotationDestroyed(String id);

    void onAnnotationsShown(Boolean shown);

    void onSceneInit(String sceneId);

    void onSceneCapture(String sceneData);

    void onSceneRestore();

    void onScreenshot(Bitmap screenshot);

    void onXrayEnabled(Boolean enabled);
}
