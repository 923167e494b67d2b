/*
 * Role-picking screen: each of the three tappable layouts opens the next screen and finishes this
 * activity. The manager role leads to school creation, while the teacher and parent roles both
 * open the same registration screen, with nothing passed to tell them apart.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.sydafen.app.R;
import com.sydafen.app.ui.BaseActivity;

public class SelRoleActivity extends BaseActivity {
    private RelativeLayout roleManagerLayout;
    private RelativeLayout roleTeacherLayout;
    private RelativeLayout roleParentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_sel_role);
        roleManagerLayout = (RelativeLayout) findViewById(R.id.role_manager);
        roleManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish() after startActivity removes the picker from the back stack, so
                // Back does not return to it once a role is chosen.
                startActivity(new Intent(SelRoleActivity.this, CreateSchoolActivity.class));
                finish();
            }
        });
        roleTeacherLayout = (RelativeLayout) findViewById(R.id.role_teacher);
        roleTeacherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The teacher and parent roles take the identical path, and RegisterActivity
                // receives no role extra from here.
                startActivity(new Intent(SelRoleActivity.this, RegisterActivity.class));
                finish();
            }
        });

        roleParentLayout = (RelativeLayout) findViewById(R.id.role_parent);
        roleParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelRoleActivity.this, RegisterActivity.class));
                finish();
            }
        });
    }
}
