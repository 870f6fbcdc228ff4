package com.fenvolin.compat;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the compat screens.
 */
public class BaseActivity extends AppCompatActivity {
}
