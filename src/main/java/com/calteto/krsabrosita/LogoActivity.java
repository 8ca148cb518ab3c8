package com.calteto.krsabrosita;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen between SplashActivity and MainActivity.
 */
public class LogoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        // The logo stays on screen for two seconds, then the player opens and this activity leaves
        // the back stack.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            // Nothing cancels the post, so it still runs if this screen was left before two
            // seconds.
            finish();
        },2000);
    }
}
