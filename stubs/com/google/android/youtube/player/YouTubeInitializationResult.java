// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the reason given to
// OnInitializedListener.onInitializationFailure. The stand-in's initialisation never fails, so it has no
// values.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
