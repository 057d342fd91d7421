/*
 * Runs two sign-in paths that end the same way: an email and password form posted as JSON, and a
 * phone flow where one GET asks for a code and a second GET sends the phone and code back. Each
 * request clears the message line, checks connectivity and fades in the loading layer. Each
 * callback fades it out and then either finishes or shows text in the message line. Both kinds of
 * login answer go through parseUser and saveSession, which write the session into shared
 * preferences, and then done sets result 1. The SMS receiver is registered only between onResume
 * and onPause, and it fills the code field.
 */
package com.obvitor.storeapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.UserModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 * Logs in with email and password (LOGIN_LINK) or with a code sent by SMS. Answers result 1 on
 * success; opened from the splash screen it goes on to MainActivity instead.
 */
public class LoginActivity extends AppCompatActivity implements Interfaces.NetworkListeners {

    /**
     * Request code for SignUpActivity. onActivityResult matches it so that a finished sign-up ends
     * this screen as a login would.
     */
    public static final int SIGNUP_REQUEST_CODE = 101;
    /**
     * Tags given to NetworkRequests so onResponse can tell a code-request answer from a verify
     * answer. The email POST also reports its offline and error cases with TAG_VERIFY.
     */
    private static final String TAG_SEND_CODE = "sendCode";
    private static final String TAG_VERIFY = "verify";

    EditText email, password, phone, code;
    TextView message;
    /**
     * Read once in onCreate from the FROM_SPLASH extra. done uses it to decide whether to start
     * MainActivity before finishing.
     */
    boolean fromSplash;

    /**
     * Copies the "message" extra of a received broadcast into the code field. A broadcast without
     * that extra leaves the field as it is.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra("message");
            if (text != null)
                code.setText(text);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        fromSplash = getIntent().getBooleanExtra(Constants.FROM_SPLASH, false);

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.action_sign_in);
        findViewById(R.id.toolbarClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        message = (TextView) findViewById(R.id.message);
        Snippets.setFontForActivity(findViewById(R.id.rootLayout));

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        findViewById(R.id.signUpLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, SignUpActivity.class), SIGNUP_REQUEST_CODE);
            }
        });
        findViewById(R.id.sendCodeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send and send-again buttons run the same flow and differ only in the base
                // link that the phone number is appended to.
                sendCode(Constants.DO_LOGIN_WITH_SMS);
            }
        });
        findViewById(R.id.sendAgainBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(Constants.RETRY_LOGIN_WITH_SMS);
            }
        });
        findViewById(R.id.verifyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.toolbar).getBackground().setAlpha(255);
        // From Android 13 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
        // cannot deliver to it. Older versions use the two-argument call.
        IntentFilter filter = new IntentFilter("broadCastMessage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(smsReceiver);
    }

    /**
     * Both fields are checked before returning, so both errors show at once. Email is checked
     * last, so its field gets focus when both are empty. Example: empty email and empty password
     * mark both fields, focus goes to email, and nothing is sent.
     */
    private void attemptLogin() {
        email.setError(null);
        password.setError(null);
        String mail = email.getText().toString().trim();
        String pass = password.getText().toString();
        View focus = null;
        if (TextUtils.isEmpty(pass)) {
            password.setError(getString(R.string.account_error_password));
            focus = password;
        }
        if (TextUtils.isEmpty(mail)) {
            email.setError(getString(R.string.account_error_email));
            focus = email;
        }
        if (focus != null) {
            focus.requestFocus();
            return;
        }
        // Only email and password are set. The five other constructor slots are null, and Gson
        // leaves null fields out of the JSON by default.
        String json = new Gson().toJson(new UserModel(null, mail, pass, null, null, null, null));
        // The trimmed email is passed along so saveSession has a value to use when the answer
        // carries no email.
        post(Constants.LOGIN_LINK, json, mail);
    }

    /**
     * The encoded number is appended directly to link. When the field is empty, readPhone has
     * already shown the error and nothing is sent.
     */
    private void sendCode(String link) {
        String number = readPhone();
        if (number != null)
            get(link + number, TAG_SEND_CODE);
    }

    private void verifyCode() {
        // The phone is read first, so an empty phone shows its error and stops the method before
        // the code is checked.
        String number = readPhone();
        code.setError(null);
        String text = code.getText().toString().trim();
        if (number == null)
            return;
        // Both phone and code are url-encoded before they go into the query. Example: a code typed
        // as "12 34" is sent as "12+34".
        if (TextUtils.isEmpty(text)) {
            code.setError(getString(R.string.account_error_code));
            code.requestFocus();
            return;
        }
        get(Constants.VERIFY_LOGIN_WITH_SMS + number + "&code=" + encode(text), TAG_VERIFY);
    }

