// Stand-in for the outside library's com.activity.BaseAppCompatActivity: the base of every screen.
package com.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.common.broadcast.LanguageBroadCastReceiver;

public abstract class BaseAppCompatActivity extends AppCompatActivity implements View.OnClickListener {

    protected String TAG = getClass().getSimpleName();
    private Bundle bundle;
    private LanguageBroadCastReceiver languageBroadCastReceiver;

    /** Registers the language receiver, then builds the screen through initUI(). */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageBroadCastReceiver = new LanguageBroadCastReceiver(this);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(languageBroadCastReceiver, new IntentFilter(LanguageBroadCastReceiver.ACTION));
        initUI();
    }

    public abstract void initUI();

    /** The extras the screen was started with (an empty Bundle when there are none). */
    public Bundle getBundle() {
        if (bundle == null) {
            Bundle extras = getIntent().getExtras();
            bundle = extras != null ? extras : new Bundle();
        }
        return bundle;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(languageBroadCastReceiver);
        super.onDestroy();
    }
}
