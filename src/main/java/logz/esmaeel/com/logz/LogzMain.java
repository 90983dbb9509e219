/*
 * Runs a letter-puzzle quiz screen. Questions and answers are loaded from an asset text file into
 * two preference stores keyed by index, the current index and score live in a third store, and
 * each resume rebuilds the board for the current index. The answer's letters are scattered over
 * twelve buttons among random filler letters. Tapping a button moves its letter into the first
 * empty answer box and tapping a box sends it back, while a shared count of filled boxes triggers
 * the check once it equals the answer length. A correct answer adds 50 points, advances the index
 * and rebuilds the board after a sound, and a wrong one shows a mark and leaves the letters in
 * place. Spending points to reveal a letter, sharing a screenshot, an ad banner and a permission
 * request run alongside the game.
 */
package logz.esmaeel.com.logz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.greysonparrelli.permiso.Permiso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Game state lives in fields shared by the click listeners and the layout code, so
 * initQuestionsLayout, the listeners, checkAnswer and discover must agree on filled, TheAnswer and
 * answerTextViews.
 */
public class LogzMain extends Activity {

    /**
     * Compared in isNewVersion with the value stored on the device; changing it makes the next
     * resume reload every question and answer from the asset file.
     */
    String newVer = "6";
    TextView firstLetter;
    TextView SecondLetter;
    TextView thirdLetter;
    TextView fourthLetter;
    TextView Fifth;
    TextView sixthLetter;
    TextView seventhLetter;
    /**
     * The seven answer boxes in order; box i holds the player's letter for position i of the
     * answer, so an answer can have at most seven letters.
     */
    TextView[] answerTextViews;
    Button one;
    Button two;
    Button three;
    Button four;
    Button five;
    Button six;
    Button seven;
    Button eight;
    Button nine;
    Button ten;
    Button eleven;
    Button twelve;
    /**
     * Sits inside the victory view and shows the full answer after a correct guess.
     */
    TextView ansView;
    View Wow;
    /**
     * Both stores use the same keys, the zero-based question index as a string, so one key reads a
     * question from one and its answer from the other.
     */
    SharedPreferences questions;
    SharedPreferences answers;
    private static final String QUES = "question";
    /**
     * Current question text; reads as "--" when the stored index has no question.
     */
    private String Q;
    String TheAnswer = "";
    /**
     * Index string of the current question as read from the game status store.
     */
    String CurrentQKey = "";
    char[] arabicAlphaBet;
    /**
     * Descriptor for the tap sound, reopened on every resume and read by each MediaPlayer the tap
     * listeners create; the right, wrong and swoosh sounds open their own descriptors.
     */
    AssetFileDescriptor afd;
    Button seeList;
    View toolsView;
    Button AddQ;
    ImageView ex;
    /**
     * Answer length at the time the button listeners are built; each listener copies it.
     */
    int answerLength;
    /**
     * The twelve letter buttons; the answer's letters go on a random subset and the rest get
     * filler letters.
     */
    Button[] buttons = new Button[12];
    /**
     * Number of non-empty answer boxes for the current question, raised by button taps and
     * reveals, lowered by box taps, and reset when a question is laid out.
     */
    int filled = 0;
    AdView mAdView;
    private AssetFileDescriptor afdStrike;
    /**
     * Pool of single-letter strings that empty buttons are filled from after the answer's letters
     * are placed.
     */
    List<String> arabicAlphaBetT = new ArrayList<>();
    /**
     * Six entry animation ids; showView picks one of them at random for each view it shows.
     */
    int[] animationsArray = new int[6];
    /**
     * Maps an answer box to the button whose letter it holds, so tapping the box can give the
     * letter back.
     */
    Map<TextView, Button> associate = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Filled before anything can call showView, which indexes this array.
        animationsArray[0] = R.anim.my_grow_fade_in_from_bottom;
        animationsArray[1] = R.anim.my_popup_enter;
        animationsArray[2] = R.anim.my_slide_in_bottom;
        animationsArray[3] = R.anim.my_slide_in_top;
        animationsArray[4] = R.anim.myanim_in_down;
        animationsArray[5] = R.anim.myfade_in;

        super.onCreate(savedInstanceState);

        // Requested before the layout is set; the result callback may finish the activity when
        // either permission is refused.
        beginRequestPermissions();

        setContentView(R.layout.activity_logz_main);

