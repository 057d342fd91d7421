/*
 * Collects the sign-up fields, checks the required ones, and posts a UserModel as JSON to
 * SIGNUP_LINK through LoginActivity.postJson and the app's request queue. A status-1 answer that
 * carries a user is saved through LoginActivity.saveSession with the entered e-mail; the screen
 * then sets result 1 and closes. Any other outcome shows text in the message view instead.
 */
package com.obvitor.storeapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.UserModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Snippets;

/**
 * Registers a new member at SIGNUP_LINK; success stores the session as LoginActivity does and
 * answers result 1.
 */
public class SignUpActivity extends AppCompatActivity {

    EditText name, email, password, mobile, tell, address, postalCode;
    TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.action_sign_up);
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        mobile = (EditText) findViewById(R.id.mobile);
        tell = (EditText) findViewById(R.id.tell);
        address = (EditText) findViewById(R.id.address);
        postalCode = (EditText) findViewById(R.id.postalCode);
        message = (TextView) findViewById(R.id.message);
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        findViewById(R.id.signUpBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignUp();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toolbar).getBackground().setAlpha(255);
    }

    /** Puts error on field when it is empty; returns whether it was. */
    private boolean empty(EditText field, int error) {
        // Clears the previous error first, so a field that has since been filled loses its old
        // message.
        field.setError(null);
        // Text made only of spaces counts as empty.
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(getString(error));
            return true;
        }
        return false;
    }

    private void attemptSignUp() {
        View focus = null;
        // Every check runs, so each empty field shows its error. They run from bottom to top and
        // each one overwrites focus, so focus lands on the topmost empty field; for example, with
        // email and mobile empty, email gets focus.
        if (empty(mobile, R.string.please_input_mobile)) focus = mobile;
        if (empty(password, R.string.account_error_password)) focus = password;
        if (empty(email, R.string.account_error_email)) focus = email;
        if (empty(name, R.string.please_input_name)) focus = name;
        if (focus != null) {
            focus.requestFocus();
            return;
        }
        final String mail = email.getText().toString().trim();
        // Only name, e-mail, password and mobile are required; the password is sent untrimmed,
        // while the other fields are trimmed.
        UserModel user = new UserModel(name.getText().toString().trim(), mail, password.getText().toString(),
                address.getText().toString().trim(), postalCode.getText().toString().trim(),
                tell.getText().toString().trim(), mobile.getText().toString().trim());
        String json = new Gson().toJson(user);

        // Hides the message from any earlier attempt before this one starts.
        message.setVisibility(View.GONE);
        // Offline is checked before the overlay appears, so no request is queued and nothing needs
        // hiding.
        if (!Snippets.isOnline(this)) {
            showMessage(getString(R.string.you_are_offline));
            return;
        }
        Snippets.showFade(findViewById(R.id.loadingLay), true, 300);
        AppController.getInstance().addToRequestQueue(LoginActivity.postJson(Constants.SIGNUP_LINK, json,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
                        FeedBackModel<UserModel> feedBack = LoginActivity.parseUser(response);
                        // Success needs a parsed answer, status 1 and a user value; anything less
                        // falls through to the message.
                        if (feedBack != null && feedBack.getStatus() == 1 && feedBack.getValue() != null) {
                            // mail is the e-mail read when the button was pressed, kept final so
                            // the callback can use it.
                            LoginActivity.saveSession(feedBack.getValue(), mail);
                            setResult(1);
                            finish();
                        } else
                            showMessage(feedBack == null ? null : feedBack.getMessage());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
                        // Every Volley error shows the same generic connection error.
                        showMessage(null);
                    }
                }));
    }

    private void showMessage(String text) {
        // A null or empty text falls back to the connection error string.
        message.setText(TextUtils.isEmpty(text) ? getString(R.string.connection_error) : text);
        message.setVisibility(View.VISIBLE);
    }
}
