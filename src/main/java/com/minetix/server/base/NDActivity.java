package com.minetix.server.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of every screen: keeps the activity in mAct; each screen handles its clicks in onClick.
 */
public abstract class NDActivity extends Activity implements View.OnClickListener {

    protected Activity mAct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
    }
}