    /** The typed phone number, url-encoded, or null (with the field's error) when empty. */
    private String readPhone() {
        phone.setError(null);
        String number = phone.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            phone.setError(getString(R.string.account_error_phone));
            phone.requestFocus();
            return null;
        }
        return encode(number);
    }

    /**
     * Returns the raw text if UTF-8 is reported as unsupported. Every Java platform must support
     * UTF-8, so this catch only satisfies the checked exception.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Shared start of both GETs. When offline it sends nothing and reports through onOffline with
     * the same tag. Otherwise the loading layer fades in and stays until onResponse or onError
     * fades it out.
     */
    private void get(String url, String tag) {
        message.setVisibility(View.GONE);
        if (!Snippets.isOnline(this)) {
            onOffline(tag);
            return;
        }
        Snippets.showFade(findViewById(R.id.loadingLay), true, 300);
        NetworkRequests.getRequest(url, this, tag);
    }

    /**
     * Unlike get, this POST does not pass through onResponse: its listener calls onUserResponse
     * with the typed mail. The request comes from postJson, so it is attempted only once.
     */
    private void post(String url, String json, final String mail) {
        message.setVisibility(View.GONE);
        if (!Snippets.isOnline(this)) {
            onOffline(TAG_VERIFY);
            return;
        }
        Snippets.showFade(findViewById(R.id.loadingLay), true, 300);
        AppController.getInstance().addToRequestQueue(postJson(url, json, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onUserResponse(response, mail);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error, TAG_VERIFY);
            }
        }));
    }

    @Override
    public void onResponse(String response, String tag) {
        // Verify answers go straight to onUserResponse with no mail, so on the SMS path the stored
        // email can only come from the answer. Any other tag here is a code-request answer.
        if (TAG_VERIFY.equals(tag)) {
            onUserResponse(response, null);
            return;
        }
        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
        FeedBackModel<String> feedBack = null;
        try {
            // Any parse failure leaves feedBack null, and showMessage then turns the null text
            // into the connection error.
            feedBack = new Gson().fromJson(response, new TypeToken<FeedBackModel<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        // Status 1 means the code was sent. Focus moves to the code field, where the user types
        // the code or the receiver fills it in.
        if (feedBack != null && feedBack.getStatus() == 1) {
            showMessage(getString(R.string.account_code_sent));
            code.requestFocus();
        } else
            showMessage(feedBack == null ? null : feedBack.getMessage());
    }

    /**
     * Used for both tags. The VolleyError details are not shown to the user.
     */
    @Override
    public void onError(VolleyError error, String tag) {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
        showMessage(getString(R.string.connection_error));
    }

    @Override
    public void onOffline(String tag) {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
        showMessage(getString(R.string.you_are_offline));
    }

    /**
     * Login succeeds only with status 1 and a non-null user. A status 1 answer without a user is
     * shown as a failure with its message.
     */
    private void onUserResponse(String response, String mail) {
        Snippets.showFade(findViewById(R.id.loadingLay), false, 300);
        FeedBackModel<UserModel> feedBack = parseUser(response);
        if (feedBack != null && feedBack.getStatus() == 1 && feedBack.getValue() != null) {
            saveSession(feedBack.getValue(), mail);
            done();
        } else
            showMessage(feedBack == null ? null : feedBack.getMessage());
    }

    private void showMessage(String text) {
        // A null or empty server message falls back to the connection error text, so the message
        // line is never blank.
        message.setText(TextUtils.isEmpty(text) ? getString(R.string.connection_error) : text);
        message.setVisibility(View.VISIBLE);
    }

    /** Answers 1; opened from the splash screen there is no caller, so the home page opens. */
    private void done() {
        setResult(1);
        if (fromSplash) {
            Intent i = new Intent(this, MainActivity.class);
            // MainActivity gets PARENT_ID 0 and FROM_SPLASH true. finish still runs afterwards, so
            // this screen does not stay beneath it.
            i.putExtra(Constants.PARENT_ID, 0);
            i.putExtra(Constants.FROM_SPLASH, true);
            startActivity(i);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a sign-up that answered 1 counts as a login. Any other result leaves this screen
        // open.
        if (requestCode == SIGNUP_REQUEST_CODE && resultCode == 1)
            done();
    }

    /** FeedBackModel&lt;UserModel&gt; from a login, verify or sign-up answer; null if unreadable. */
    static FeedBackModel<UserModel> parseUser(String response) {
        // Any exception from Gson, such as one caused by malformed JSON, becomes null. A null
        // response also yields null.
        try {
            Type type = new TypeToken<FeedBackModel<UserModel>>() {
            }.getType();
            return new Gson().fromJson(response, type);
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the logged-in session the other screens read. */
    static void saveSession(UserModel user, String mail) {
        Gson gson = new Gson();
        // The user is turned into a JSON tree so its "email" member can be read by name. When that
        // member is present and non-null it replaces the mail argument; otherwise mail stays as
        // given, which is null on the SMS path.
        JsonObject json = gson.toJsonTree(user).getAsJsonObject();
        if (json.has("email") && !json.get("email").isJsonNull())
            mail = json.get("email").getAsString();
        Snippets.setSP(Constants.IS_LOGGED_IN, Constants.TRUE);
        Snippets.setSP(Constants.USER_INFO, gson.toJson(user));
        // Each value goes through text, so a missing field is stored as an empty string rather
        // than the word "null".
        Snippets.setSP(Constants.USER_NAME, text(user.getFullName()));
        Snippets.setSP(Constants.USER_EMAIL, text(mail));
        Snippets.setSP(Constants.USER_ID, text(user.getUserId()));
        Snippets.setSP(Constants.USER_MEMBERSHIP_ID, text(user.getMembershipId()));
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** A JSON POST of the account screens, not retried. */
    static StringRequest postJson(String url, String json, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        StringRequest request = NetworkRequests.postJson(url, json, listener, errorListener);
        // A retry count of 0 with the VOLLEY_TIME_OUT timeout means one attempt only. A timeout
        // goes to the error listener instead of posting the login or sign-up again.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }
}
