/*
 * Adapts a click on a converter view into a call to the static FragmentAccounts.onConverterClick,
 * passing the fragment, image, ISO codes, value and target field fixed when the listener was
 * built.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Stores the arguments given at construction and forwards each click to FragmentAccounts.onConverterClick.
 */
public final class AccountsClickListener implements View.OnClickListener {

    /**
     * Fields are final and public, so each listener carries one fixed set of arguments for its
     * whole life.
     */
    public final FragmentAccounts fragment;
    public final ImageView imageView;
    public final String sourceIsoCode;
    public final String targetIsoCode;
    public final String value;
    public final EditText targetAmount;

    public AccountsClickListener(FragmentAccounts fragment, ImageView imageView, String sourceIsoCode, String targetIsoCode, String value, EditText targetAmount) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.sourceIsoCode = sourceIsoCode;
        this.targetIsoCode = targetIsoCode;
        this.value = value;
        this.targetAmount = targetAmount;
    }

    @Override
    public final void onClick(View view) {
        // The fragment is passed explicitly because the target method is static; the clicked view
        // goes last, after the captured values.
        FragmentAccounts.onConverterClick(this.fragment, this.imageView, this.sourceIsoCode, this.targetIsoCode, this.value, this.targetAmount, view);
    }
}
