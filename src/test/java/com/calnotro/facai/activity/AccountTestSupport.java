/*
 * Reads the stub server's log fresh on each call, scanning from the end so the newest message to a
 * number wins, and takes the first four-digit run as the code. clickStarts empties the activity's
 * record of started intents before clicking, so it returns only what the click started.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the account tests share: the phone's inbox (the stub shop server "sends" an SMS code by
 * writing "SMS to <mobile>: ..." to its log, target/stub-server.log) and the screen a click starts.
 */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    static String lastMessage(String mobile) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("target/stub-server.log"), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).startsWith("SMS to " + mobile + ": ")) {
                // Returns the text after the prefix, or null when no line is for that number. A
                // missing log file makes readAllLines throw.
                return lines.get(i).substring(("SMS to " + mobile + ": ").length());
            }
        }
        return null;
    }

    static String lastCode(String mobile) throws Exception {
        String msg = lastMessage(mobile);
        // A null message is matched as empty, so "no message" gives a null code rather than an
        // exception. Example: "code 4821, valid 5 min" gives 4821.
        Matcher m = Pattern.compile("\\d{4}").matcher(msg == null ? "" : msg);
        return m.find() ? m.group() : null;
    }

    /**
     * Clicks a view whose handler xUtils binds (@Event): xUtils drops a click that comes within
     * 300 ms of the one before (in any test of the run), so the click keeps that distance on both
     * sides.
     */
    static void click(View v) throws InterruptedException {
        Thread.sleep(310);
        v.performClick();
        Thread.sleep(310);
    }

    /** Clicks the view (as click does) and returns the intent of the one screen the click starts (or null). */
    static Intent clickStarts(Activity a, int viewId) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(a);
        // getNextStartedActivity removes the intent it returns, so this empty loop drains the
        // queue.
        while (shadow.getNextStartedActivity() != null) {
            // earlier starts (the login's main screen, ...) are not this click's
        }
        click(a.findViewById(viewId));
        return shadow.getNextStartedActivity();
    }
}
