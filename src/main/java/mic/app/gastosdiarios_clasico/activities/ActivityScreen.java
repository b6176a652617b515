/*
 * Gives subclasses one call, setScreen, that sets the layout, makes the back image act like the
 * back key and builds the protected Theme over the content view. Subclasses then style their own
 * views through theme.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.view.Window;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Base of the screens opened from settings and home: no title bar, a themed toolbar (imageTitle
 * goes back, textTitle names the screen) and the right_in/right_out animation on back, as in
 * ActivityHelp.
 */
public abstract class ActivityScreen extends FragmentActivity {

    /**
     * Null until setScreen runs. It is scoped to android.R.id.content, so it finds only views of
     * the layout set there.
     */
    protected Theme theme;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Must be called from onCreate before anything else touches the views.
     */
    protected void setScreen(int layout, int title) {
        // requestWindowFeature must run before setContentView, which fixes the order of these two
        // calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        ImageButton imageBack = findViewById(R.id.imageTitle);
        imageBack.setOnClickListener(view -> onBackPressed());
        theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle).setText(title);
    }
}
