/*
 * Tests the music player from the home bar to SongService, its notification, the player screen,
 * the queue list, headset keys and phone calls. PlayerState's static fields hold the playlist, the
 * shuffled list (allSongs), the current index, the repeat mode and the pause state. setUp resets
 * them and SongService.player so each test starts with no player. playFromHome sets home, which
 * openPlayer and pressNotification need, so it must run first. Most steps idle the main looper so
 * that posted player work is done before the assertions.
 */
package com.dorsalia.audioplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorsalia.AndroidHost;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioplayer.adapter.SongListAdapter;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.playback.Song;
import com.dorsalia.audioplayer.receiver.NotificationBroadcast;
import com.dorsalia.audioplayer.service.SongService;
import com.videotomp3.converter.mp3converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import phone.standin.PhoneStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The titles run opposite to alphabetical order, so a list sorted by name would not match the
     * order by time the assertions expect.
     */
    private static final String[] TITLES = {"Gamma", "Beta", "Alpha"};
    private final File[] files = new File[3];
    private MainActivity home;

    /** Three saved files, newest first in the order of TITLES, and no player yet. */
    @Before
    public void setUp() throws Exception {
        PhoneStandIns.install();
        for (int i = 0; i < 3; i++) {
            files[i] = AndroidHost.tone("AudioEditorCutter/Trimmed/" + TITLES[i] + ".mp3", 2, TITLES[i]);
            // Each file is a minute older than the one before it: files[0], Gamma, is newest and
            // comes first.
            files[i].setLastModified(1600000000000L - i * 60000L);
        }
        PlayerState.playlist = new ArrayList<Song>();
        PlayerState.allSongs = new ArrayList<Song>();
        PlayerState.currentIndex = 0;
        PlayerState.repeatMode = 0;
        PlayerState.isPaused = true;
        PlayerState.useSecondaryList = false;
        // Nulling the handlers keeps messages from going to screens of an earlier test.
        PlayerState.playerHandler = PlayerState.serviceHandler = null;
        SongService.player = null;
        home = null;
    }

    /** Presses play on the home screen's bar and waits until SongService plays. */
    private void playFromHome() throws Exception {
        // From Android 8 the notification's implicit broadcasts reach the receiver SongService registers,
        // not the manifest's one, which Robolectric registers at start.
        for (ShadowApplication.Wrapper wrapper : shadowOf(AndroidHost.app()).getRegisteredReceivers()) {
            // Every NotificationBroadcast is removed before MainActivity starts the service, so
            // only the one SongService registers later gets the presses.
            if (wrapper.getBroadcastReceiver() instanceof NotificationBroadcast) {
                AndroidHost.app().unregisterReceiver(wrapper.getBroadcastReceiver());
            }
        }
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_play_button).performClick();
        // The wait ends only when the service has made its player and playback has begun.
        assertTrue(AndroidHost.runUntil(() -> SongService.player != null && SongService.player.isPlaying(), 20000));
        // What the phone's ActivityManager reports of the app's running service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(home, SongService.class);
        // Robolectric's ActivityManager lists no running services until they are set.
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
    }

    /** Taps the home screen's bar. */
    private AudioPlayerActivity openPlayer() throws Exception {
        // openPlayer starts playback first if no home screen exists yet.
        if (home == null) {
            playFromHome();
        }
        home.findViewById(R.id.main_player_bar).performClick();
        return (AudioPlayerActivity) AndroidHost.openNextActivity();
    }

    /** Presses a button of the notification, through the PendingIntent SongService gave it. */
    private void pressNotification(String action) throws Exception {
        // FLAG_NO_CREATE returns only a PendingIntent that already exists for this action and
        // request code 0. If SongService made none, this gives null and send() throws, so the
        // press also shows the button was wired.
        PendingIntent.getBroadcast(home, 0, new Intent(action), PendingIntent.FLAG_NO_CREATE).send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlaying(String path) {
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing data sources tells which file the player was given.
        assertEquals(DataSource.toDataSource(path), shadowOf(SongService.player).getDataSource());
        assertTrue(SongService.player.isPlaying());
    }

    private static void assertTitle(Activity screen, String title) {
        assertEquals(title, ((TextView) screen.findViewById(R.id.textNowPlaying)).getText().toString());
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the current track play to its end. */
    private static void playToEnd() {
        // The tones last 2 s, so 3 s of idle time runs past the end and lets the completion
        // handling choose what comes next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void homeBarPlaysWithNotificationPlayerSkipsThroughQueueNotificationPauses() throws Exception {
        playFromHome();
        assertPlaying(files[0].getPath());
        Notification notification = shadowOf(SongService.instance).getLastForegroundNotification();
        assertEquals("Gamma", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Before the player screen was ever open: previous from the first file wraps to the last.
        pressNotification("com.dorsalia.audioeditor.previous");
        // Previous from index 0 wraps to index 2, which is Alpha.
        assertPlaying(files[2].getPath());

        AudioPlayerActivity player = openPlayer();
        View screen = player.getWindow().getDecorView();
        assertTitle(player, "Alpha");
        // The pager follows the current index.
        assertEquals(2, AudioPlayerActivity.viewPager.getCurrentItem());
        // Next from index 2, the last, wraps to 0.
        click(screen, R.id.btnNext);
        assertPlaying(files[0].getPath());
        assertEquals(0, AudioPlayerActivity.viewPager.getCurrentItem());
        click(screen, R.id.btnNext);
        assertPlaying(files[1].getPath());
        assertTitle(player, "Beta");
        assertEquals(1, AudioPlayerActivity.viewPager.getCurrentItem());
        View card = AudioPlayerActivity.viewPager.findViewWithTag(EnchantedViewPager.POSITION_TAG + 1);
        View neighbour = AudioPlayerActivity.viewPager.findViewWithTag(EnchantedViewPager.POSITION_TAG + 2);
        // The current card, tagged POSITION_TAG plus its position, is at full scale. Its neighbour
        // is smaller and faded.
        assertTrue(card.getScaleX() == 1f && neighbour.getScaleX() < 1f && neighbour.getAlpha() < 1f);
        click(screen, R.id.btnPrevious);
        assertPlaying(files[0].getPath());
        assertEquals(0, AudioPlayerActivity.viewPager.getCurrentItem());

        pressNotification("com.dorsalia.audioeditor.pause");
        assertFalse(SongService.player.isPlaying());
        // The notification's pause also swaps the home screen's static play and pause buttons.
        assertEquals(View.VISIBLE, MainActivity.playButton.getVisibility());
        assertEquals(View.GONE, MainActivity.pauseButton.getVisibility());
        pressNotification("com.dorsalia.audioeditor.play");
        assertPlaying(files[0].getPath());
        assertEquals(View.GONE, MainActivity.playButton.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.pauseButton.getVisibility());
    }

    @Test
    public void repeatAndShuffleDecideWhatPlaysNext() throws Exception {
        View screen = openPlayer().getWindow().getDecorView();
        // Repeat one: the track starts again.
        click(screen, R.id.repeatBtn);
        playToEnd();
        assertPlaying(files[0].getPath());

        // Repeat list: the last track is followed by the first.
        click(screen, R.id.repeatBtn);
        click(screen, R.id.btnNext);
        click(screen, R.id.btnNext);
        playToEnd();
        assertPlaying(files[0].getPath());

        // Repeat off: the last track ends playback.
        click(screen, R.id.repeatBtn);
        click(screen, R.id.btnPrevious);
        playToEnd();
        assertFalse(SongService.player.isPlaying());
        assertTrue(PlayerState.isPaused);

        // Shuffle: next follows the shuffled order from the same track.
        click(screen, R.id.shuffleBtn);
        int shuffled = PlayerState.currentIndex;
        assertEquals(files[2].getPath(), PlayerState.allSongs.get(shuffled).getPath());
        click(screen, R.id.btnNext);
        // Next steps through the shuffled list and wraps modulo 3.
        assertPlaying(PlayerState.allSongs.get((shuffled + 1) % 3).getPath());

        // Shuffled again until the song playing stands elsewhere in the list: the menu's tone and the home bar are it.
        while (PlayerState.allSongs.get(PlayerState.currentIndex).getPath()
                .equals(PlayerState.playlist.get(PlayerState.currentIndex).getPath())) {
            // Each pass turns shuffle off and on, which draws a new order.
            click(screen, R.id.shuffleBtn);
            click(screen, R.id.shuffleBtn);
        }
        Song playing = PlayerState.allSongs.get(PlayerState.currentIndex);
        click(screen, R.id.listbtn1);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item click is sent straight to the menu's listener, as a tap on "set as ringtone"
        // would be.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.setasringtone));
        ShadowDialog.getLatestDialog().findViewById(R.id.useas_ringtone).performClick();
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(home, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone's URI must lead to a media row whose DATA column is the playing
        // song's path, not the song at the same index of the playlist.
        try (Cursor cursor = home.getContentResolver().query(tone, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(playing.getPath(), cursor.getString(0));
        }
        // A newly built home screen shows the title of the song that is playing.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(playing.getDisplayName(), ((TextView) MainActivity.instance.findViewById(R.id.main_player_title)).getText().toString());
    }

    @Test
    public void queueSearchKeepsMatchingRowsAndTapPlaysRow() throws Exception {
        // The list button opens the queue screen AudioplayerList.
        click(openPlayer().getWindow().getDecorView(), R.id.listbtn);
        AudioplayerList list = (AudioplayerList) AndroidHost.openNextActivity();
        list.findViewById(R.id.player_searching_button).performClick();
        list.searchEditText.setText("be");
        // "be" matches "Beta" only, so the filter ignores case and keeps just that row.
        assertTrue(AndroidHost.runUntil(() -> AudioplayerList.songAdapter.getCount() == 1, 10000));
        assertEquals("Beta", AudioplayerList.songAdapter.getItem(0).getDisplayName());

        ListView rows = (ListView) list.findViewById(R.id.listViewMusic);
        // Tapping row 0 of the filtered list plays Beta, which is files[1].
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertPlaying(files[1].getPath());
    }

    @Test
    public void shuffledQueueKeepsToItsOwnListAfterAFileIsDeleted() throws Exception {
        View screen = openPlayer().getWindow().getDecorView();
        click(screen, R.id.shuffleBtn);
        // My files deletes a file and reloads the playlist; the shuffled list keeps its three songs.
        assertTrue(new File(PlayerState.allSongs.get(0).getPath()).delete());
        PlayerState.playlist = MediaUtils.loadEditorSongs(home);
        // This steps back to index 0 of the shuffled list.
        while (PlayerState.currentIndex != 0) {
            click(screen, R.id.btnPrevious);
        }
        // Previous from the first shuffled song plays the last one, and the pager shows it.
        click(screen, R.id.btnPrevious);
        // Previous wraps to index 2 of the three-song shuffled list, not of the two-song playlist.
        assertPlaying(PlayerState.allSongs.get(2).getPath());
        assertEquals(2, AudioPlayerActivity.viewPager.getCurrentItem());
        // The second song, at its end, is followed by the third.
        click(screen, R.id.btnPrevious);
        playToEnd();
        assertPlaying(PlayerState.allSongs.get(2).getPath());
    }

    @Test
    public void headsetKeysSkipAndKeepPlayingCallsPauseAndResumeStopReleasesThePlayer() throws Exception {
        playFromHome();
        NotificationBroadcast receiver = new NotificationBroadcast();
        // The key event is a key down: next moves to files[1], and previous returns to files[0].
        receiver.onReceive(home, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertPlaying(files[1].getPath());
        receiver.onReceive(home, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        assertPlaying(files[0].getPath());

        TelephonyManager phone = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, and the idle state resumes it. assertPlaying idles
        // before it checks.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SongService.player.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertPlaying(files[0].getPath());

        // The notification's close button stops the service, which the system then destroys.
        MediaPlayer player = SongService.player;
        SongService service = SongService.instance;
        pressNotification("com.dorsalia.audioeditor.delete");
        service.onDestroy();
        // END means the MediaPlayer was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Audio focus is given up with the service itself as the focus listener.
        assertEquals(service, shadowOf((AudioManager) home.getSystemService(Context.AUDIO_SERVICE))
                .getLastAbandonedAudioFocusListener());
    }

    @Test
    public void screensStopUpdatingProgressWhenLeft() throws Exception {
        // After pause, resume and pause again, neither screen may keep progress updates queued.
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class).setup().pause().resume().pause().get();
        assertFalse(player.handler.hasMessagesOrCallbacks());
        AudioplayerList list = Robolectric.buildActivity(AudioplayerList.class).setup().pause().resume().pause().get();
        assertFalse(list.updateHandler.hasMessagesOrCallbacks());
    }

    @Test
    public void recycledRowOfASongWithCoverShowsThePlaceholderForOneWithout() throws Exception {
        File png = AndroidHost.external("Pictures/cover.png");
        png.getParentFile().mkdirs();
        AndroidHost.run("ffmpeg", "-v", "quiet", "-f", "lavfi", "-i", "color=red:s=16x16", "-frames:v", "1", "-y",
                png.getAbsolutePath());
        File withCover = AndroidHost.external("AudioEditorCutter/MetadataChanged/Cover.mp3");
        withCover.getParentFile().mkdirs();
        // Both inputs are mapped and copied, so the PNG goes into the MP3 as a picture in an
        // ID3v2.3 tag.
        AndroidHost.run("ffmpeg", "-v", "quiet", "-i", files[0].getPath(), "-i", png.getPath(), "-map", "0", "-map", "1",
                "-c", "copy", "-id3v2_version", "3", "-y", withCover.getPath());
        // Plain is made a minute older than Cover.
        AndroidHost.tone("AudioEditorCutter/MetadataChanged/Plain.mp3", 2, "Plain").setLastModified(withCover.lastModified() - 60000L);
        List<Song> songs = MediaUtils.loadEditorSongs(home = Robolectric.buildActivity(MainActivity.class).setup().get());
        // The test expects the two MetadataChanged files at the end of the list, Cover just before
        // Plain.
        int cover = songs.size() - 2;
        assertEquals(withCover.getPath(), songs.get(cover).getPath());

        ListView parent = new ListView(home);
        SongListAdapter adapter = new SongListAdapter(home, R.layout.player_list_adapter_view, new ArrayList<Song>(songs));
        // The first getView inflates a new row and shows Cover's art.
        View row = adapter.getView(cover, null, parent);
        ImageView art = (ImageView) row.findViewById(R.id.player_list_albume);
        assertTrue(shadowOf(art.getDrawable()).getCreatedFromResId() != R.drawable.list_song);
        // Passing that row back as convertView reuses its ImageView. Plain has no cover, so the
        // placeholder must replace the old art.
        adapter.getView(cover + 1, row, parent);
        assertEquals(R.drawable.list_song, shadowOf(art.getDrawable()).getCreatedFromResId());
    }
}
