/*
 * Displays one unboxing item, either as a video in a VideoView with a seek bar and a play/pause
 * button, or as an image loaded through RequestManager. newInstance puts the bean into the
 * arguments, and onCreate reads it back. onViewCreated finds the views and calls bind, which fills
 * in the name and date, picks video or image, and wires the controls. Once the video is prepared,
 * playback starts and a self-reposting runnable moves the seek bar each second. Completion
 * restarts playback, so the video loops, and onStop stops playback.
 */
package com.veldania.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.bean.UnBoxingVideosBean;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;

public class VideoFragment extends Fragment {

    private VideoView videoView;
    private ProgressBar progressBar;
    private TextView customerName;
    private TextView reviewDate;
    private ImageView imageView;
    private ImageView closeButton;
    private ImageView pauseButton;
    private UnBoxingVideosBean bean;
    /**
     * Static, so each newInstance call replaces the list for every instance.
     */
    private static ArrayList<UnBoxingVideosBean> videoList;
    SeekBar seekBar;
    MediaPlayer mediaPlayer;
    LinearLayout seekbarContainer;
    /**
     * Total length in milliseconds, taken from the prepared player.
     */
    private int duration = 0;

    Handler handler = new Handler();

    /**
     * Keeps the prepared player so the controls can reach it. The seek bar works in whole seconds,
     * so a duration of 95,400 ms gives a max of 95.
     */
    private void onPrepared(MediaPlayer mp) {
        if (mp == null)
            return;
        mediaPlayer = mp;
        progressBar.setVisibility(View.GONE);
        mp.start();
        duration = mp.getDuration();
        seekBar.setMax(duration / 1000);

        if (getActivity() != null) {
            // The runnable reposts itself through handler every 1000 ms, each time setting
            // progress to the current position in whole seconds.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    seekbarContainer.setVisibility(View.VISIBLE);
                    try {
                        if (mediaPlayer != null) {
                            int currentPosition = mediaPlayer.getCurrentPosition() / 1000;
                            seekBar.setProgress(currentPosition);
                        }

                        handler.postDelayed(this, 1000);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        // Scales the view so the video fills it. A 1920x1080 video (1.778) in a 1080x1920 view
        // (0.5625) gives a ratio of about 3.16, so scaleX becomes 3.16. A ratio below 1 scales Y
        // by its inverse instead.
        float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
        float screenProportion = (float) videoView.getWidth() / (float) videoView.getHeight();

        if (videoProportion / screenProportion >= 1) {
            videoView.setScaleX(videoProportion / screenProportion);
        } else {
            videoView.setScaleY(1.0f / (videoProportion / screenProportion));
        }
    }

    private void onCloseClicked(View v) {
        getActivity().finish();
    }

    private void onPlayPauseClicked(View v) {
        try {
            // Before onPrepared, mediaPlayer is null and the else branch throws. The generic catch
            // absorbs this, so the click does nothing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                pauseButton.setImageResource(R.drawable.ic_play_video_btn);
            } else {
                mediaPlayer.start();
                pauseButton.setImageResource(R.drawable.ic_video_pause_btn);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static VideoFragment newInstance(UnBoxingVideosBean bean, ArrayList<UnBoxingVideosBean> list) {
        VideoFragment videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putParcelable("bean", bean);
        videoFragment.setArguments(args);
        videoList = list;
        return videoFragment;
    }

    private void setListeners() {
        videoView.setOnPreparedListener(mp -> onPrepared(mp));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUSer) {
                // Seeking happens only for user drags. The runnable's setProgress calls report
                // fromUser as false, so they do not trigger a seek back. Progress is in seconds,
                // so 12 becomes seekTo(12000).
                if (mediaPlayer != null && fromUSer) {

                    try {
                        mediaPlayer.seekTo(progress * 1000);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Restarting on completion makes the video loop.
        videoView.setOnCompletionListener(mp -> mp.start());
    }

    public void bind(UnBoxingVideosBean bean) {
        customerName.setText(bean.username);
        // The date is reformatted from "yyyy-MM-dd HH:mm:ss" to "MMMM dd, yyyy" and inserted into
        // the reviewed_on string.
        reviewDate.setText(String.format(getString(R.string.reviewed_on),AppUtils2.formatDate(bean.date,"yyyy-MM-dd HH:mm:ss","MMMM dd, yyyy")));
        // For video, the progress bar stays visible until onPrepared hides it. A content type
        // other than video or image leaves all views as they were inflated.
        if ("video".equalsIgnoreCase(bean.contentType)) {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(bean.url);
        } else if ("image".equalsIgnoreCase(bean.contentType)) {
            imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            seekbarContainer.setVisibility(View.GONE);
            RequestManager.loadImage(imageView.getContext(), bean.url, this.imageView);
        }
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        pauseButton.setOnClickListener(v -> onPlayPauseClicked(v));
        setListeners();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bean = getArguments().getParcelable("bean");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // mediaPlayer is set only in onPrepared, so playback is stopped only if the video got that
        // far.
        if (mediaPlayer != null) {
            try {
                videoView.stopPlayback();
                Log.i("release", "released is called");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = (VideoView) view.findViewById(R.id.videoView);
        customerName = (TextView) view.findViewById(R.id.customer_name);
        reviewDate = (TextView) view.findViewById(R.id.review_date);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        closeButton = (ImageView) view.findViewById(R.id.iv_cross);
        pauseButton = (ImageView) view.findViewById(R.id.pauseBtn);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekbarContainer = (LinearLayout) view.findViewById(R.id.seekbarLL);

        // Binds the bean read in onCreate. The views have to be found above first, because bind
        // uses all of them.
        bind(bean);
    }
}
