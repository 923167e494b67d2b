/*
 * Collects a guardian's name, mobile number and relation to one child, and sends them as an
 * invitation through ApiClient. onCreate reads the child id from the launching intent and sets up
 * a one-column drop-down whose selection rewrites the relation code. It also wires the invite
 * button, which validates both text fields, parses the number and calls inviteGuardian. On success
 * the screen returns result code 2 to its caller and closes; on failure it shows a centered toast.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jayfang.dropdownmenu.DropDownMenu;
import com.jayfang.dropdownmenu.OnMenuSelectedListener;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class InviteGuardianActivity extends KDevBaseActivity {

    private Button inviteButton;
    private TextView nameInput;
    private TextView mobileInput;
    private DropDownMenu guardianMenu;

    /**
     * Holds a value from codes, never a display label from relations.
     */
    private String relation;
    /**
     * Stays 0 when the intent carries no "student" bundle, and Bundle.getInt also gives 0 when the
     * bundle lacks "kidId", so the request then goes out with child id 0.
     */
    private int kidId;

    /**
     * Parallel to codes: the label at menu row i maps to codes[i], so both arrays must keep the
     * same length and order.
     */
    private final String[] relations = new String[]{"爸爸", "妈妈", "爷爷", "奶奶", "姥爷", "姥姥", "其它"};

    private final String[] codes = new String[]{"DADDY", "MOMMY", "GRANDPA", "GRANDMA",
            "MGRANDPA", "MGRANDMA", "OTHER"};

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper; the
     * failure toast is posted through it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_guardian);

        // Matches codes[0], so a user who never touches the menu invites with the first relation.
        relation = "DADDY";

        Intent intent = getIntent();
        Bundle bundleFromIntent = intent.getBundleExtra("student");

        if (bundleFromIntent != null) {
            kidId = bundleFromIntent.getInt("kidId");
        }

        nameInput = (TextView) findViewById(R.id.et_userName);
        mobileInput = (TextView) findViewById(R.id.guardianMobile);

        guardianMenu = (DropDownMenu) findViewById(R.id.guardianDropDownMenu);
        // A single column, so rowIndex alone decides the relation in the listener below.
        guardianMenu.setmMenuCount(1);
        guardianMenu.setmShowCount(6);
        guardianMenu.setShowCheck(true);
        guardianMenu.setmMenuTitleTextSize(16);
        guardianMenu.setmMenuTitleTextColor(Color.parseColor("#777777"));
        guardianMenu.setmMenuListTextSize(16);
        guardianMenu.setmMenuListTextColor(Color.BLACK);
        guardianMenu.setmMenuBackColor(Color.WHITE);
        guardianMenu.setmMenuPressedBackColor(Color.WHITE);
        guardianMenu.setmMenuPressedTitleTextColor(Color.BLACK);
        guardianMenu.setmCheckIcon(R.drawable.ico_make);
        guardianMenu.setmUpArrow(R.drawable.arrow_up);
        guardianMenu.setmDownArrow(R.drawable.arrow_down);
        guardianMenu.setmMenuListBackColor(getResources().getColor(R.color.white));
        guardianMenu.setmMenuListSelectorRes(R.color.white);
        guardianMenu.setmArrowMarginTitle(20);
        guardianMenu.setShowDivider(true);
        guardianMenu.setMenuSelectedListener(new OnMenuSelectedListener() {
            @Override
            public void onSelected(View view, int rowIndex, int columnIndex) {
                Log.i("MainActivity", "select " + columnIndex + " column and " + rowIndex + " row");

                // Example: tapping the third row gives rowIndex 2 and stores codes[2], "GRANDPA",
                // beside the label relations[2].
                relation = codes[rowIndex];
            }
        });

        // The menu takes one String[] per column; this list has one entry for its one column.
        List<String[]> items = new ArrayList<>();
        items.add(relations);

        guardianMenu.setmMenuItems(items);

        inviteButton = (Button) findViewById(R.id.btn_inviteGuardian);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String userName = nameInput.getText().toString();
                String mobile = mobileInput.getText().toString();

                // The name is not trimmed, so a name of only spaces passes this check; only the
                // mobile is trimmed, just before parsing.
                if (userName != null && userName.length() > 0
                        && mobile != null && mobile.length() > 0) {

                    long mobileNumber;
                    try {
                        // Long.parseLong takes an optional sign followed by digits only, so text
                        // like "138 0000" or a value beyond Long.MAX_VALUE throws, and the click
                        // ends here with no request sent.
                        mobileNumber = Long.parseLong(mobile.trim());
                    } catch (NumberFormatException e) {
                        Toast toast = Toast.makeText(getApplicationContext(), "请先输入正确的手机号！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }

                    // relation is read at click time, so the latest menu pick is what gets sent.
                    ApiClient.getInstance().inviteGuardian(InviteGuardianActivity.this, kidId, userName, mobileNumber, relation, new ApiClient.ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            Intent data = new Intent();

                            // Result code 2 with an empty intent; the caller learns only the code.
                            setResult(2, data);

                            finish();
                        }

                        @Override
                        public void onFailure(String error) {

                            // Goes through handler so the toast runs on the thread that created
                            // the activity.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(getApplicationContext(), "邀请失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                    });

                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "请先补全以上数据!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

    }
}
