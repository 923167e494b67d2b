/*
 * Exercises the class list screen, the create/edit class form, and the path from a class row into
 * the sub-class, data-collection and morning-check screens, against the replacement server with
 * the manager signed in. open() waits until the list has loaded the two classes a fresh server
 * lists, 小一班 and 小二班. submitForm plays the form by building it from the intent the list started
 * and passing its result back to the list. Changes are checked both in the list rows, which are
 * plain strings, and in server.store.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;
import com.sydafen.app.main.caiji.CaiJiActivity;
import com.sydafen.app.main.caiji.chenJian.ChenJianMainActivity;
import com.sydafen.app.main.kclass.CreateOrEditClassActivity;
import com.sydafen.app.main.model.Grade;
import com.sydafen.app.main.session.GradeManager;
import com.sydafen.app.main.subclass.SubClassMainActivity;
import com.sydafen.app.widget.ScaleImageView;

import org.junit.Test;
import org.robolectric.Robolectric;


public class ClassManagerActivityTest extends ScreenTest {

    private ClassManagerActivity open() throws Exception {
        ClassManagerActivity activity = Robolectric.setupActivity(ClassManagerActivity.class);
        // The list fills from a server answer on another thread, so the screen is not used until
        // both rows are there.
        Backend.await(() -> list(activity).getCount() == 2);
        return activity;
    }

    private static ListView list(AppCompatActivity activity) {
        return (ListView) activity.findViewById(R.id.class_list_view);
    }

    private static String row(ListView list, int position) {
        return (String) list.getItemAtPosition(position);
    }

    /** Fills in the class form the list screen opened and hands its answer back to the list screen. */
    private void submitForm(ClassManagerActivity activity, String name) {
        // The list screen must have started the form; its result code and intent are handed back
        // so the list applies the change as it would on a device.
        Intent started = shadowOf(activity).getNextStartedActivity();
        CreateOrEditClassActivity form = Robolectric.buildActivity(CreateOrEditClassActivity.class, started).setup().get();
        ((TextView) form.findViewById(R.id.et_userName)).setText(name);
        form.findViewById(R.id.btn_createClassButton).performClick();
        shadowOf(activity).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void listsAddsEditsAndDeletesClasses() throws Exception {
        // Puts grade 1 into the local grade cache before the list and form are opened.
        GradeManager.getInstance().upsertGrade(server.gson.fromJson("{id:1,name:'小班'}", Grade.class));
        ClassManagerActivity activity = open();
        assertEquals("小一班", row(list(activity), 0));

        // Calls the add handler directly with no View, which starts the create form.
        activity.add(null);
        submitForm(activity, "大一班");
        // The new class is expected at the end of the list, index 2.
        Backend.await(() -> list(activity).getCount() == 3);
        assertEquals("大一班", row(list(activity), 2));

        // Menu button 0 on row 2 opens the edit form for that class, which submitForm then
        // renames.
        Screens.swipeMenu(list(activity), 2, 0);
        submitForm(activity, "大二班");
        Backend.await(() -> "大二班".equals(row(list(activity), 2)));

        // Menu button 1 on row 0 deletes after confirmation. Afterwards class 1 must be gone from
        // the store, and the remaining rows must read 小二班 then 大二班.
        Screens.swipeMenu(list(activity), 0, 1);
        Screens.confirm();
        Backend.await(() -> list(activity).getCount() == 2);
        assertNull(server.store.get("klasses", 1));
        assertEquals("大二班", row(list(activity), 1));
    }

    @Test
    public void theClassFormReturnsWhatWasChosen() {
        GradeManager.getInstance().upsertGrade(server.gson.fromJson("{id:1,name:'小班'}", Grade.class));
        GradeManager.getInstance().upsertGrade(server.gson.fromJson("{id:2,name:'中班'}", Grade.class));
        // The id and name extras put the form into edit mode, so its button reads 编辑 and the
        // result carries id 7 and the same name.
        Intent edit = new Intent().putExtra("id", 7).putExtra("name", "中一班");
        CreateOrEditClassActivity form = Robolectric.buildActivity(CreateOrEditClassActivity.class, edit).setup().get();
        Button button = (Button) form.findViewById(R.id.btn_createClassButton);
        assertEquals("编辑", button.getText().toString());

        // Row 1 of the type menu and row 3 of the graduation menu are expected to come back as
        // classType 2 and graduteDate "2020-7-1", with result code 2.
        Screens.choose(form.findViewById(R.id.typeDropDownMenu), 1);
        Screens.choose(form.findViewById(R.id.graduateDropDownMenu), 3);
        button.performClick();
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(2, shadowOf(form).getResultCode());
        assertEquals(7, result.getIntExtra("id", 0));
        assertEquals("中一班", result.getStringExtra("className"));
        assertEquals(2, result.getIntExtra("classType", 0));
        assertEquals("2020-7-1", result.getStringExtra("graduteDate"));
    }

    @Test
    public void theClassRowOpensTheSubClassAndDataCollectionScreens() throws Exception {
        ClassManagerActivity activity = open();
        // Row 1 is 小二班; its name is expected as the sub-class screen's extra and action bar title.
        list(activity).performItemClick(null, 1, 1);
        Intent toSubClass = shadowOf(activity).getNextStartedActivity();
        assertEquals("小二班", toSubClass.getStringExtra("subClassTitle"));

        SubClassMainActivity subClass = Robolectric.buildActivity(SubClassMainActivity.class, toSubClass).setup().get();
        assertEquals("小二班", subClass.getSupportActionBar().getTitle());
        // Each tap is expected to start the next screen, which is built from that intent:
        // sub-class to data collection, then data collection to morning check, whose title is 晨 检.
        subClass.findViewById(R.id.sclass_caiji).performClick();
        Intent toCaiJi = shadowOf(subClass).getNextStartedActivity();
        assertEquals(CaiJiActivity.class.getName(), toCaiJi.getComponent().getClassName());

        CaiJiActivity caiJi = Robolectric.buildActivity(CaiJiActivity.class, toCaiJi).setup().get();
        ((ScaleImageView) caiJi.findViewById(R.id.iv_chenjian)).performClick();
        Intent toChenJian = shadowOf(caiJi).getNextStartedActivity();
        ChenJianMainActivity chenJian = Robolectric.buildActivity(ChenJianMainActivity.class, toChenJian).setup().get();
        assertEquals("晨 检", chenJian.getSupportActionBar().getTitle());
    }
}
