/*
 * Drives LogzMain end to end under Robolectric, which gives each test a fresh install. A test taps
 * Allow through Host, then taps letter buttons and answer boxes, and checks views, stored
 * preferences, started intents and media players. Expected questions and answers are read from the
 * questions.txt asset rather than fixed in the tests, so they follow whatever the asset holds.
 * Timed effects such as sounds, the marks and the move to the next question are run by idling the
 * main looper past Host.SOUND_MS. Game state is seeded by writing the gameStatus, Questions,
 * version and first preferences before or between lifecycle steps.
 */
package logz.esmaeel.com.logz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static logz.esmaeel.com.logz.Host.text;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogzMainTest {

    /**
     * The share text and the update intent are both compared against this exact string.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.logz";

    /** Fresh install: opens LogzMain and taps Allow. */
    private static LogzMain play() {
        // On a fresh install, open() leaves a permission request pending; answering Allow here
        // lets the activity go on to its first question.
        LogzMain activity = Host.open().get();
        Host.answer(activity, true);
        return activity;
    }

    /** The lines of questions.txt, each as {question, answer}. */
    private static List<String[]> lines() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        List<String[]> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("questions.txt"), StandardCharsets.UTF_8))) {
            for (String l = reader.readLine(); l != null; l = reader.readLine()) {
                // split drops trailing empty parts, so a line without '%' or with nothing after it
                // gives one element and any use of [1] throws.
                lines.add(l.split("%"));
            }
        }
        return lines;
    }

    /**
     * Rereads the whole asset on every call; n is zero-based, so line(0) is the question shown as
     * number 1.
     */
    private static String[] line(int n) throws IOException {
        return lines().get(n);
    }

    /** Taps a visible letter button that shows the given letter. */
    private static void tap(LogzMain activity, char letter) {
        // Only visible buttons count, since a used letter's button is hidden rather than removed;
        // with a doubled letter the first visible match is taken.
        for (Button button : activity.buttons) {
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(String.valueOf(letter))) {
                button.performClick();
                return;
            }
        }
        // Fails the test when the letter is not on the board or every button with it is already
        // used.
        throw new AssertionError("no button shows " + letter);
    }

    /** Taps the first visible letter button. */
    private static void tapAnyLetter(LogzMain activity) {
        for (Button button : activity.buttons) {
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no letter button shows");
    }

    /**
     * Taps in word order, so the boxes fill left to right; a letter the board lacks fails at that
     * letter.
     */
    private static void spell(LogzMain activity, String word) {
        for (char letter : word.toCharArray()) {
            tap(activity, letter);
        }
    }

    private static void idleFor(int ms) {
        // Advances the main looper's clock so that delayed work, such as sound completions and
        // timed view changes, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Collects the media players created from now on. */
    private static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener is global and replaces any earlier one; only players created after
        // this call are collected, so call it before the taps whose sounds are checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** Lets every sound end, then checks that each of these players was released. */
    private static void assertReleasedOnceDone(List<ShadowMediaPlayer> players) {
        // 100 ms past the sound length makes sure every completion has fired: 800 ms against 700
        // ms sounds.
        idleFor(Host.SOUND_MS + 100);
        // Keeps the check below from passing when no sound was played at all.
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer player : players) {
            // END is the state after release(), so this checks each player is freed once its sound
            // completes.
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    private static void setStatus(String key, String value) {
        // commit() writes synchronously, so the value is stored before the activity opens or the
        // next tap reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("gameStatus", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static int visible(View... views) {
        int count = 0;
        for (View view : views) {
            // Only VISIBLE counts; INVISIBLE and GONE are both counted as hidden.
            count += view.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    /** Taps a button of the tools row: 0 share, 1 reveal, 2 update. */
    private static void tool(LogzMain activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.linearLayout2)).getChildAt(index).performClick();
    }

    @Test
    public void freshInstallShowsQuestionOne() throws IOException {
        LogzMain activity = play();
        String[] first = line(0);
        // The shown number is 1-based while lines() is zero-based.
        assertEquals("1", text(activity, R.id.quesNum));
        assertEquals(first[0], text(activity, R.id.question));
        assertEquals("0", text(activity, R.id.score));
        // One box is visible per answer letter; the remaining answer boxes stay hidden.
        assertEquals(first[1].length(), visible(activity.answerTextViews));
        StringBuilder letters = new StringBuilder();
        for (Button button : activity.buttons) {
            letters.append(button.getText());
        }
        for (char letter : first[1].toCharArray()) {
            // Deleting each match means every answer letter needs its own button, so a doubled
            // letter needs two.
            int at = letters.indexOf(String.valueOf(letter));
            assertTrue("letter " + letter + " is on a button", at >= 0);
            letters.deleteCharAt(at);
        }
        // The board always has 12 buttons, so a 5-letter answer leaves 7 extra letters.
        assertEquals(12 - first[1].length(), letters.length());
        // The medal WebView loads the coin animation from the app's assets.
        assertEquals("file:///android_asset/spinning_coin.gif",
                shadowOf((WebView) activity.findViewById(R.id.medal)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void denyFinishesAndAllowGoesOn() {
        LogzMain denied = Host.open().get();
        Host.answer(denied, false);
        // Denying the permission ends the activity instead of showing the board.
        assertTrue(denied.isFinishing());

        // A second, separate activity shows that Allow keeps it running.
        assertFalse(play().isFinishing());
    }

    @Test
    public void rationaleDialogShowsBeforeTheRequest() {
        // With a rationale due, the activity explains first, so no permission request exists until
        // the dialog's positive button is pressed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        LogzMain activity = Host.open().get();
        // Runs posted work so the rationale dialog can appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request is made from work posted by the click; idling lets it run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        Host.answer(activity, true);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lettersFillTheBoxesInOrder() throws IOException {
        LogzMain activity = play();
        String answer = line(0)[1];
        // Collected before tapping, since each tap plays a sound checked at the end.
        List<ShadowMediaPlayer> players = players();
        tap(activity, answer.charAt(0));
        tap(activity, answer.charAt(1));
        assertEquals(String.valueOf(answer.charAt(0)), activity.answerTextViews[0].getText().toString());
        assertEquals(String.valueOf(answer.charAt(1)), activity.answerTextViews[1].getText().toString());
        // Boxes fill in order and never skip, so the third box is still empty.
        assertEquals("", activity.answerTextViews[2].getText().toString());
        // Two taps hide two of the 12 buttons.
        assertEquals(10, visible(activity.buttons));
        assertReleasedOnceDone(players);
    }

    @Test
    public void tappingABoxClearsOnlyAFilledOne() throws IOException {
        LogzMain activity = play();
        String answer = line(0)[1];
        TextView[] boxes = activity.answerTextViews;
        // Tapping an empty box does nothing: all 12 buttons stay visible.
        boxes[2].performClick();
        assertEquals(12, visible(activity.buttons));

        tap(activity, answer.charAt(0));
        tap(activity, answer.charAt(1));
        // associate maps each filled box to the button whose letter it holds, which is how
        // clearing a box brings that button back.
        Button second = activity.associate.get(boxes[1]);
        List<ShadowMediaPlayer> players = players();
        boxes[0].performClick();
        boxes[1].performClick();
        assertEquals("", boxes[0].getText().toString());
        // The button that filled box 1 shows again once that box is cleared.
        assertEquals(View.VISIBLE, second.getVisibility());
        assertReleasedOnceDone(players);

        // The second letter now lands in box 1; box 2 is empty and must leave that button hidden.
        second.performClick();
        assertEquals(View.INVISIBLE, second.getVisibility());
        boxes[1].performClick();
        assertEquals(View.INVISIBLE, second.getVisibility());
        // 12 buttons minus the one now in use leaves 11 visible.
        assertEquals(11, visible(activity.buttons));
    }

    @Test
    public void rightAnswerScoresAndShowsTheNextQuestion() throws IOException {
        LogzMain activity = play();
        spell(activity, line(0)[1]);
        // wow appears once the filled letters match the answer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wow).getVisibility());
        // ansID shows the full answer while the mark is up.
        assertEquals(line(0)[1], text(activity, R.id.ansID));
        // A letter tapped while the answer shows scores nothing.
        tapAnyLetter(activity);

        // The next question loads only after one sound length has passed.
        idleFor(Host.SOUND_MS + 100);
        String[] second = line(1);
        assertEquals(View.GONE, activity.findViewById(R.id.wow).getVisibility());
        assertEquals("2", text(activity, R.id.quesNum));
        assertEquals(second[0], text(activity, R.id.question));
        // A right answer adds 50 points: 0 + 50 = 50.
        assertEquals("50", text(activity, R.id.score));
        assertEquals(second[1].length(), visible(activity.answerTextViews));
        // The new question starts with empty boxes and all 12 letter buttons back.
        assertEquals("", activity.answerTextViews[0].getText().toString());
        assertEquals(12, visible(activity.buttons));
        // Answering question 2 as well shows the board was rebuilt from its own line.
        spell(activity, second[1]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wow).getVisibility());
    }

    @Test
    public void wrongAnswerShowsTheXAndKeepsTheBoard() throws IOException {
        LogzMain activity = play();
        // A reversed answer is a wrong spelling only when the first answer is not a palindrome.
        String reversed = new StringBuilder(line(0)[1]).reverse().toString();
        spell(activity, reversed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ex).getVisibility());

        idleFor(Host.SOUND_MS + 100);
        assertEquals(View.GONE, activity.findViewById(R.id.ex).getVisibility());
        // The filled letters stay in place after the X hides.
        assertEquals(String.valueOf(reversed.charAt(0)), activity.answerTextViews[0].getText().toString());
        // No points and no move: still question 1 at score 0.
        assertEquals("0", text(activity, R.id.score));
        assertEquals("1", text(activity, R.id.quesNum));
    }

    @Test
    public void revealNeedsPointsAndTwoEmptyBoxes() throws IOException {
        LogzMain activity = play();
        String answer = line(0)[1];
        // At score 0 the reveal tool only shows a toast.
        tool(activity, 1);
        assertEquals("لا تملك نقاط كافية", ShadowToast.getTextOfLatestToast());

        // The activity reads the stored score when the tool is tapped, so seeding it needs no
        // restart.
        setStatus("score", "200");
        tool(activity, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the confirm click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // A reveal costs 75 points: 200 - 75 = 125.
        assertEquals("125", text(activity, R.id.score));
        int revealed = 0;
        for (int i = 0; i < answer.length(); i++) {
            String box = activity.answerTextViews[i].getText().toString();
            if (!box.isEmpty()) {
                assertEquals(String.valueOf(answer.charAt(i)), box);
                revealed++;
            }
        }
        // Exactly one box is filled, and it holds the answer letter for its own position.
        assertEquals(1, revealed);

        // One box is left empty after a letter is put in: the last letter may not be revealed.
        tapAnyLetter(activity);
        // Clears recorded dialogs so that the null check below shows this tap opened none.
        ShadowDialog.reset();
        tool(activity, 1);
        assertEquals("لا يمكن كشف الحرف الأخير ", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // The stored score is unchanged, so a refused reveal costs nothing.
        assertEquals("125", RuntimeEnvironment.getApplication().getSharedPreferences("gameStatus", Context.MODE_PRIVATE)
                .getString("score", ""));
    }

    @Test
    public void shareSavesTheScreenAndSendsIt() {
        LogzMain activity = play();
        tool(activity, 0);
        File saved = new File(Environment.getExternalStorageDirectory(), "Question_word/Logz0.png");
        // The screenshot must exist and be non-empty before the intent is checked.
        assertTrue(saved.isFile());
        assertTrue(saved.length() > 0);
        // The share is started for a result, so it is read from the for-result queue.
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(STORE, sent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a file: URI to the same saved file.
        assertEquals(Uri.fromFile(saved), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void updateOpensTheStorePage() {
        LogzMain activity = play();
        tool(activity, 2);
        // The store page is started plainly, not for a result.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(STORE), opened.getData());
    }

    @Test
    public void answeringTheLastQuestionOpensTheEnd() throws IOException {
        List<String[]> lines = lines();
        // currentQ is zero-based, so size - 1 starts on the last line: 40 lines give currentQ 39.
        setStatus("currentQ", String.valueOf(lines.size() - 1));
        setStatus("score", "0");
        LogzMain activity = play();
        String[] last = lines.get(lines.size() - 1);
        assertEquals(last[0], text(activity, R.id.question));
        spell(activity, last[1]);
        // After the delay the activity starts end and finishes itself.
        idleFor(Host.SOUND_MS + 100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(end.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // end is built from the intent LogzMain sent, as the system would build it.
        end screen = Robolectric.buildActivity(end.class, next).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The end layout's first child shows the all_answered string.
        assertEquals(screen.getString(R.string.all_answered), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void aChangedVersionReloadsTheQuestions() throws IOException {
        ActivityController<LogzMain> controller = Host.open();
        LogzMain activity = controller.get();
        Host.answer(activity, true);
        // The Questions preferences are keyed by index, so overwriting key 0 shows the board reads
        // that cache.
        activity.getSharedPreferences("Questions", Context.MODE_PRIVATE).edit().putString("0", "changed").commit();
        // A pause and resume rebuilds the board from the cache, picking up the edit.
        controller.pause().resume();
        assertEquals("changed", text(activity, R.id.question));

        // After this version value is stored, the next resume reloads the asset and replaces the
        // edited entry.
        activity.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putString("ver", "5").commit();
        controller.pause().resume();
        assertEquals(line(0)[0], text(activity, R.id.question));
    }

    @Test
    public void menuHoldsSettings() {
        LogzMain activity = play();
        Menu menu = new RoboMenu(activity);
        // onCreateOptionsMenu must return true for the menu to show, and selecting Settings
        // reports the item as handled.
        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertNotNull(settings);
        assertTrue(activity.onOptionsItemSelected(settings));
    }

    @Test
    public void laterLaunchWithPermissionsRunsTheAdRequest() {
        Context context = RuntimeEnvironment.getApplication();
        // This stored value marks the app as launched before.
        context.getSharedPreferences("first", Context.MODE_PRIVATE).edit().putString("old", "old").commit();
        // Both permissions are granted up front, so no request is made and the activity goes
        // straight on.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogzMain activity = Host.open().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Under the AdView stub loadAd does nothing, so this shows only that the launch reaches
        // question 1.
        assertFalse(activity.isFinishing());
        assertEquals("1", text(activity, R.id.quesNum));
    }
}
