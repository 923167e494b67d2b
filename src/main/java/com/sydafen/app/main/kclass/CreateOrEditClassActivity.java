/*
 * Collects a class name, a grade and a graduation date, then returns them to the calling screen as
 * an Intent result rather than saving them here. Launch extras switch the screen to edit mode: the
 * stored id and name are pre-filled and the button is relabelled, otherwise the id stays 0. Two
 * identically styled single-column drop-down menus are filled, one from GradeManager's grades and
 * one from a fixed date list. Their selection listeners store the chosen grade id and date in
 * fields, which the button's click handler reads when it builds the result and finishes.
 */
package com.sydafen.app.main.kclass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jayfang.dropdownmenu.DropDownMenu;
import com.jayfang.dropdownmenu.OnMenuSelectedListener;
import com.sydafen.app.R;
import com.sydafen.app.db.service.ClassDbService;
import com.sydafen.app.main.session.GradeManager;
import com.sydafen.app.main.model.Grade;
import com.sydafen.app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CreateOrEditClassActivity extends BaseActivity {

    private ClassDbService dbService;

    private Button createButton;
    private TextView nameText;
    private DropDownMenu typeMenu;
    private DropDownMenu graduateMenu;

    private List<String> items = new ArrayList<>();
    /**
     * Id passed in by the caller in edit mode; stays 0 when the screen is opened without extras,
     * and is echoed back unchanged in the result.
     */
    private int classId;
    /**
     * Parallel to typeIds: index i holds the name shown in menu row i, so a selected row maps
     * straight to a grade id.
     */
    private String[] typeNames = null;
    private int[] typeIds = null;
    private final String[] graduateDates = {"2017-7-1", "2018-7-1", "2019-7-1", "2020-7-1", "2021-7-1", "2022-7-1", "2023-7-1", "2024-7-1", "2025-7-1"};
    /**
     * Grade id from the selected menu row; 0 until the user picks one, which the click handler
     * treats as "no choice".
     */
    private int classType;
    /**
     * Stays null if the user never opens the date menu, and is then returned as a null extra.
     */
    private String graduateDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_create_or_edit_class);

        dbService = new ClassDbService(this);
        nameText = (TextView) findViewById(R.id.et_userName);
        createButton = (Button) findViewById(R.id.btn_createClassButton);

        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            // Missing key yields 0, the same value as create mode.
            classId = bundle.getInt("id");
            String name = bundle.getString("name");
            nameText.setText(name);
            createButton.setText("编辑");
        }

        typeMenu = (DropDownMenu) findViewById(R.id.typeDropDownMenu);
        typeMenu.setmMenuCount(1);
        typeMenu.setmShowCount(6);
        typeMenu.setShowCheck(true);
        typeMenu.setmMenuTitleTextSize(16);
        typeMenu.setmMenuTitleTextColor(Color.parseColor("#777777"));
        typeMenu.setmMenuListTextSize(16);
        typeMenu.setmMenuListTextColor(Color.BLACK);
        typeMenu.setmMenuBackColor(Color.WHITE);
        typeMenu.setmMenuPressedBackColor(Color.WHITE);
        typeMenu.setmMenuPressedTitleTextColor(Color.BLACK);
        typeMenu.setmCheckIcon(R.drawable.ico_make);
        typeMenu.setmUpArrow(R.drawable.arrow_up);
        typeMenu.setmDownArrow(R.drawable.arrow_down);
        typeMenu.setmMenuListBackColor(getResources().getColor(R.color.white));
        typeMenu.setmMenuListSelectorRes(R.color.white);
        typeMenu.setmArrowMarginTitle(20);
        typeMenu.setShowDivider(true);
        typeMenu.setMenuSelectedListener(new OnMenuSelectedListener() {
            @Override
            public void onSelected(View view, int row, int column) {

                // The menu reports a row index, so the id is looked up in the array built below in
                // the same order as the menu items.
                classType = typeIds[row];

                Log.i("MainActivity", "select " + column + " column and " + typeNames[row] + " row");
            }
        });
        List<String[]> typeMenuItems = new ArrayList<>();
        List<Grade> grades = GradeManager.getInstance().getGrades();
        // Both arrays are sized from the same list and filled in one pass so row i of the menu,
        // typeNames[i] and typeIds[i] all describe the same grade.
        typeNames = new String[grades.size()];
        typeIds = new int[grades.size()];
        int index = 0;
        for (Grade grade : grades) {
            typeNames[index] = grade.getName();
            typeIds[index] = grade.getId();
            index++;
        }
        // One String[] per menu column; setmMenuCount(1) above means only this single column is
        // used.
        typeMenuItems.add(typeNames);
        typeMenu.setmMenuItems(typeMenuItems);

        graduateMenu = (DropDownMenu) findViewById(R.id.graduateDropDownMenu);
        graduateMenu.setmMenuCount(1);
        graduateMenu.setmShowCount(6);
        graduateMenu.setShowCheck(true);
        graduateMenu.setmMenuTitleTextSize(16);
        graduateMenu.setmMenuTitleTextColor(Color.parseColor("#777777"));
        graduateMenu.setmMenuListTextSize(16);
        graduateMenu.setmMenuListTextColor(Color.BLACK);
        graduateMenu.setmMenuBackColor(Color.WHITE);
        graduateMenu.setmMenuPressedBackColor(Color.WHITE);
        graduateMenu.setmMenuPressedTitleTextColor(Color.BLACK);
        graduateMenu.setmCheckIcon(R.drawable.ico_make);
        graduateMenu.setmUpArrow(R.drawable.arrow_up);
        graduateMenu.setmDownArrow(R.drawable.arrow_down);
        graduateMenu.setmMenuListBackColor(getResources().getColor(R.color.white));
        graduateMenu.setmMenuListSelectorRes(R.color.white);
        graduateMenu.setmArrowMarginTitle(20);
        graduateMenu.setShowDivider(true);
        graduateMenu.setMenuSelectedListener(new OnMenuSelectedListener() {
            @Override
            public void onSelected(View view, int row, int column) {

                Log.i("MainActivity", "select " + column + " column and " + row + " row");

                // Row index maps directly into graduateDates because that same array is the menu's
                // only column, e.g. row 2 gives "2019-7-1".
                graduateDate = graduateDates[row];
            }
        });
        List<String[]> graduateMenuItems = new ArrayList<>();
        graduateMenuItems.add(graduateDates);
        graduateMenu.setmMenuItems(graduateMenuItems);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection the first grade in the menu is used as the default type.
                if(classType <= 0) classType = typeIds[0];

                Intent intent = new Intent();
                intent.putExtra(
                        "id", classId);
                intent.putExtra(
                        "className", nameText.getText().toString());
                intent.putExtra(
                        "desc", "");
                intent.putExtra(
                        "classType", classType);
                intent.putExtra(
                        "graduteDate", graduateDate);
                intent.putExtra(
                        "headUrl", "");

                // Result code 2 is what the launching screen must check for; the name, type and
                // date travel in the extras set above, with desc and headUrl always empty.
                setResult(2, intent);
                finish();
            }
        });
    }
}
