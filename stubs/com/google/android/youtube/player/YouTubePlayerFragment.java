// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): a fragment that
// renders no video. initialize() reports success at once, never restored, with a player that keeps the
// cued video id and shows it in the fragment's TextView (made in onCreateView; initialize may come
// before or after the view exists).
package com.google.android.youtube.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView videoText;
    private String videoId;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void cueVideo(String cuedVideoId) {
            videoId = cuedVideoId;
            if (videoText != null) {
                videoText.setText(videoId);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoText = new TextView(getActivity());
        videoText.setGravity(Gravity.CENTER);
        videoText.setText(videoId);
        return videoText;
    }

    @Override
    public void onDestroyView() {
        videoText = null;
        super.onDestroyView();
    }

    /**
     * developerKey is ignored here, so the YouTube API's DEVELOPER_KEY_INVALID failure never
     * happens.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }
}
