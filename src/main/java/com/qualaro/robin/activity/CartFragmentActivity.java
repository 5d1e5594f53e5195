/*
 * Hosts a CartFragmentNew as the whole content view. The fragment is added only on first creation.
 * After a re-creation the fragment manager restores it, and adding it again would stack a second
 * copy.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qualaro.robin.fragment.CartFragmentNew;

/**
 * The cart's delivery options hosted as a fragment: its content is a CartFragmentNew.
 */
public class CartFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CartFragmentNew()).commitNow();
        }
    }
}
