/*
 * Plays a bundled intro video while it requests the group list, and then replaces itself with the
 * main or login screen. When AppController reports a network, it subscribes to two messaging
 * topics and sends the request with this activity, which implements the network listener
 * callbacks. Without a network, an error dialog offers a retry, which runs the same check again,
 * or an exit. The response, error and offline callbacks all end in the same choice. With
 * ForceLogin set, the stored login flag picks main or login; without it, main opens.
 */
package com.obvitor.storeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvitor.storeapp.R;
import com.obvitor.storeapp.model.FeedBackModel;
import com.obvitor.storeapp.model.GroupModel;
import com.obvitor.storeapp.utilities.AppController;
import com.obvitor.storeapp.utilities.Constants;
import com.obvitor.storeapp.utilities.Interfaces;
import com.obvitor.storeapp.utilities.NetworkRequests;
import com.obvitor.storeapp.utilities.Snippets;

import java.lang.reflect.Type;

public class SplashScreen extends Activity implements Interfaces.NetworkListeners{
    VideoView video_splash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        video_splash= (VideoView) findViewById(R.id.video_splash);
        // The video is addressed by an android.resource URI built from the package name and the
        // raw resource id.
        video_splash.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_1));
        video_splash.start();

        // initial runs right after playback starts, so the request is out while the video plays.
        // Nothing waits for the video to end, and the next screen opens as soon as a callback
        // arrives.
        initial();
    }

    private void initial() {
        if(AppController.isNetworkAvailable()) {
            FirebaseMessaging.getInstance().subscribeToTopic("news");
            // The topic is both constants in upper case, joined by an underscore; for example,
            // "ab" and "cd" give "AB_CD".
            String topic= Constants.API_KEY.toUpperCase() +"_" +Constants.APP_ID.toUpperCase();

            FirebaseMessaging.getInstance().subscribeToTopic(topic);

            // The link is also passed as the tag that comes back to the callbacks.
            NetworkRequests.getRequest(Constants.GROUPS_LINK, this, Constants.GROUPS_LINK);
        }else{
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("خطا")
                    .setContentText("خطا در اتصال به شبکه")
                    .setConfirmText("تلاش مجدد")
                    .setCancelText("خروج")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            // Retry enters initial again, so a fresh dialog appears if there is
                            // still no network.
                            initial();
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            // Exit closes the splash without opening any other screen.
                            finish();
                        }
                    })
                    .show();
        }
    }


    private void openMainActivity(){
        Intent i = new Intent(SplashScreen.this, MainActivity.class);
        // PARENT_ID 0 and FROM_SPLASH true go to the next screen. finish removes the splash, so
        // Back does not return to it.
        i.putExtra(Constants.PARENT_ID, 0);
        i.putExtra(Constants.FROM_SPLASH, true);
        startActivity(i);
        finish();
    }

    private void openLoginActivity(){
        Intent i = new Intent(SplashScreen.this, LoginActivity.class);
        i.putExtra(Constants.PARENT_ID, 0);
        i.putExtra(Constants.FROM_SPLASH, true);
        startActivity(i);
        finish();
    }

    @Override
    public void onResponse(String response, String Tag) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<FeedBackModel<GroupModel>>(){}.getType();
        // A body that does not parse goes on as an error does, so the next screen still opens.
        try {
            FeedBackModel<GroupModel> feedBack = gson.fromJson(response, collectionType);
            if(feedBack.getStatus() == 1){
                // The group list is written back to JSON with fastjson and kept in shared
                // preferences under SP_GROUPS. Any other status leaves the stored list as it was,
                // but the next screen still opens.
                Snippets.setSP(Constants.SP_GROUPS, JSON.toJSONString(feedBack.getValueList()));
            }

            if(Constants.ForceLogin){
                // Only a stored value equal to Constants.TRUE counts as logged in.
                if(Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE))
                    openMainActivity();
                else
                    openLoginActivity();
            }else{
                openMainActivity();
            }

        }catch (Exception ex){
            // A null error is passed, and onError reads neither of its arguments.
            onError(null, Tag);
        }

    }

    @Override
    public void onError(VolleyError error, String Tag) {
        // The same routing as in onResponse, so a failed request still leaves the splash.
        if(Constants.ForceLogin){
            if(Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE))
                openMainActivity();
            else
                openLoginActivity();
        }else{
            openMainActivity();
        }

    }

    @Override
    public void onOffline(String Tag) {
        // With no network at request time, routing is the same as for a response or an error.
        if(Constants.ForceLogin){
            if(Snippets.getSP(Constants.IS_LOGGED_IN).equals(Constants.TRUE))
                openMainActivity();
            else
                openLoginActivity();
        }else{
            openMainActivity();
        }

    }
}
