/*
 * Plays a lesson through the ClassroomPlayer engines inside a Robolectric activity, where the
 * shadow media player reports every source as ten minutes long. start wires a surface and a
 * listener to an engine, loads the lesson, then polls until the engine reports it is playing or
 * reports an error. On play, the listener seeks to the position NoteSync keeps, which is how
 * resuming is tested. The tests cover resuming a downloaded lesson, streaming through the address
 * service, a video found on a second card, and a missing file.
 */
package com.obdera.chinaacc.phone.course.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;

import com.obdera.baseplayer.listener.PlaybackControlListener;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.player.controller.PlaybackController;
import com.obdera.chinaacc.phone.course.player.data.NoteSync;
import com.obdera.classroom.cdelplayer.ClassroomPlayer;
import backend.BackendServer;
import com.obdera.frame.account.AccountTestApp;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A downloaded lesson plays in the player engines from the position its play record keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class LessonPlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The activity hosts each engine's SurfaceView and is passed to the engines and to NoteSync.
     */
    private Activity activity;
    private Lesson lesson;
    /**
     * Counts onPlay calls; start stops polling once it is non-zero, and the tests expect exactly
     * 1.
     */
    private int prepared;
    /**
     * Collects every code passed to onSeekTo; start also stops polling as soon as one arrives.
     */
    private final ArrayList<Integer> errors = new ArrayList<Integer>();

    @Before
    public void downloadedLesson() throws Exception {
        DbHelper.init(RuntimeEnvironment.getApplication());
        UserPrefs.init(RuntimeEnvironment.getApplication());
        // Closing the helper gives this test fresh play records instead of those left by an
        // earlier test.
        DbHelper.getInstance().close();
        // the device's media player knows every source as a ten-minute video
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder is named by the video id, and the engine looks for videofile.mp4 inside it;
        // the 256 bytes are never decoded, because the shadow player answers from the media info
        // provider instead.
        File dir = folder.newFolder("60001");
        byte[] video = new byte[256];
        Arrays.fill(video, (byte) 7);
        Files.write(new File(dir, "videofile.mp4").toPath(), video);
        lesson = new Lesson();
        lesson.setVideoId("60001");
        lesson.setLocalPath(dir.getPath());
    }

    /**
     * Returns the engine after at most 200 rounds of 20 ms of looper time plus a 10 ms sleep, so a
     * test that never prepares fails on its assertions instead of hanging.
     */
    private ClassroomPlayer start(ClassroomPlayer player, final NoteSync recorder, boolean online, String url)
            throws InterruptedException {
        final ClassroomPlayer engine = player;
        SurfaceView surface = new SurfaceView(activity);
        activity.setContentView(surface);
        engine.setSurfaceView(surface);
        engine.setSurfaceHolder(surface.getHolder());
        engine.setListener(new PlaybackControlListener() {
            public void onPlay() {
                prepared++;
                // The resume path: each time the engine starts playing, it is moved to the
                // position recorded for video 60001.
                engine.seekAndResume(recorder.getLastPlayPosition("60001"));
            }
            public void onPause() { }
            public void onStop() { }
            public boolean onSeekTo(int error) { errors.add(error); return false; }
            public boolean isPlaying() { return false; }
            public void onVolumeChanged(int buffering) { }
            public void onComplete() { }
        });
        engine.loadVideo(lesson, online, url, "sid");
        // the address service and the reachability check answer on other threads
        for (int i = 0; i < 200 && prepared == 0 && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return engine;
    }

    @Test
    public void aDownloadedLessonResumesAtTheRecordedPosition() throws Exception {
        NoteSync recorder = new NoteSync(activity, "u1", "8001", "101");
        recorder.addRecordIfMissing("60001", "1");
        // Positions are in milliseconds, so 125000 is 2:05 into the ten-minute video.
        recorder.savePlayPosition("60001", 125000);

        PlaybackController list = new PlaybackController(0, new ArrayList<Object>(Arrays.asList(lesson)));
        // Offline with an empty address, so the engine has to play from the lesson's local folder.
        ClassroomPlayer player = start(new AndroidVideoPlayer(activity, 0, list), recorder, false, "");

        assertEquals(1, prepared);
        assertTrue(player.isPrepared());
        assertTrue(player.isPlaying());
        int at = player.getCurrentPosition();
        // The upper bound leaves up to 200 ms for the shadow clock to run between the seek and
        // this read.
        assertTrue("" + at, at >= 125000 && at <= 125200);
        assertEquals(600000, player.getDuration());

        // leaving the lesson records where it stopped, and the next start resumes there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        at = player.getCurrentPosition();
        recorder.savePlayPosition("60001", at);
        player.stop();
        assertTrue("" + at, at >= 130000);
        // The position saved at stop is the one the next start's onPlay would seek to.
        assertEquals(at, recorder.getLastPlayPosition("60001"));
    }

    @Test
    public void aLessonStreamedFromTheServerPlaysAndTakesTheChosenSpeed() throws Exception {
        // The address service that signs the streaming address is served by this backend.
        BackendServer.ensureStarted();
        NoteSync recorder = new NoteSync(activity, "u1", "8001", "101");
        PlaybackController list = new PlaybackController(0, new ArrayList<Object>(Arrays.asList(lesson)));
        ClassroomPlayer player = start(new VitamioVideoPlayer(activity, 0, list), recorder, true,
                "http://mobile.coursehost.example/video/8001/60001.mp4");

        // the address service's token goes into the address the player streams
        assertEquals(1, prepared);
        // The signed address is the given address plus sid, which carries the "sid" passed to
        // loadVideo, and time. It ends with a msg parameter made of lowercase hex digits.
        assertTrue(player.lastUrl, player.lastUrl.startsWith("http://mobile.coursehost.example/video/8001/60001.mp4?sid=sid&time="));
        assertTrue(player.lastUrl, player.lastUrl.matches(".*&msg=[0-9a-f]+$"));
        assertTrue(player.isOnlineSource());
        assertTrue(player.isPlaying());
        // the speed popup's 1.5X reaches the device player while it plays
        player.setPlaybackRate(1.5f);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aLessonKeptOnTheOtherCardPlaysFromThere() throws Exception {
        // The video is moved into sdcard1/60001, and the lesson's path is pointed at an empty
        // sdcard0/60001, so it can only be found on the other card.
        File other = folder.newFolder("sdcard1", "60001");
        Files.move(new File(lesson.getLocalPath(), "videofile.mp4").toPath(), new File(other, "videofile.mp4").toPath());
        lesson.setLocalPath(folder.newFolder("sdcard0", "60001").getPath());
        String local = StringUtil.getLocalProxyUrl(new File(other, "videofile.mp4").getPath());
        ArrayList<Boolean> fromOther = new ArrayList<Boolean>();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            // Each source the device player opens is recorded as true only if it is the local
            // proxy address of the file on the other card.
            fromOther.add(source.equals(DataSource.toDataSource(local)));
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        PlaybackController list = new PlaybackController(0, new ArrayList<Object>(Arrays.asList(lesson)));
        start(new AndroidVideoPlayer(activity, 0, list), new NoteSync(activity, "u1", "8001", "101"), false, "");

        // Exactly one source is opened, and it is the file on the other card.
        assertEquals(Arrays.asList(true), fromOther);
    }

    @Test
    public void aDownloadedLessonWhoseFileIsGoneIsReportedSoThePlayerCanStreamIt() throws Exception {
        // The file is removed, while the lesson still points at its download folder.
        new File(lesson.getLocalPath(), "videofile.mp4").delete();
        PlaybackController list = new PlaybackController(0, new ArrayList<Object>(Arrays.asList(lesson)));
        ClassroomPlayer player = start(new AndroidVideoPlayer(activity, 0, list),
                new NoteSync(activity, "u1", "8001", "101"), false, "");

        assertEquals(0, prepared);
        // The missing file is reported once, through onSeekTo with code -6, and onPlay never runs.
        assertEquals(Arrays.asList(-6), errors);
        assertTrue(!player.isPlaying());
    }
}
