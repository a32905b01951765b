// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player handed to
// OnInitializedListener by YouTubePlayerFragment.initialize. No video is played: the fragment's player
// keeps the cued video id and shows it as text.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
