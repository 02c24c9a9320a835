/*
 * Shows the registration form with account, password and code fields, and fills in the account
 * with the login phone saved in the user session. Registering, switching to the login screen and
 * touching the background to hide the keyboard are each handled by separate listener classes that
 * get this fragment. The host activity is held only while attached.
 */
package com.bellenix.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;

public class FragmentReg extends SherlockFragment {

    public FragmentReg() {
    }

    String pendingAccount;
    String pendingPassword;
    String pendingCode;

    EditText accountEdit;
    EditText passwordEdit;
    EditText codeEdit;

    private TextView regButton;
    private TextView haveAccountText;

    Activity activity = null;

    /**
     * Checks only that the account is non-null and exactly 11 characters long: "12345678901"
     * passes, while a 10-character string or null fails. The characters themselves are not
     * checked.
     */
    boolean isValidPhone(String account) {
        if (account != null && account.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View regView = inflater.inflate(R.layout.fragment_reg, null);
        // Touching anywhere on the form goes to HideKeyboardTouchListener.
        regView.setOnTouchListener(new HideKeyboardTouchListener(this));

        this.accountEdit = (EditText) regView.findViewById(R.id.regzhanghao);
        this.passwordEdit = (EditText) regView.findViewById(R.id.regmima);

        this.codeEdit = (EditText) regView.findViewById(R.id.regcode);

        this.regButton = (TextView) regView.findViewById(R.id.btn_reg);

        this.haveAccountText = (TextView) regView.findViewById(R.id.have_account);
        this.haveAccountText.setOnClickListener(new SwitchToLoginListener(this));

        pendingAccount = MyApplication.getUserSession().getLoginPhone();

        // The account field is left empty when the session has no saved login phone.
        if (pendingAccount != null) {
            this.accountEdit.setText(pendingAccount);
        }

        regButton.setOnClickListener(new RegisterClickListener(this));
        return regView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
