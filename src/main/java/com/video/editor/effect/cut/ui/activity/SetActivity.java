/*
 * Wires the settings rows to plain intents: back finishes the screen, and the other three hand off
 * to another app for mail, a web page or sharing, with the address, page and share text read from
 * string resources.
 */
package com.video.editor.effect.cut.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fast.square.video.editor.R;
import com.video.editor.effect.cut.databinding.SetActivityBinding;
import com.video.editor.effect.cut.utils.base.BaseActivity;

/**
 * Settings: back, contact us by mail, the privacy page and sharing the app.
 */
public class SetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SetActivityBinding.inflate(getLayoutInflater()).getRoot());
        // Rows are looked up by id in the inflated layout rather than through the binding, so each
        // id must exist in it.
        findViewById(R.id.black).setOnClickListener(v -> finish());
        // ACTION_SENDTO with a mailto uri limits the choice to mail apps.
        findViewById(R.id.contaceus).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + getString(R.string.contact_mail)))));
        findViewById(R.id.privacy).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.privacy_url)))));
        // A null title leaves the chooser untitled.
        findViewById(R.id.shareapp).setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.store_url)), null)));
    }
}
