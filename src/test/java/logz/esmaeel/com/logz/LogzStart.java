/*
 * Prints the first screen after a fresh start with Allow tapped: the question number, the question
 * text, the score and every button letter, separated by spaces. It asserts nothing, so it passes
 * whenever start-up does not throw.
 */
package logz.esmaeel.com.logz;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: opens LogzMain as a user does, taps Allow and prints the screen. The
 * default test run leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LogzStart {

    @Test
    public void start() {
        LogzMain activity = Host.open().get();
        Host.answer(activity, true);
        StringBuilder letters = new StringBuilder();
        for (Button button : activity.buttons) {
            letters.append(button.getText()).append(' ');
        }
        System.out.println("Question " + Host.text(activity, R.id.quesNum) + ": " + Host.text(activity, R.id.question)
                + "\nScore: " + Host.text(activity, R.id.score) + "\nLetters: " + letters.toString().trim());
    }
}
