package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Stores the arguments given at construction and forwards each click to FragmentAccounts.A0.
 */
public final class AccountsClickListener implements View.OnClickListener {

    public final FragmentAccounts fragment;
    public final ImageView imageView;
    public final String first;
    public final String second;
    public final String third;
    public final EditText editText;

    public AccountsClickListener(FragmentAccounts fragment, ImageView imageView, String first, String second, String third, EditText editText) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.first = first;
        this.second = second;
        this.third = third;
        this.editText = editText;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed as the last argument, after the stored values.
        FragmentAccounts.A0(this.fragment, this.imageView, this.first, this.second, this.third, this.editText, view);
    }
}
