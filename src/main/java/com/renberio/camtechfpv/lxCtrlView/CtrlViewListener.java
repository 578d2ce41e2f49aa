package com.renberio.camtechfpv.lxCtrlView;

/**
 * What a control overlay reports to its host (ActCtrl). lxCtrlView hands it to the overlay it
 * holds, which calls it with itself as the first argument. The boolean answers say whether the
 * host took the change.
 */
public interface CtrlViewListener {
    void onBackClick(lxBasicView view);
    void onTypeSelClick(lxBasicView view);
    void onSnapshotClick(lxBasicView view);
    void onMvButtonClick(lxBasicView view);
    boolean onRecordToggled(lxBasicView view, boolean on);
    void onMirrorToggled(lxBasicView view, boolean on);
    void onVr3dToggled(lxBasicView view, boolean on);
    // The tilt-flight (gyo) button
    void onGyoToggled(lxBasicView view, boolean on);
    boolean onHandFlowToggled(lxBasicView view, boolean on);
    // The person-follow button
    boolean onFollowToggled(lxBasicView view, boolean on);
    boolean onSwitchStreamToggled(lxBasicView view, boolean on);
    // The vertical-camera (hvCam) button
    void onHvCamToggled(lxBasicView view, boolean on);
    // The front/back camera (fbCam) button
    void onFbCamToggled(lxBasicView view, boolean on);
    void onSceneSetClick(lxBasicView view, int sceneIndex);
    void onCtrlScaleChanged(lxBasicView view, float scale);
}
