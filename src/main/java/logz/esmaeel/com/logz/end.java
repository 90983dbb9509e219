/*
 * Activity that only inflates activity_end; it reads nothing from the intent that starts it and
 * keeps no state.
 */
package logz.esmaeel.com.logz;

import android.app.Activity;
import android.os.Bundle;

/**
 * End screen. LogzMain opens it once no question is stored under currentQ.
 */
public class end extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end);
    }
}