        arabicAlphaBet = new char[]{'\u0623', // 0
                '\u0627', // 1
                '\u0625', // 2
                '\u0628', // 3
                '\u062a', // 4
                '\u062b', // 5
                '\u062c', // 6
                '\u062d', // 7
                '\u062e', // 8
                '\u062f', // 9
                '\u0630', // 10
                '\u0631', // 11
                '\u0632', // 12
                '\u0633', // 13
                '\u0634', // 14
                '\u0635', // 15
                '\u0636', // 16
                '\u0637', // 17
                '\u0638', // 18
                '\u0639', // 19
                '\u063a', // 20
                '\u0641', // 21
                '\u0642', // 22
                '\u0641', // 23
                '\u0643', // 24
                '\u0644', // 25
                '\u0645', // 26
                '\u0647', // 27
                '\u0648', // 28
                '\u064a', // 29
                '\u0649', // 30
                '\u0621', // 31
                '\u0626'}; // 32

        // convert array to List and copy it to arabicAlphaBetT
        String[] lettersAsStrings = {"\u0627", // 1
                "\u0628", // 3
                "\u062a", // 4
                "\u062b", // 5
                "\u062c", // 6
                "\u062d", // 7
                "\u062e", // 8
                "\u062f", // 9
                "\u0630", // 10
                "\u0631", // 11
                "\u0632", // 12
                "\u0633", // 13
                "\u0634", // 14
                "\u0635", // 15
                "\u0636", // 16
                "\u0637", // 17
                "\u0638", // 18
                "\u0639", // 19
                "\u063a", // 20
                "\u0641", // 21
                "\u0642", // 22
                "\u0641", // 23
                "\u0643", // 24
                "\u0644", // 25
                "\u0645", // 26
                "\u0647", // 27
                "\u0648", // 28
                "\u064a", // 29
                "\u0649", // 30
                "\u0621", // 31
                "\u0626"};
        // Filler letters are drawn from this list by uniform index, so any letter listed more than
        // once in the array comes up more often.
        for (String s : lettersAsStrings) {
            arabicAlphaBetT.add(s);
        }

