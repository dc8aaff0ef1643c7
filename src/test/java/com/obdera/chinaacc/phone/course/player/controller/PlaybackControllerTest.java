/*
 * Builds PlaybackController lists where chapter titles, as plain strings, sit between Lesson
 * entries. The tests check that the current index and next and previous steps land only on
 * lessons, and that navigateTo's two arguments decide whether getPlaySource returns the lesson's
 * folder, its own address or its remote address.
 */
package com.obdera.chinaacc.phone.course.player.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.frame.account.AccountTestApp;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player's lesson list: chapter titles between lessons, and where a lesson is played from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class PlaybackControllerTest {

    /**
     * Each lesson gets three distinct sources (address, low-quality remote address and local
     * folder), so every navigateTo case can be told apart by the string returned.
     */
    private static Lesson lesson(String id) {
        Lesson lesson = new Lesson();
        lesson.setVideoId(id);
        lesson.setVideoUrl("http://mobile.coursehost.example/video/8001/" + id + ".mp4");
        lesson.setRemoteUrl("http://mobile.coursehost.example/video/8001/" + id + "_low.mp4");
        lesson.setLocalPath("/sdcard/download/8001/" + id);
        return lesson;
    }

    @Test
    public void nextAndPreviousStepOverTheChapterTitles() {
        Lesson first = lesson("1"), second = lesson("2"), third = lesson("3");
        // The start index counts the titles too: 0 is "第一章", 1 first, 2 second, 3 "第二章", 4 third.
        // So index 2 is the second lesson.
        PlaybackController list = new PlaybackController(2,
                new ArrayList<Object>(Arrays.asList("第一章", first, second, "第二章", third)));

        assertSame(second, list.getCurrent());
        // peekNext skips the chapter title at index 3 and returns third without moving.
        assertSame(third, list.peekNext());
        assertTrue(list.moveToNext());
        assertSame(third, list.getCurrent());
        assertTrue(list.isLast());
        // At the last lesson, moveToNext reports false and leaves the current lesson where it is.
        assertFalse(list.moveToNext());
        assertTrue(list.moveToPrevious());
        assertSame(second, list.getCurrent());
    }

    @Test
    public void aDownloadedLessonPlaysFromItsFolderAndAnotherFromItsAddress() {
        PlaybackController list = new PlaybackController(0, new ArrayList<Object>(Arrays.asList(lesson("1"))));

        // not downloaded (no download type): the lesson's own address
        list.navigateTo(-1, 0);
        assertEquals("http://mobile.coursehost.example/video/8001/1.mp4", list.getPlaySource());
        // downloaded: its folder, and the download type is kept for the next choice
        list.navigateTo(1, 0);
        assertEquals("/sdcard/download/8001/1", list.getPlaySource());
        // After navigateTo(1, 0), the download type 1 is kept as the resume index.
        assertEquals(1, list.getResumeIndex());
        // streaming asked for (play mode 1): the remote address
        list.navigateTo(1, 1);
        // With play mode 1, the remote address wins over the downloaded folder, even though the
        // download type is still 1.
        assertEquals("http://mobile.coursehost.example/video/8001/1_low.mp4", list.getPlaySource());
    }
}
