/*
 * Plays the assets that the host activity supplies as one ExoPlayer playlist, shows rating,
 * bookmark and fullscreen controls around it, and reports playback events to analytics.
 * onCreateView builds a concatenated media source from the host's asset list, binds the controls,
 * creates the media notification and then calls initPlayer, which seeks to the host's current
 * index at that asset's saved position. ExoPlayer listener callbacks and a custom control
 * dispatcher turn player changes into PlayerState events. playerStateChanged keeps per-track
 * listening time in mVideoEventTimes, updates the title and artwork, saves the AttachmentState
 * when a track ends and sends the analytics event. mCurrentState, set by each event, decides in
 * onPlayerReady whether a ready player counts as a start or a resume, and artwork is fetched off
 * the main thread through a static bitmap cache shared by the player view and the notification.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.qualadex.android.AssetDescriptionChildNotifications;
import com.qualadex.android.AssetDescriptionHostNotifications;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Plays the attachment assets of the host as one playlist.
 */
public class PlayerFragment extends BaseFragment implements
        Player.Listener,
        PlayerControlView.VisibilityListener,
        AssetDescriptionChildNotifications {

    /**
     * Static, so every instance of this fragment shares it, but it is replaced with a new, empty
     * cache each time onCreateView runs. Keys are image URLs.
     */
    private static LruCache<String, Bitmap> sBitmapCache;

    private SimpleExoPlayer mPlayer;

    /**
     * Holds one child source per host asset, in the order of getAllAssets, so a playlist window
     * index equals the host's asset index.
     */
    private ConcatenatingMediaSource mMediaSource;

    private PlayerNotificationManager mPlayerNotificationManager;

    private PlayerView mPlayerView;

    private View mPlayerOverlay;

    private TextView mPlayerTitle;

    private View mContentInfo;

    private ImageView mUpvote;
    private ImageView mDownvote;

    private View mPlayerInfo;
    private ImageView mFullscreen;

    private ImageView mBookmarkImage;
    private View mBookmarkHolder;

    /**
     * Set only when the attaching context implements the host interface. While it is null, almost
     * every action in this fragment does nothing.
     */
    @Nullable
    private AssetDescriptionHostNotifications mAssetDescriptionHostNotifications;

    /**
     * Listening-time records keyed by playlist window index. An entry is added on start, pause or
     * resume and removed when the track ends.
     */
    private SparseArray<EventTimes> mVideoEventTimes = new SparseArray<>();

    /**
     * Last event passed to playerStateChanged. The initial STARTED value makes the first
     * ready-and-playing callback report a start rather than a resume.
     */
    @PlayerState
    private int mCurrentState = PlayerState.STARTED;

    public PlayerFragment() {}

    /**
     * Stores the navigation item in the arguments bundle so that it survives re-creation of the
     * fragment.
     */
    public static PlayerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void updateView(int route) {
        // Do nothing.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Debug.v();
        // A context that does not implement the interface leaves the host field null.
        if (context instanceof AssetDescriptionHostNotifications) {
            mAssetDescriptionHostNotifications = (AssetDescriptionHostNotifications)context;
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Initialize {@link #mMediaSource} as well as the {@link PlayerNotificationManager}.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_player, container, false);

        // An eighth of the maximum heap, counted in kibibytes. For example, a 268435456-byte heap
        // gives 262144 / 8 = 32768.
        int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024) / 8;
        sBitmapCache = new LruCache<>(cacheSize);

        // The MediaSource represents the media to be played.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, getString(R.string.app_name)));
        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        // With no host the source stays empty. The player is never created in that case, because
        // initPlayer also requires the host.
        if (mAssetDescriptionHostNotifications != null) {
            for (AttachmentAsset attachmentAsset : mAssetDescriptionHostNotifications.getAllAssets()) {
                Debug.v("attachmentAsset: %s", attachmentAsset);
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(attachmentAsset.getUrl()));
                concatenatingMediaSource.addMediaSource(mediaSource);
            }
        }
        // Kept in a field because initPlayer sets it on the player after seeking.
        mMediaSource = concatenatingMediaSource;
        Debug.v("size: %d", concatenatingMediaSource.getSize());

        // Bind components to the layout.
        mPlayerView = mView.findViewById(R.id.player_view);
        // Focus lets the player view receive key events for its controls.
        mPlayerView.requestFocus();

        mPlayerOverlay = mView.findViewById(R.id.player_overlay);
        mPlayerTitle = mView.findViewById(R.id.player_title);
        mContentInfo = mView.findViewById(R.id.content_info);
        mUpvote = mView.findViewById(R.id.upvote);
        mDownvote = mView.findViewById(R.id.downvote);
        mPlayerInfo = mView.findViewById(R.id.player_info);
        mFullscreen = mView.findViewById(R.id.fullscreen);
        mBookmarkImage = mView.findViewById(R.id.image_bookmark);
        mBookmarkHolder = mView.findViewById(R.id.image_bookmark_holder);

        // Bookmark.
        mBookmarkHolder.setOnClickListener(v -> {
            Debug.v();
            if (mAssetDescriptionHostNotifications != null) {
                // The state before the tap is passed to updateBookmarkState. The image is flipped
                // first, so the UI shows the new state immediately.
                final boolean bookmarked = mBookmarkImage.isSelected();
                mBookmarkImage.setSelected(!bookmarked);
                AssetHelper.updateBookmarkState(mContext, mAssetDescriptionHostNotifications.getCurrentAsset(), null, mNavigationItemAsset, null, bookmarked);
            }
        });

        // Upvote.
        mUpvote.setOnClickListener(v -> {
            Debug.v();
            if (mAssetDescriptionHostNotifications != null) {
                Integer rating = null;
                // Tapping an unselected upvote sends rating 1. Tapping it while selected sends
                // null, which clears the rating. The button selection is refreshed through
                // ratingUpdated rather than here.
                if (!mUpvote.isSelected()) {
                    rating = 1;
                }
                mAssetDescriptionHostNotifications.saveRating(rating, R.string.value_upvote);
            }
        });

        // Downvote.
        mDownvote.setOnClickListener(v -> {
            Debug.v();
            if (mAssetDescriptionHostNotifications != null) {
                Integer rating = null;
                // Same toggle as upvote, but the rating value is 0.
                if (!mDownvote.isSelected()) {
                    rating = 0;
                }
                mAssetDescriptionHostNotifications.saveRating(rating, R.string.value_downvote);
            }
        });

        // Sets the initial up and down selection from the current asset's saved rating.
        ratingUpdated();

        // Rotate.
        mFullscreen.setOnClickListener(v -> {
            Debug.v("fullscreen button clicked");
            if (mAssetDescriptionHostNotifications != null) {
                int orientation = getResources().getConfiguration().orientation;
                // A portrait screen requests landscape. Any other orientation requests portrait.
                // The host performs the change, and onConfigurationChanged then refreshes the icon
                // and info panel.
                mAssetDescriptionHostNotifications.requestOrientation((orientation == Configuration.ORIENTATION_PORTRAIT) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // Notifications.
        mPlayerNotificationManager = new PlayerNotificationManager
                .Builder(mContext, 1, "hlt_notification_channel_player", new DescriptionAdapter())
                .build();
        // The notification uses the player only after initPlayer hands the player to it.
        mPlayerNotificationManager.setSmallIcon(R.drawable.ic_notification);

        // Update UI.
        updateOrientationUi(getResources().getConfiguration().orientation);

        // Start the player.
        initPlayer();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
        // Releases the player here, not in onPause, so playback continues while the fragment is
        // paused.
        destroyPlayer();
    }

    @Override
    public void assetViewsUpdated() {
        Debug.v();
    }

    @Override
    public void indexUpdated() {
        Debug.v();
    }

    @Override
    public void contentSourceUpdated() {
        Debug.v();
    }

    @Override
    public void ratingUpdated() {
        Debug.v();
        // A null rating clears both buttons. Otherwise 1 selects upvote only, 0 selects downvote
        // only, and any other value clears both.
        if (mAssetDescriptionHostNotifications != null) {
            AttachmentAsset attachmentAsset = mAssetDescriptionHostNotifications.getCurrentAsset();
            Integer rating = attachmentAsset.getRatingState().getRating();
            if (rating != null) {
                mUpvote.setSelected(rating == 1);
                mDownvote.setSelected(rating == 0);
            } else {
                mUpvote.setSelected(false);
                mDownvote.setSelected(false);
            }
        }
    }

    @Override
    public void notifyFinish() {
        Debug.v();
        // Stopping first and then reporting ENDED saves the current track's listening time and
        // position through playerStateChanged.
        if (mPlayer != null) {
            Debug.v("Stopping player");
            mPlayer.stop();
            playerStateChanged(PlayerState.ENDED, mPlayer.getCurrentWindowIndex());
        }
    }

    /**
     * Create the {@link com.google.android.exoplayer2.SimpleExoPlayer} if not already allocated.
     *
     * Prepare the {@link com.google.android.exoplayer2.SimpleExoPlayer} with {@link #mMediaSource}.
     */
    private void initPlayer() {
        Debug.v("player: %s", mPlayer);
        if (mAssetDescriptionHostNotifications != null) {
            // The player, its listener, the control dispatcher and the notification link are set
            // up only once. Later calls only re-seek and re-prepare.
            if (mPlayer == null) {
                // Create a player instance.
                mPlayer = new SimpleExoPlayer.Builder(mContext).build();
                // The player starts as soon as it is ready. That ready-and-playing state reaches
                // onPlayerReady and is reported as STARTED.
                mPlayer.setPlayWhenReady(true);
                mPlayer.addListener(this);
                mPlayerView.setPlayer(mPlayer);
                mPlayerView.setControllerVisibilityListener(this);
                mPlayerView.setControlDispatcher(new DefaultControlDispatcher() {
                    // Intercepts every seek from the on-screen controls. Within the same track it
                    // records the target as the track's end position and reports FAST_FORWARD or
                    // REWIND. For example, a seek from 30000 ms to 90000 ms is a fast forward. A
                    // seek to another track records the current position for the old track and
                    // replaces the target with the new track's saved start position.
                    @Override
                    public boolean dispatchSeekTo(@NonNull Player player, int seekWindowIndex, long positionMs) {
                        final int currentWindowIndex = player.getCurrentWindowIndex();
                        Debug.v("seekWindowIndex: %d, currentWindowIndex: %d, positionMs: %s", seekWindowIndex, currentWindowIndex, positionMs);
                        final boolean currentWindow = currentWindowIndex == seekWindowIndex;
                        setEndPosition(currentWindowIndex, currentWindow ? positionMs : player.getContentPosition());
                        if (currentWindow) {
                            playerStateChanged((player.getContentPosition() < positionMs) ? PlayerState.FAST_FORWARD : PlayerState.REWIND, currentWindowIndex);
                        } else {
                            positionMs = getStartPosition(seekWindowIndex);
                        }
                        // The parent dispatcher performs the seek with the possibly replaced
                        // position.
                        return super.dispatchSeekTo(player, seekWindowIndex, positionMs);
                    }
                });
                mPlayerNotificationManager.setPlayer(mPlayer);
            }

            final int index = mAssetDescriptionHostNotifications.getCurrentIndex();
            Debug.v("index: %d", index);
            // Seeking before setMediaSource with resetPosition false keeps this window and
            // position once the source is set, so playback resumes at the saved point.
            mPlayer.seekTo(index, getStartPosition(index));
            mPlayer.setMediaSource(mMediaSource, false);
            mPlayer.prepare();
        }
    }

    private void destroyPlayer() {
        Debug.v();
        if (mPlayer != null) {
            mPlayer.release();
            // The field is cleared so that notifyFinish and initPlayer see that no player exists.
            mPlayer = null;
            mPlayerNotificationManager.setPlayer(null);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();
        updateOrientationUi(newConfig.orientation);
    }

    /**
     * Place the UI components in the correct state for the screen orientation.
     */
    private void updateOrientationUi(int orientation) {
        Debug.v("orientation: %d", orientation);
        // Orientations other than portrait and landscape leave the icon and panel unchanged.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                // In portrait the button offers fullscreen and the info panel is hidden. In
                // landscape the button shows a close icon and the panel is visible.
                mFullscreen.setImageResource(R.drawable.icon_fullscreen);
                mPlayerInfo.setVisibility(View.GONE);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                mFullscreen.setImageResource(R.drawable.ic_fab_close);
                mPlayerInfo.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    // Listener implementation.

    @Override
    public void onPlayerError(@NotNull ExoPlaybackException error) {
        Debug.v("error: %s", error);
        // Only a short message is shown. The player is left in the state the error put it in.
        Toast.makeText(mContext, R.string.player_error_unable_to_play, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Debug.v("playWhenReady: %b; reason: %d", playWhenReady, reason);
        final int playbackState = mPlayer.getPlaybackState();
        // A play or pause toggle matters only when the player is ready. A toggle during buffering
        // is handled when STATE_READY arrives through onPlaybackStateChanged.
        if (playbackState == Player.STATE_READY) {
            onPlayerReady(playWhenReady);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Debug.v("playbackState: %d", playbackState);
        switch (playbackState) {
            case Player.STATE_BUFFERING: {
                Debug.v("Player is buffering.");
                break;
            }
            case Player.STATE_ENDED: {
                Debug.v("Player ended playback.");
                // Both the ended state and the idle state hand control back to the host through
                // onFinished.
                finish();
                break;
            }
            case Player.STATE_IDLE: {
                Debug.v("Player is idle.");
                finish();
                break;
            }
            case Player.STATE_READY: {
                Debug.v("Player is ready to play.");
                // Both this path and onPlayWhenReadyChanged reach onPlayerReady, and mCurrentState
                // keeps a repeated ready callback from reporting the same start twice.
                onPlayerReady(mPlayer.getPlayWhenReady());
                break;
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(@NotNull Player.PositionInfo oldPosition, @NotNull Player.PositionInfo newPosition, int reason) {
        Debug.v("reason: %d", reason);
        // Both branches look up assets by window index, which relies on the playlist order
        // matching getAllAssets.
        if (mAssetDescriptionHostNotifications != null) {
            switch (reason) {
                case Player.DISCONTINUITY_REASON_AUTO_TRANSITION: {
                    Debug.v("Player in transition to the next track");
                    AttachmentAsset attachmentAsset = mAssetDescriptionHostNotifications.getAllAssets().get(newPosition.windowIndex);
                    final long duration = attachmentAsset.getDuration();
                    long startPosition = getStartPosition(newPosition.windowIndex);
                    // A saved position of 0, or one at or past the track's duration, lets the new
                    // track play from its start. Otherwise playback pauses at the saved position,
                    // and the user has to press play.
                    if (startPosition > 0 && startPosition < duration) {
                        // Pause and seek to the saved position of the new track.
                        mPlayer.setPlayWhenReady(false);
                        mPlayer.seekTo(newPosition.windowIndex, startPosition);
                    }
                    AttachmentAsset oldAttachmentAsset = mAssetDescriptionHostNotifications.getAllAssets().get(oldPosition.windowIndex);
                    final long oldDuration = oldAttachmentAsset.getDuration();
                    // The old track finished naturally, so its end position is its full duration.
                    // That value is used by ENDED because the player's position now belongs to the
                    // new track.
                    setEndPosition(oldPosition.windowIndex, oldDuration);
                    // ENDED must come before STARTED. STARTED changes the host's current index,
                    // and ENDED reads the current asset to build its properties.
                    playerStateChanged(PlayerState.ENDED, oldPosition.windowIndex);
                    playerStateChanged(PlayerState.STARTED, newPosition.windowIndex);
                    break;
                }
                case Player.DISCONTINUITY_REASON_SEEK: {
                    Debug.v("Player is in seek");
                    // Any seek between or within tracks resumes playback. That also undoes the
                    // pause applied on automatic transitions.
                    mPlayer.setPlayWhenReady(true);
                    Debug.v("oldIndex: %d, newIndex: %d", oldPosition.windowIndex, newPosition.windowIndex);
                    // A seek inside the same track has equal indices and reports nothing here. The
                    // dispatcher has already reported FAST_FORWARD or REWIND.
                    if (oldPosition.windowIndex < newPosition.windowIndex) {
                        // Next: end the old track, then report the skip.
                        playerStateChanged(PlayerState.ENDED, oldPosition.windowIndex);
                        playerStateChanged(PlayerState.NEXT, oldPosition.windowIndex);
                    } else if (oldPosition.windowIndex > newPosition.windowIndex) {
                        // Previous: end the following track, then report the skip.
                        playerStateChanged(PlayerState.ENDED, mPlayer.getNextWindowIndex());
                        playerStateChanged(PlayerState.PREVIOUS, oldPosition.windowIndex);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        Debug.v("visibility: %d", visibility);
        if (mPlayerOverlay != null) {
            // The overlay shows and hides together with the player controls.
            mPlayerOverlay.setVisibility(visibility);
        }
    }

    /**
     * Record the player event, update the on-screen information and the saved
     * {@link AttachmentState}, then fire the analytics event for it.
     *
     * @param playerState A pre-listed player (AV) event.
     * @param index The index of the AV track being updated.
     */
    private void playerStateChanged(@PlayerState int playerState, int index) {
        Debug.v("playerState: %d, mediaIndex: %d", playerState, index);
        if (mAssetDescriptionHostNotifications != null) {
            // Stored before the switch, so onPlayerReady sees this event even when no
            // host-dependent work follows.
            mCurrentState = playerState;

            // Only ENDED sets timeSpentListening, which triggers the state save below. Only
            // STARTED sets returnedTo.
            Long timeSpentListening = null;
            long contentPosition = mPlayer.getContentPosition();
            Debug.v("contentPosition: %s", contentPosition);
            Boolean returnedTo = null;
            switch (playerState) {
                case PlayerState.ENDED: {
                    Debug.v("Player event ended");
                    long now = System.currentTimeMillis();
                    // With no stored entry, the default starts at now, so a track that was never
                    // started adds 0 ms.
                    EventTimes eventTimes = mVideoEventTimes.get(index, new EventTimes(now));
                    // Elapsed time is added from the last start or resume. For example, a start at
                    // 10 000 ms and an end at 70 000 ms adds 60 000 ms, which is 60 s after the
                    // seconds conversion below. A paused track has had its time added already.
                    if (!eventTimes.paused) {
                        eventTimes.timeTotal += now - eventTimes.timeStart;
                    }
                    mVideoEventTimes.remove(index);
                    // The conversion truncates. For example, 59999 ms counts as 59 s.
                    timeSpentListening = TimeUnit.MILLISECONDS.toSeconds(eventTimes.timeTotal);
                    // When the ended track is not the current one anymore, the player's
                    // contentPosition belongs to the new track; use the saved final position.
                    if (index != mPlayer.getCurrentWindowIndex()) {
                        contentPosition = eventTimes.finalPosition;
                        Debug.v("contentPosition: %s", contentPosition);
                    }
                    break;
                }
                case PlayerState.PAUSE: {
                    Debug.v("Player event paused");
                    long now = System.currentTimeMillis();
                    // A pause with no earlier start creates an entry starting now, so it adds
                    // nothing.
                    EventTimes eventTimes = mVideoEventTimes.get(index, new EventTimes(now));
                    // This pause adds the time since the last start or resume. A second pause
                    // before a resume adds nothing, so paused time is not counted.
                    if (!eventTimes.paused) {
                        eventTimes.timeTotal += now - eventTimes.timeStart;
                    }
                    eventTimes.paused = true;
                    mVideoEventTimes.append(index, eventTimes);
                    break;
                }
                case PlayerState.RESUME: {
                    Debug.v("Player event resumed");
                    long now = System.currentTimeMillis();
                    EventTimes eventTimes = mVideoEventTimes.get(index, new EventTimes(now));
                    // Counting restarts at now. Time spent paused is never added to the total.
                    eventTimes.timeStart = now;
                    eventTimes.paused = false;
                    mVideoEventTimes.append(index, eventTimes);
                    break;
                }
                case PlayerState.FAST_FORWARD: {
                    // Falls through to REWIND on purpose, so both cases share the same break. The
                    // check below keeps the rewind message from logging for fast forward.
                    Debug.v("Player event fast forward");
                }
                case PlayerState.REWIND: {
                    if (playerState != PlayerState.FAST_FORWARD) {
                        Debug.v("Player event rewind");
                    }

                    break;
                }
                case PlayerState.NEXT: {
                    Debug.v("Player event next");
                    // Hide the artwork and info until the new track has started.
                    mPlayerView.setDefaultArtwork(null);
                    mContentInfo.setVisibility(View.INVISIBLE);
                    mPlayerTitle.setVisibility(View.INVISIBLE);
                    break;
                }
                case PlayerState.PREVIOUS: {
                    Debug.v("Player event previous");
                    // Hide the artwork and info until the new track has started.
                    mPlayerView.setDefaultArtwork(null);
                    mContentInfo.setVisibility(View.INVISIBLE);
                    mPlayerTitle.setVisibility(View.INVISIBLE);
                    break;
                }
                case PlayerState.STARTED: {
                    Debug.v("Player event started");
                    // Moves the host to the track that started. Later reads of getCurrentAsset
                    // then describe this track.
                    if (mAssetDescriptionHostNotifications.getCurrentIndex() != index) {
                        mAssetDescriptionHostNotifications.setCurrentIndex(index);
                    }
                    long now = System.currentTimeMillis();
                    // An existing entry is kept, so a track that starts again after a pause keeps
                    // its accumulated time.
                    EventTimes eventTimes = mVideoEventTimes.get(index, new EventTimes(now));
                    mVideoEventTimes.append(index, eventTimes);

                    AttachmentAsset attachmentAsset = mAssetDescriptionHostNotifications.getCurrentAsset();
                    AttachmentState attachmentState = attachmentAsset.getAttachmentState();
                    // True when the asset already had a saved position, meaning the user came back
                    // to it.
                    returnedTo = (attachmentState.getCurrentTimestamp() != null);

                    BaseState state = AssetHelper.loadBookmarkState(mContext, attachmentAsset, null);
                    mBookmarkImage.setSelected((state != null) && !state.isDeleted());
                    // Update the on-screen information.
                    mContentInfo.setVisibility(View.VISIBLE);
                    mPlayerTitle.setVisibility(View.VISIBLE);
                    // The artwork is applied on the main thread once loaded. The check that the
                    // fragment is still added covers loads that finish after the screen is left.
                    setPreviewImage((bitmap, targetIndex) -> {
                        Debug.v();
                        if (isAdded()) {
                            mPlayerView.setDefaultArtwork(new BitmapDrawable(getResources(), bitmap));
                        }
                    });
                    break;
                }
            }

            // The title, properties and saved state below all use the host's current asset, not
            // necessarily the asset at index.
            final AttachmentAsset attachmentAsset = mAssetDescriptionHostNotifications.getCurrentAsset();
            Debug.v("attachmentAsset: %s", attachmentAsset);

            // Update the on-screen Player Title.
            String displayTitle = attachmentAsset.getDisplayTitle();
            mPlayerTitle.setText(displayTitle);

            // Copies the asset's source properties so that the player properties added here do not
            // change the asset's map.
            Map<String, String> playerProperties = new HashMap<>(attachmentAsset.getSourceProperties());
            playerProperties.put(mContext.getString(R.string.property_av_id), String.valueOf(attachmentAsset.getId()));
            playerProperties.put(mContext.getString(R.string.property_av_title), displayTitle);
            playerProperties.put(mContext.getString(R.string.property_av_autoplay), String.valueOf(true));
            playerProperties.put(mContext.getString(R.string.property_av_timestamp), String.valueOf(contentPosition));
            if (returnedTo != null) {
                playerProperties.put(mContext.getString(R.string.property_returned_to), String.valueOf(returnedTo));
            }
            if (timeSpentListening != null) {
                playerProperties.put(mContext.getString(R.string.property_time_spent_listening), String.valueOf(timeSpentListening));
                // Update the AttachmentState as well.
                AttachmentState attachmentState = attachmentAsset.getAttachmentState();
                attachmentState.setAttachmentId(attachmentAsset.getId());
                final int elapsedSeconds = attachmentState.getElapsedSeconds();
                // Listening time adds to the seconds already stored. For example, 120 stored plus
                // 60 gives 180.
                attachmentState.setElapsedSeconds(elapsedSeconds + timeSpentListening.intValue());

                // The position is stored in whole seconds. For example, 125500 ms becomes 125.
                final long timestamp = TimeUnit.MILLISECONDS.toSeconds(contentPosition);
                attachmentState.setCurrentTimestamp((int)timestamp);
                attachmentState.setMobileCreatedAt(System.currentTimeMillis());
                AssetHelper.saveState(mContext, attachmentState);
                Debug.v("attachmentState: %s", attachmentState);
            }

            // The PlayerState value, a string resource id, serves as the analytics event.
            Analytics.getInstance().trackEvent(playerState, playerProperties);
        }
    }

    private void onPlayerReady(boolean playWhenReady) {
        // Maps a ready player to an event. Playing after a seek or pause is a resume, and playing
        // after next, previous or start is a start. When the last event was ENDED or RESUME,
        // nothing is reported, and not playing is always a pause.
        final int currentWindowIndex = mPlayer.getCurrentWindowIndex();
        if (playWhenReady) {
            switch (mCurrentState) {
                case PlayerState.REWIND:
                case PlayerState.FAST_FORWARD:
                case PlayerState.PAUSE:
                    playerStateChanged(PlayerState.RESUME, currentWindowIndex);
                    break;
                case PlayerState.NEXT:
                case PlayerState.PREVIOUS:
                case PlayerState.STARTED:
                    playerStateChanged(PlayerState.STARTED, currentWindowIndex);
                    break;
            }
        } else {
            playerStateChanged(PlayerState.PAUSE, currentWindowIndex);
        }
    }

    /**
     * Keep track of video events by video index.
     *
     * @param index The index of the video (AV track) tracking time for.
     * @param position The {@link com.google.android.exoplayer2.SimpleExoPlayer} content position.
     */
    private void setEndPosition(int index, long position) {
        // The position is written to the entry already stored for the index. When none exists, the
        // new default object is not added to the array, so the value is not kept.
        EventTimes eventTimes = mVideoEventTimes.get(index, new EventTimes(System.currentTimeMillis()));
        eventTimes.finalPosition = position;
    }

    /**
     * Returns the asset's saved position when it lies before the asset's duration, otherwise 0.
     * For example, a saved 45000 ms in a 600000 ms track gives 45000, and a saved 600000 ms gives
     * 0.
     */
    private long getStartPosition(int index) {
        Debug.v("index: %d", index);
        long startPosition = 0;
        if (mAssetDescriptionHostNotifications != null) {
            // The index must be a valid position in the host's asset list.
            AttachmentAsset attachmentAsset = mAssetDescriptionHostNotifications.getAllAssets().get(index);
            final long duration = attachmentAsset.getDuration();
            Debug.v("duration: %s", duration);
            final AttachmentState attachmentState = attachmentAsset.getAttachmentState();
            final Long position = attachmentState.getCurrentTimestampAsMillis();
            Debug.v("currentTimestampMillis: %s", position);
            // Only resume from a saved timestamp that lies before the end of the track.
            if ((position != null) && (duration > position)) {
                startPosition = position;
            }
        }
        Debug.v("startPosition: %s", startPosition);
        return startPosition;
    }

    /**
     * Hands the end of playback to the host.
     */
    private void finish() {
        Debug.v();
        if (mAssetDescriptionHostNotifications != null) {
            mAssetDescriptionHostNotifications.onFinished();
        }
    }

    /**
     * Load the current asset's image on a background thread, using the cache when possible,
     * and hand it to the {@link BitmapNotification} on the main thread.
     */
    private void setPreviewImage(BitmapNotification notification) {
        Debug.v();
        if (mAssetDescriptionHostNotifications != null) {
            // The URL is read when the load begins. The index passed to the callback is read when
            // the bitmap is delivered, so the two can belong to different tracks if the track
            // changes in between.
            final String imageUrl = mAssetDescriptionHostNotifications.getCurrentAsset().getDisplayAttachmentUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                // Each load gets its own single-thread executor, because Picasso's synchronous get
                // must run off the main thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    Debug.v("url: %s", imageUrl);
                    final Bitmap b = getBitmapFromCache(imageUrl);
                    Bitmap bitmap = b;
                    if (bitmap == null) {
                        try {
                            // A failed load is only logged, and the callback still runs with a
                            // null bitmap.
                            bitmap = Picasso.get().load(imageUrl).get();
                            addBitmapToCache(imageUrl, bitmap);
                        } catch (Exception e) {
                            Debug.v(e);
                        }
                    }
                    final Bitmap previousBitmap = bitmap;
                    // Results are posted to the main looper, so callbacks may touch views.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Debug.v("bitmap: %s", previousBitmap);
                        if (notification != null) {
                            notification.onBitmapReady(previousBitmap, mAssetDescriptionHostNotifications.getCurrentIndex());
                        }
                    });
                    // Shutting down after the only task lets the executor's thread end.
                    executor.shutdown();
                });
            }
        }
    }

    /**
     * Supply the player notification with information about the AV track.
     */
    private class DescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

        /**
         * Return a PendingIntent for the hosting activity's intent.
         */
        @Nullable
        @Override
        public PendingIntent createCurrentContentIntent(@NonNull Player player) {
            Debug.v();
            // The context must be an Activity, or this cast throws. Tapping the notification
            // reopens the activity with its current intent.
            return PendingIntent.getActivity(mContext, 0, ((Activity)mContext).getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /**
         * Set the Bitmap to load the artwork on a background thread using {@link #setPreviewImage(BitmapNotification)}.
         *
         * @see #setPreviewImage(BitmapNotification)
         */
        @Nullable
        @Override
        public Bitmap getCurrentLargeIcon(@NonNull Player player, @NonNull PlayerNotificationManager.BitmapCallback callback) {
            Debug.v();
            // The artwork arrives later through the callback. Returning null leaves the
            // notification without a large icon until then.
            setPreviewImage((bitmap, index) -> {
                Debug.v();
                callback.onBitmap(bitmap);
            });
            return null;
        }

        /**
         * Return the name of the {@link AttachmentAsset}.
         */
        @Nullable
        @Override
        public String getCurrentContentText(Player player) {
            Debug.v();
            String contentText = null;
            if (mAssetDescriptionHostNotifications != null) {
                // The text shows the host's current asset title, or nothing when there is no host.
                contentText = mAssetDescriptionHostNotifications.getCurrentAsset().getDisplayTitle();
            }
            return contentText;
        }

        /**
         * Return the product name of the app.
         */
        @NonNull
        @Override
        public String getCurrentContentTitle(@NonNull Player player) {
            Debug.v();
            // The title is always the product name, whichever track is playing.
            return App.getInstance(mContext).getProductName();
        }
    }

    /**
     * Per-track listening record. Times are wall-clock milliseconds, and finalPosition is a
     * content position in milliseconds.
     */
    private static class EventTimes {

        /**
         * Moment counting began, reset on each resume.
         */
        public long timeStart;

        /**
         * Milliseconds listened so far, added on each pause and at the end.
         */
        public long timeTotal;

        /**
         * Position recorded by seeks and automatic transitions, used by ENDED when the ended track
         * is no longer current.
         */
        public long finalPosition;

        /**
         * Whether the track is paused, so that its time up to the pause is already in timeTotal.
         */
        public boolean paused;

        /**
         * Starts at the given time with a zero total, not paused.
         */
        public EventTimes(long timeStart) {
            this.timeStart = timeStart;
        }

        @NonNull
        @Override
        public String toString() {
            return "timeStart: " + timeStart + ", timeTotal: " + timeTotal + ", finalPosition: " + finalPosition;
        }
    }

    /**
     * Analytics events reported for player state changes.
     */
    private @interface PlayerState {

        /**
         * Each value is a string resource id. It marks the player state and is also passed
         * unchanged as the analytics event.
         */
        int STARTED = R.string.event_viewed_av_track;

        int ENDED = R.string.event_ended_av_track;

        int PAUSE = R.string.event_tapped_on_pause_button_on_av_track;

        int RESUME = R.string.event_tapped_on_play_button_on_av_track;

        int NEXT = R.string.event_tapped_on_next_av_track;

        int PREVIOUS = R.string.event_tapped_on_previous_av_track;

        int FAST_FORWARD = R.string.event_jumped_av_forward;

        int REWIND = R.string.event_jumped_av_backwards;
    }

    // Caching.

    /**
     * Provide a callback to update the on-screen {@link android.graphics.Bitmap}.
     */
    public interface BitmapNotification {

        /**
         * Supply a bitmap as the on-screen artwork.
         *
         * @param bitmap {@link android.graphics.Bitmap} to set on-screen.
         * @param index current asset index when the {@link android.graphics.Bitmap} was delivered.
         */
        void onBitmapReady(@NonNull Bitmap bitmap, int index);
    }

    /**
     * Set the {@link android.graphics.Bitmap} by a String of the URL it came from.
     *
     * @param key {@link String} URL of where the {@link android.graphics.Bitmap} came from.
     * @param bitmap {@link android.graphics.Bitmap} to save.
     */
    private static void addBitmapToCache(String key, Bitmap bitmap) {
        Debug.v("key: %s", key);
        // Later loads of the same URL from any instance reuse this bitmap until the cache is
        // evicted or replaced.
        sBitmapCache.put(key, bitmap);
    }

    /**
     * Fetch a {@link android.graphics.Bitmap} by a {@link String} of the URL it came from.
     *
     * @param key {@link String} URL of where the {@link android.graphics.Bitmap} came from.
     *
     * @return {@link android.graphics.Bitmap} if cached.
     */
    private static Bitmap getBitmapFromCache(String key) {
        Debug.v("key: %s", key);
        // Returns null on a miss, which makes setPreviewImage download the image.
        return sBitmapCache.get(key);
    }
}
