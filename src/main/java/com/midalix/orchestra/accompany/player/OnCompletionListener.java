/*
 * No-argument callback that CustomExoPlayer invokes when playback reaches the ended state.
 */
package com.midalix.orchestra.accompany.player;

public interface OnCompletionListener {
    void onCompletion();
}
