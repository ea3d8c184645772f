/*
 * Runs its own launch test through JUnit from main, so that the Robolectric runner starts
 * MainActivity. It then prints the activity title and an indented tree of every text-bearing view
 * under the content root. Failure traces go to stderr and decide the exit code.
 */
package com.torvinor.mohammad.sql_trial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does, MainActivity under Robolectric, and prints what the main screen
 * shows: mvn -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        // setup() takes the activity through create, start and resume, so onCreate's database and
        // adapter work is done before anything prints.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(main.getTitle());
        print(main.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // Buttons and EditTexts are TextViews too, so they print here; an empty one shows its hint
        // in brackets, or "[null]" when it has no hint.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