        // These stores are opened again in initQuestionsLayout; toolsView is shown with an
        // animation once a question is laid out.
        questions = getSharedPreferences("Questions", MODE_PRIVATE);
        answers = getSharedPreferences("ansers", MODE_PRIVATE);
        toolsView = findViewById(R.id.linearLayout2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_logz_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the first L answer boxes and hides the rest, then attaches the tap-to-return listener
     * to all seven. Boxes one and two are always shown; L from 2 to 7 is handled, and any other
     * value leaves boxes three to seven as they were. For example L = 4 shows boxes one to four
     * with random entry animations and sets five to seven GONE. The VISIBLE calls after showView
     * make a box shown at once instead of only when its animation starts.
     */
    void setAnswerLength(int L) {
        showView(firstLetter);
        showView(SecondLetter);
        switch (L) {
            case 2:
                thirdLetter.setVisibility(View.GONE);
                fourthLetter.setVisibility(View.GONE);
                Fifth.setVisibility(View.GONE);
                sixthLetter.setVisibility(View.GONE);
                seventhLetter.setVisibility(View.GONE);
                break;
            case 3:
                showView(thirdLetter);
                thirdLetter.setVisibility(View.VISIBLE);
                fourthLetter.setVisibility(View.GONE);
                Fifth.setVisibility(View.GONE);
                sixthLetter.setVisibility(View.GONE);
                seventhLetter.setVisibility(View.GONE);
                break;
            case 4:
                showView(thirdLetter);
                showView(fourthLetter);
                thirdLetter.setVisibility(View.VISIBLE);
                fourthLetter.setVisibility(View.VISIBLE);
                Fifth.setVisibility(View.GONE);
                sixthLetter.setVisibility(View.GONE);
                seventhLetter.setVisibility(View.GONE);
                break;
            case 5:
                showView(thirdLetter);
                showView(fourthLetter);
                showView(Fifth);
                thirdLetter.setVisibility(View.VISIBLE);
                fourthLetter.setVisibility(View.VISIBLE);
                Fifth.setVisibility(View.VISIBLE);
                sixthLetter.setVisibility(View.GONE);
                seventhLetter.setVisibility(View.GONE);
                break;
            case 6:
                showView(thirdLetter);
                showView(fourthLetter);
                showView(Fifth);
                showView(sixthLetter);
                thirdLetter.setVisibility(View.VISIBLE);
                fourthLetter.setVisibility(View.VISIBLE);
                Fifth.setVisibility(View.VISIBLE);
                sixthLetter.setVisibility(View.VISIBLE);
                seventhLetter.setVisibility(View.GONE);
                break;
            case 7:
                showView(thirdLetter);
                showView(fourthLetter);
                showView(Fifth);
                showView(sixthLetter);
                showView(seventhLetter);
                thirdLetter.setVisibility(View.VISIBLE);
                fourthLetter.setVisibility(View.VISIBLE);
                Fifth.setVisibility(View.VISIBLE);
                sixthLetter.setVisibility(View.VISIBLE);
                seventhLetter.setVisibility(View.VISIBLE);
                break;
        }


        // Listeners go on all seven boxes, hidden ones included; setting a new listener replaces
        // the one from the previous question.
        for (TextView ttv : answerTextViews) {

            ttv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if TextView filled got deference for filled couter
                    TextView pressed = (TextView) v;
                    // The count drops for any box with text, matching the increment the button
                    // listener made when it filled that box.
                    if (pressed.getText().length() > 0) {
                        filled--;
                    }
                    // get corresponding button object
                    Button source = associate.get(pressed);
                    // Boxes never filled from a button have no entry here, and an empty box may
                    // keep the entry of a button now used elsewhere, so tapping either does nothing.
                    if (source != null && pressed.getText().length() > 0) {
                        // make it visible
                        source.setVisibility(View.VISIBLE);
                        // clear clicked TextView
                        pressed.setText("");
                        // sound
                        MediaPlayer mp = new MediaPlayer();
                        try {
                            // Each tap builds its own player over the shared tap-sound descriptor
                            // from onResume; the player frees itself on completion, or at once
                            // when setup fails.
                            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            mp.prepare();
                            mp.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mp.release();
                        }
                        mp.setOnCompletionListener(MediaPlayer::release);

                    }

                }
            });
        }
    }

    /**
     * Loads the banner again with this device registered as a test device. Reading the device id
     * needs the phone-state permission, so it is called from onResume when the first-run flag
     * exists or from the permission callback after both grants.
     */
    private void AdMobReq() {
        // Ad View
        mAdView = findViewById(R.id.logz_first);

        // used for test.
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tManager.getDeviceId();

        // build ad ready to post on screen
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        try {
            // The descriptor opened on the last resume is closed before a new one is opened.
            if (afd != null) {
                afd.close();
            }
            // The tap listeners read this field whenever they run, so reopening it here keeps
            // their sound working after the activity comes back.
            afd = getAssets().openFd("knok.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }

        mAdView = findViewById(R.id.logz_first);
        // A plain ad request is made on every resume, before the first-run check decides on the
        // test-device request.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // not the first run of the app. The flag is only read here: on a first run the permission
        // callback's firstRun() sets it and makes the ad request once the grants arrive.
        if (getSharedPreferences("first", MODE_PRIVATE).contains("old")) {
            // setting up the AD view
            AdMobReq();
        }

        // Resumes the banner that onPause paused.
        if (mAdView != null) {
            mAdView.resume();
        }

        super.onResume();

        // get current question and set the score on AppSheredPreferences
        SharedPreferences gameStatus = getSharedPreferences("gameStatus", MODE_PRIVATE);
        // Seeds question 0 with score 0 before initQuestionsLayout and the scoring code, which
        // parse these values as integers and would throw on the empty default.
        if (!gameStatus.contains("currentQ")) {
            //first time to open the app.
            nextQandScore(0, 0);
        }

        try {
            // On a fresh install no version is stored, so this is true and the questions are
            // loaded before the layout reads them.
            if (isNewVersion()) {
                Log.d("T--", "new Version");
                // new version: reload the questions.
                buildit();
            } else {
                Log.d("T--", "old Version");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs on every resume and rebuilds the board for the stored question, so letters placed
        // before a pause are not kept.
        initQuestionsLayout();
    }


    /**
     * Binds the views, reads the stored index, answer and score, and either opens the end screen
     * when no question exists for the index or lays out the board: it clears the seven boxes and
     * twelve buttons, scatters the answer's letters over random empty buttons, fills the rest from
     * the letter pool, shows the right number of boxes and plays the entry sound. It runs on every
     * resume and again after each correct answer, so it resets filled and re-attaches every
     * listener each time.
     */
    private void initQuestionsLayout() {
        // medal weebView
        WebView wv = findViewById(R.id.medal);
        wv.loadUrl("file:///android_asset/spinning_coin.gif");
        wv.setBackgroundColor(Color.TRANSPARENT);


        // the answer view on victory.
        Wow = findViewById(R.id.wow);
        ansView = Wow.findViewById(R.id.ansID);

        // x on mess up
        ex = findViewById(R.id.ex);

        // holding answer Letters
        answerTextViews = new TextView[7];

        // holding buttons Letters
        one = findViewById(R.id.a1);
        two = findViewById(R.id.a2);
        three = findViewById(R.id.a3);
        four = findViewById(R.id.a4);
        five = findViewById(R.id.a5);
        six = findViewById(R.id.a6);
        seven = findViewById(R.id.a7);
        eight = findViewById(R.id.a8);
        nine = findViewById(R.id.a9);
        ten = findViewById(R.id.a10);
        eleven = findViewById(R.id.a11);
        twelve = findViewById(R.id.a12);

        buttons[0] = one;
        buttons[1] = two;
        buttons[2] = three;
        buttons[3] = four;
        buttons[4] = five;
        buttons[5] = six;
        buttons[6] = seven;
        buttons[7] = eight;
        buttons[8] = nine;
        buttons[9] = ten;
        buttons[10] = eleven;
        buttons[11] = twelve;

        // answer view boxes
        firstLetter = findViewById(R.id.firstL);
        SecondLetter = findViewById(R.id.SecondL);
        thirdLetter = findViewById(R.id.ThirdL);
        fourthLetter = findViewById(R.id.FourthL);
        Fifth = findViewById(R.id.fifthL);
        sixthLetter = findViewById(R.id.sixthL);
        seventhLetter = findViewById(R.id.seventhL);


        answerTextViews[0] = firstLetter;
        answerTextViews[1] = SecondLetter;
        answerTextViews[2] = thirdLetter;
        answerTextViews[3] = fourthLetter;
        answerTextViews[4] = Fifth;
        answerTextViews[5] = sixthLetter;
        answerTextViews[6] = seventhLetter;


        // get questions and answers from Shared Preferences.
        questions = getSharedPreferences("Questions", MODE_PRIVATE);
        answers = getSharedPreferences("ansers", MODE_PRIVATE);

        // current question and the score which are stored
        // inside the Shared Preferences.
        SharedPreferences gameStatus = getSharedPreferences("gameStatus", MODE_PRIVATE);
        // Stored as the zero-based index of the current question.
        CurrentQKey = gameStatus.getString("currentQ", "");
        // With no answer for the key the default "--" is used, and the question check below sends
        // the player to the end screen.
        TheAnswer = answers.getString(CurrentQKey, "--");
        String score = gameStatus.getString("score", "");


        // set the score @ the screen.
        TextView scoreLabel = findViewById(R.id.score);
        scoreLabel.setText(score);

        // set question Number.
        TextView question_number_view = findViewById(R.id.quesNum);
        // Keys are zero-based and shown one-based: a stored "4" is shown as question 5.
        int CurrentQuestionAsnumber = Integer.parseInt(CurrentQKey);
        CurrentQuestionAsnumber += 1;

        question_number_view.setText(String.valueOf(CurrentQuestionAsnumber));


        Q = questions.getString(CurrentQKey, "--");

        // A missing key means every question has been answered, so the end activity replaces this
        // one.
        if (Q.equals("--")) {
            Intent End = new Intent(LogzMain.this, end.class);
            startActivity(End);
            finish();
        } else {
            // Make buttons works
            // Make Letters Works
            // and so on..
            answerLength = TheAnswer.length();

            // setting the click functionality for Button objects in initQueLayout
            for (Button button : buttons) {
                button.setOnClickListener(new View.OnClickListener() {
                    // Copied when the listener is made, so each listener fills exactly as many
                    // boxes as the answer loaded with it.
                    final int answerL = answerLength;

                    @Override
                    public void onClick(View v) {
                        //  sound to play when the btuuon is clicked.
                        MediaPlayer mp = new MediaPlayer();
                        try {
                            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            mp.prepare();
                            mp.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mp.release();
                        }
                        mp.setOnCompletionListener(MediaPlayer::release);
                        // detectable  sent button.
                        Button PressedButton = (Button) v;
                        // filing the which is empty.
                        int boxIndex = 0;
                        while (boxIndex < answerL) {
                            // Scans from the first box and fills the first empty one, so letters
                            // go left to right, a gap left by a returned letter is refilled first
                            // and a revealed box is skipped. Text is trimmed, so a box holding
                            // only spaces counts as empty.
                            if (!answerTextViews[boxIndex].getText().toString().trim().isEmpty()) {
                                boxIndex++;
                            } else {
                                answerTextViews[boxIndex].setText(PressedButton.getText());
                                PressedButton.setVisibility(View.INVISIBLE);
                                // Remembers which button the letter came from, so tapping this box
                                // can show that button again.
                                associate.put(answerTextViews[boxIndex], PressedButton);
                                filled++;
                                break;
                            }
                        }
                        Log.d("Logz", "Filled: " + filled);
                        // checking if the sent is the answer.
                        if (filled == answerL) {
                            checkAnswer(answerTextViews, TheAnswer);
                        }
                    }
                });
            }


            Log.d("--V--", "the answer is: " + TheAnswer + " for the Q: " + Q);
            // set all letterText to nothing.
            filled = 0;

            for (TextView tv : answerTextViews) {
                tv.setText("");
                // Player-placed letters use this colour; revealed letters get a different one in
                // discover.
                tv.setTextColor(Color.rgb(50, 2, 2));
            }
            // set all letterButton to nothing and visible.
            for (Button bt : buttons) {
                bt.setText("");
                // Buttons hidden by taps on the previous question are shown again with an entry
                // animation.
                showView(bt);
                bt.setVisibility(View.VISIBLE);
            }

            // start executing our queries for  the coming Question
            // get the Question view.
            TextView Qu = findViewById(R.id.question);

            Q = questions.getString(CurrentQKey, "--");
            // Empty question text also ends the game.
            if (Q.isEmpty()) {
                Intent End = new Intent(LogzMain.this, end.class);
                startActivity(End);
                finish();
            } else {
                if (Q.isEmpty()) {
                    Toast.makeText(this, "An Error occurred.restart!", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    TheAnswer = answers.getString(CurrentQKey, "--");
                    Log.d("T--", "the answer is: " + TheAnswer + " for the Q: " + Q);
                    Log.d("T--", "Current Question is: " + CurrentQKey + " for the Q: " + Q);
                    Qu.setText(Q);
                    Log.d("LOGZ", "question ---" + Q);
                    Log.d("LOGZ", " TheAnswer  ---" + TheAnswer);
                    int letterCount = TheAnswer.length();

                    List<String> answerLetters = new ArrayList<>();
                    char[] lettersFromString = TheAnswer.toCharArray();
                    // Collect The Right letters in array.
                    for (int ind = 0; ind < letterCount; ind++) {
                        Log.d("LOGZ", "letter" + (ind + 1) + "  ---  " + lettersFromString.length);
                        answerLetters.add(String.valueOf(lettersFromString[ind]));
                    }


                    int filledButtonsNumber = 0;
                    int counter = answerLetters.size();

                    // Placement by retry: a random button is used only if it is still empty, so
                    // letters never overwrite each other, and the loop ends once every answer
                    // letter is placed. For example a four-letter answer ends with four buttons
                    // holding those letters in random positions and eight still empty.
                    while (counter > 0) {
                        Random rand = new Random();
                        int randomButton = rand.nextInt(buttons.length);
                        Log.d("LOGZ", "Button Content!!: " + buttons[randomButton].getText());
                        // The index is drawn within the shrinking list each try, so it stays in
                        // range as letters are removed.
                        int randomLetter = rand.nextInt(counter);

                        if (buttons[randomButton].getText().toString().trim().isEmpty()) {
                            buttons[randomButton].setText(answerLetters.get(randomLetter));
                            answerLetters.remove(randomLetter);
                            filledButtonsNumber++;
                            counter--;
                        }

                        // for debug
                        Log.d("LOGZ", "filledButtonsNumber: " + filledButtonsNumber);
                        Log.d("LOGZ", "answerLetters.length: " + answerLetters.size());
                        Log.d("LOGZ", "answerLetters: : " + answerLetters.toString());
                    }
                    int allLettersLength = arabicAlphaBetT.size();
                    Random rand = new Random();
                    // Every button still empty after placement gets a random letter from the pool,
                    // so all twelve show a letter.
                    for (Button button : buttons) {
                        if (button.getText().toString().trim().isEmpty()) {
                            int randomLetter = rand.nextInt(allLettersLength);
                            button.setText(arabicAlphaBetT.get(randomLetter));
                        }
                    }
                    // Called after the letters are set so the visible boxes match this answer's
                    // length and the box listeners are fresh.
                    setAnswerLength(letterCount);
                    Qu.setText(Q);
                    showView(Qu);
                    showView(toolsView);
                    playAnimationSound();
                }
            }
        }
    }

    /**
     * Reads the first character of each of the first answer-length boxes and compares them with
     * the answer in order. It expects every one of those boxes to hold text, which both callers
     * ensure by calling it only when filled equals the answer length; an empty box would make
     * charAt(0) throw.
     */
    private void checkAnswer(TextView[] answerTextViews, String theAnswer) {
        char[] letters = theAnswer.toCharArray();
        char[] guesses = new char[theAnswer.length()];
        for (int x = 0; x < theAnswer.length(); x++) {
            guesses[x] = answerTextViews[x].getText().toString().charAt(0);
        }
        // Comparing the two printed arrays matches them element by element, so each position must
        // hold the right letter.
        if (Arrays.toString(guesses).equals(Arrays.toString(letters))) {
            Log.d("LOGZ", "Yesssssssssssssssssssssss: ");

            // get current question and score.
            SharedPreferences gameStatus = getSharedPreferences("gameStatus", MODE_PRIVATE);
            int current = Integer.parseInt(gameStatus.getString("currentQ", ""));
            int score = Integer.parseInt(gameStatus.getString("score", ""));
            current += 1;
            // Example: question index 3 with score 100 is stored as index 4 with score 150.
            score += 50;

            //   store the next question and add the scare.
            nextQandScore(current, score);

            // show the correct answer for the player.
            // ansView is from initQuestionsLayout();
            ansView.setText(theAnswer);
            Wow.setVisibility(View.VISIBLE);
            // Letter buttons do nothing while the answer shows, or a tap would check and score it
            // again. initQuestionsLayout gives them new listeners for the next question.
            for (Button bt : buttons) {
                bt.setOnClickListener(null);
            }

            // Play correct answer sound.
            MediaPlayer mp = new MediaPlayer();
            try {
                // This local descriptor shadows the afd field, so the tap-sound descriptor stays
                // open for later taps; this one is closed once the player has its data.
                AssetFileDescriptor afd = getAssets().openFd("newq.mp3");
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mp.prepare();
                mp.start();

            } catch (IOException e) {
                // Without the sound the completion callback would not run, so the board moves to
                // the next question here instead.
                e.printStackTrace();
                Wow.setVisibility(View.GONE);
                initQuestionsLayout();
                mp.release();
            }

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The next question is laid out only after the sound ends, while the answer
                    // stays on screen.
                    Wow.setVisibility(View.GONE);
                    mp.release();
                    initQuestionsLayout();
                }
            });


        } else {
            // The boxes stay filled; the player removes wrong letters by tapping boxes, which
            // lowers filled so the next full board is checked again.
            ex.setVisibility(View.VISIBLE);
            // Play mess up answer sound.
            MediaPlayer mp = new MediaPlayer();
            try {
                AssetFileDescriptor afd = getAssets().openFd("nooo.mp3");
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mp.prepare();
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
                ex.setVisibility(View.GONE);
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    ex.setVisibility(View.GONE);
                }
            });
            Log.d("LOGZ", "NOOOOO : ");
        }
        Log.d("LOGZ", "guess: " + Arrays.toString(guesses));
        Log.d("LOGZ", "the answer:  " + Arrays.toString(letters));
    }

    /**
     * Writes both values as strings, which the readers parse with Integer.parseInt. commit writes
     * synchronously, so the values are stored before the caller reads them back.
     */
    private void nextQandScore(Integer Qnumber, Integer Score) {
        SharedPreferences gameStatus = getSharedPreferences("gameStatus", MODE_PRIVATE);
        SharedPreferences.Editor ed = gameStatus.edit();
        ed.putString("currentQ", Qnumber.toString()).commit();
        ed.putString("score", Score.toString()).commit();
    }

    /**
     * Returns true on the first call while the "first" store lacks the flag and writes the flag on
     * that call, so later calls return false.
     */
    private boolean firstRun(){
        boolean b = false;
        SharedPreferences first = getSharedPreferences("first", MODE_PRIVATE);
        if (!first.contains("old")) {
            first.edit().putString("old", "old").commit();
            b = true;
        }
        return b;
    }

    /**
     * Returns true and stores newVer when the stored version is missing or differs, otherwise
     * false. With "5" stored and newVer "6" it returns true and stores "6", so the next resume
     * gets false and the questions are not reloaded again.
     */
    private boolean isNewVersion() {
        boolean b = false;
        SharedPreferences version = getSharedPreferences("version", MODE_PRIVATE);
        SharedPreferences.Editor verEdit = version.edit();
        if (version.contains("ver")) {
            String currV = version.getString("ver", "-1");
            if(!newVer.equals(currV)){
                b=true;
                verEdit.putString("ver",newVer).commit();
            }
        }else{
            b=true;
            verEdit.putString("ver",newVer).commit();
        }
        return b;
    }

    @Override
    protected void onPause() {
        // Pauses the banner so it does not keep working while the activity is in the background.
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /**
     * Captures the whole window through the drawing cache, writes it out with saveImage and, when
     * that worked, hands the file to a send intent with the store page as text.
     */
    public void DoShare(View view) {
        // share method.
        View screen = getWindow().getDecorView().getRootView();
        screen.setDrawingCacheEnabled(true);
        Bitmap bmScreen = screen.getDrawingCache(true);

        File file = saveImage(bmScreen);
        // saveImage signals failure by returning a file named "no_file", so that name is compared
        // here.
        if (!file.toString().equals("no_file")) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Photo");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.logz");
            // The intent carries the file as a file Uri pointing at the saved image.
            Uri locationAndFile = Uri.fromFile(file);
            sendIntent.putExtra(Intent.EXTRA_STREAM, locationAndFile);
            startActivityForResult(sendIntent, 1000);
        }
    }


    /**
     * Renders a view into a new bitmap of its current size, painting its background first, or
     * white when it has none, so transparent areas are not left clear. The view must be laid out,
     * since a zero width or height makes Bitmap.createBitmap throw.
     */
    Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Writes the screenshot into a folder on external storage under a name built from the current
     * question index, for example index 3 gives Logz3.png. The data is compressed as JPEG at full
     * quality, as the share intent's image/jpeg type states.
     */
    protected File saveImage(Bitmap bmScreen) {
        SharedPreferences gameStatus = getSharedPreferences("gameStatus", MODE_PRIVATE);
        String Qid = gameStatus.getString("currentQ", "");


        File saved_image_file = new File(Environment.getExternalStorageDirectory() + "/Question_word/Logz" + Qid + ".png");
        // mkdirs creates every folder of the path, the last one under the image's own name; the
        // delete that follows removes that last folder, or an older image, so the parent folder
        // exists and the name is free for the stream.
        saved_image_file.mkdirs();
        if (saved_image_file.exists()) {
            saved_image_file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(saved_image_file);
            bmScreen.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            // A failed write returns "no_file", which DoShare checks for and does not send.
            e.printStackTrace();
            return new File("no_file");
        }
        return saved_image_file;
    }

    /**
     * Spends 75 points to fill one random empty answer box with its correct letter, after a
     * confirmation dialog. It refuses when the score is below 75 or when fewer than two boxes are
     * empty, so a reveal never completes the answer by itself.
     */
    public void discover(View view) {
        // use sharedPreferences
        // current question and the score which are stored
        // inside the Shared Preferences.
        SharedPreferences gameStatus = getSharedPreferences("gameStatus", MODE_PRIVATE);
        SharedPreferences.Editor editor = gameStatus.edit();
        String score = gameStatus.getString("score", "--");
        // The stored score text is parsed once here; the positive button deducts from this value,
        // read before the dialog opened.
        final int sc = Integer.parseInt(score);

        if (sc < 75) {
            Toast.makeText(this, "لا تملك نقاط كافية", Toast.LENGTH_LONG).show();
        }else{
            // at most one empty letter left: nothing may be revealed
            if(filled + 1 >= TheAnswer.length() ){
                Toast.makeText(this, "لا يمكن كشف الحرف الأخير ", Toast.LENGTH_LONG).show();
            }else{
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int randomLetter;
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                Random rand = new Random();
                                // pick a random empty letter box
                                do {
                                    // Retries random positions until an empty box comes up; the
                                    // check above leaves at least two empty, so the loop ends.
                                    randomLetter = rand.nextInt(TheAnswer.length());
                                } while (!answerTextViews[randomLetter].getText().toString().trim().isEmpty());
                                // The letter placed is the answer's letter for that position, so a
                                // revealed box is always right.
                                answerTextViews[randomLetter].setText(String.valueOf(TheAnswer.charAt(randomLetter)));
                                answerTextViews[randomLetter].setTextColor(Color.argb(255,5,41,60));
                                // Removing the listener keeps a tap on the revealed box from
                                // clearing it or lowering filled; button taps skip it because it
                                // is no longer empty.
                                answerTextViews[randomLetter].setOnClickListener(null);
                                filled++;
                                // Deducts 75 from the score read before the dialog and stores and
                                // shows the result at once.
                                String newscore = String.valueOf(sc - 75);
                                editor.putString("score",newscore ).commit();
                                TextView tx = findViewById(R.id.score);
                                tx.setText(newscore);
                                if(filled == TheAnswer.length()){
                                    checkAnswer(answerTextViews, TheAnswer);
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("سيكلفك كشف الحرف 75 نقطة موافق؟").setPositiveButton("كشف حرف", dialogClickListener)
                        .setNegativeButton("تراجع", dialogClickListener).show();
            }
        }
    }

    /**
     * Copies every line of questions.txt from assets into the two stores, splitting each at the
     * percent sign: the text before it becomes the question and the text after it the answer, both
     * under the line's zero-based index. A first line "q%a" is stored as question "q" and answer
     * "a" under key "0". Every line needs a percent sign, or reading QandA[1] throws.
     */
    public void buildit() throws IOException {

        Log.d("T--", "will read txt file");
        // get questions and answers from Shared Preferences.
        SharedPreferences questions = getSharedPreferences("Questions", MODE_PRIVATE);
        SharedPreferences answers = getSharedPreferences("ansers", MODE_PRIVATE);

        SharedPreferences.Editor addQ = questions.edit();
        SharedPreferences.Editor addAn = answers.edit();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("questions.txt")));
            String line = reader.readLine();
            int index = 0;
            // each line: question%answer
            while (line != null) {
                // Text after a second percent sign on a line is dropped, since only the first two
                // parts are read.
                String[] QandA = line.split("%");
                addQ.putString(String.valueOf(index), QandA[0]);
                addAn.putString(String.valueOf(index), QandA[1]);
                index++;
                line = reader.readLine();
            }
            reader.close();
            // Both editors commit only after the whole file is read; a missing file is logged,
            // while other read errors reach the catch in onResume.
            addQ.commit();
            addAn.commit();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("T--", " :((" + e);
        }

    }

    /**
     * Asks for phone-state and storage permissions through Permiso. The activity is finished
     * unless both are granted; when both are and this is the first run, firstRun writes the flag
     * and the test-device ad request is made.
     */
    private void beginRequestPermissions() {
        Permiso.getInstance().setActivity(this);
        Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
            boolean phoneState = false;
            boolean storage = false;
            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                if (resultSet.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
                    Log.d("-MS-", "READ_PHONE_STATE granted");
                    phoneState = true;
                }

                if (resultSet.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.d("-MS-", "WRITE_EXTERNAL_STORAGE granted");
                    storage = true;
                }

                // Both flags must be set by this result set; refusing either permission closes the
                // activity.
                if(phoneState && storage) {
                    if (firstRun()) {
                        AdMobReq();
                    }
                }else{
                    finish();
                }
            }

            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                // Shows an explanation dialog and passes Permiso's callback so the request
                // continues after the player answers.
                Permiso.getInstance().showRationaleInDialog("allow", "we need permission,to show ads, allow please.", null, callback);
            }
        }, Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the system result lets Permiso match it to the request and call
        // onPermissionResult above.
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the app's store page in whatever app handles the view intent.
     */
    public void update(View view) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.logz"));
        startActivity(myIntent);
    }

    /**
     * Plays one of the six entry animations chosen at random; the view is made VISIBLE when the
     * animation starts, so a view that was GONE appears with it.
     */
    private void showView(View view) {
        //anim variables
        Random rand=new Random();

        int animationID = animationsArray[rand.nextInt(animationsArray.length)];

        Animation animation = AnimationUtils.loadAnimation(LogzMain.this, animationID);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        view.startAnimation(animation);
    }

    private void playAnimationSound() {
        // Play Strike sound.
        MediaPlayer mp = new MediaPlayer();
        try {
            // Kept in a field but closed right after the player takes its data, so each call opens
            // a fresh descriptor.
            afdStrike = getAssets().openFd("swoosh.mp3");

            mp.setDataSource(afdStrike.getFileDescriptor(), afdStrike.getStartOffset(),
                    afdStrike.getLength());
            afdStrike.close();

            mp.prepare();
            mp.start();

        } catch (IOException e) {
            e.printStackTrace();
            mp.release();

        }
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }


    /**
     * Plays the exit animation and sets the view GONE only when it ends, so the view stays in the
     * layout while it animates out.
     */
    private void hideView(View view) {
        final Animation animation = AnimationUtils.loadAnimation(LogzMain.this, R.anim.myanim_out_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }
}
