/*
 * Shows nothing itself: as soon as the main looper runs the zero-delay post, it opens LogoActivity
 * and finishes, so Back never returns to it.
 */
package com.calteto.krsabrosita;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().postDelayed(() -> {
            startActivity(new Intent(getApplicationContext(), LogoActivity.class));
            finish();
        },0);
    }

}
