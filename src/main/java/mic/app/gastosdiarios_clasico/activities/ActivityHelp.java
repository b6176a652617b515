/*
 * Hosts FragmentHelp inside frameContainer under a themed toolbar, whose title image also works as
 * a back button. Back, from either the toolbar or the key, exits with a right-slide animation.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentHelp;
import mic.app.gastosdiarios_clasico.utils.Theme;

public class ActivityHelp extends FragmentActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);

        ImageButton imageBack = findViewById(R.id.imageTitle);
        imageBack.setOnClickListener(view -> onBackPressed());

        // The theme styles the toolbar views found under the window's content root.
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        Theme theme = new Theme(this, contentView);
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle);

        // commitAllowingStateLoss commits even if the activity state is already saved, so the
        // transaction can be lost on restore instead of throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, new FragmentHelp())
                .commitAllowingStateLoss();
    }

    /**
     * Back goes through onBackPressed for the animation, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

}
