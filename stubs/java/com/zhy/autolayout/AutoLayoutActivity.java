/*
 * Stand-in for the auto-layout library's AutoLayoutActivity (com.zhy.autolayout, not served by any registry). The
 * real one scales layouts to a design size given in the manifest; here layouts are used as they are.
 */
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
