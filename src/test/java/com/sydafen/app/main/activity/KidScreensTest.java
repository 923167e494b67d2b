/*
 * Exercises the kid screens for class 1: the KidsManagerActivity roster, the CreateKidActivity
 * form for create and edit, KidDetailActivity with its guardians, StudentListActivity for picking
 * a kid, InviteGuardianActivity, and both camera-authorisation screens. A child screen is always
 * built from the intent its parent started. Where the parent needs its answer, the test hands the
 * result back with receiveResult. Outcomes are checked in the lists and in server.store, and
 * Backend.signInAs switches the session to a parent account for the role-dependent cases.
 */
package com.sydafen.app.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorreno.demo.manager.VedioAuthActivity;
import com.sydafen.app.Backend;
import com.sydafen.app.R;
import com.sydafen.app.ScreenTest;
import com.sydafen.app.Screens;
import com.sydafen.app.db.service.KidDbService;
import com.sydafen.app.main.model.Student;
import com.sydafen.app.main.session.UserCache;
import com.videogo.ui.cameralist.HkVedioAuthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class KidScreensTest extends ScreenTest {

    private KidsManagerActivity kids;

    private ListView kidList() {
        return (ListView) kids.findViewById(R.id.class_kid_list_View);
    }

    private String kidName(int position) {
        return ((TextView) Screens.row(kidList(), position).findViewById(R.id.class_notice_title)).getText().toString();
    }

    private void openKids(int count) throws Exception {
        // Class 1 is passed as an int "classId" extra; waiting for the expected count means each
        // test acts on a fully loaded roster.
        kids = Robolectric.buildActivity(KidsManagerActivity.class, new Intent().putExtra("classId", 1)).setup().get();
        Backend.await(() -> kidList().getCount() == count);
    }

    /** Hands the form's answer back to the kid list, as the platform does when the form finishes. */
    private void returnForm(Intent started, CreateKidActivity form) throws Exception {
        // The form's result code and intent are read only once it is finishing, so the values
        // handed to the roster are the ones the form set when it finished.
        Backend.await(form::isFinishing);
        shadowOf(kids).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void aClassListsItsKidsAndAParentOnlyTheirOwn() throws Exception {
        // The seeded manager sees both kids of the class; after signing in as a parent account,
        // the same screen lists only that parent's own child.
        openKids(2);
        assertEquals("李小明", kidName(0));

        Backend.signInAs(server, "13800000003", "PATRIARCH");
        openKids(1);
        assertEquals("李小明", kidName(0));
    }

    @Test
    public void aKidIsCreatedWithAnAvatarTakenCroppedAndUploaded() throws Exception {
        openKids(2);
        // add(null) only starts the form; the started intent is then used to build a real
        // CreateKidActivity so the form sees the extras the roster put in.
        kids.add(null);
        Intent started = shadowOf(kids).getNextStartedActivity();
        CreateKidActivity form = Robolectric.buildActivity(CreateKidActivity.class, started).setup().get();
        ((EditText) form.findViewById(R.id.et_userName)).setText("赵小刚");
        ((EditText) form.findViewById(R.id.et_kid_cardid)).setText("0003");
        // Each date button opens a picker that pickDate confirms; the join-time label then reads
        // today's date in yyyy-MM-dd form.
        form.findViewById(R.id.birthday_Button).performClick();
        Screens.pickDate(form);
        form.findViewById(R.id.invite_joinTime_Button).performClick();
        Screens.pickDate(form);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                ((TextView) form.findViewById(R.id.kidJoinTimeTv)).getText().toString());

        // Avatar path: chooser option 0, a taken photo, then a CropActivity built from the form's
        // next started intent, whose result is passed back to the form by hand.
        form.findViewById(R.id.kid_create_image).performClick();
        Screens.chooseOption(form, 0);
        Screens.takePhoto(form);
        Intent cropIntent = shadowOf(form).getNextStartedActivity();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(form).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        form.findViewById(R.id.btn_createKidButton).performClick();
        returnForm(started, form);
        Backend.await(() -> kidList().getCount() == 3);
        JsonObject kid = server.store.findOne("students", Map.of("name", "赵小刚"));
        // The stored avatar is a host with a port, then a path of two digit groups joined by an
        // underscore and ending in .jpg.
        assertTrue(kid.get("avatar").getAsString().matches("demohead\\.oss\\.test:\\d+/\\d+_\\d+\\.jpg"));
        // The birthday is stored as a string of 9 or 10 digits, not in the yyyy-MM-dd form shown
        // on screen.
        assertTrue(kid.get("birthday").getAsString().matches("\\d{9,10}"));
    }

    @Test
    public void theKidFormAsksForEveryField() {
        // Built with no intent and only the name filled in, the form stops at its
        // fill-in-everything toast as soon as it is submitted.
        CreateKidActivity form = Robolectric.setupActivity(CreateKidActivity.class);
        ((EditText) form.findViewById(R.id.et_userName)).setText("赵小刚");
        form.findViewById(R.id.btn_createKidButton).performClick();
        assertEquals("请先补全以上数据!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKidIsEdited() throws Exception {
        openKids(2);
        // Row 0, menu item 0 starts the form in edit mode, prefilled with the kid's current name.
        Screens.swipeMenu(kidList(), 0, 0);
        Intent started = shadowOf(kids).getNextStartedActivity();
        CreateKidActivity form = Robolectric.buildActivity(CreateKidActivity.class, started).setup().get();
        assertEquals("李小明", ((EditText) form.findViewById(R.id.et_userName)).getText().toString());
        ((EditText) form.findViewById(R.id.et_userName)).setText("李明明");
        form.findViewById(R.id.btn_createKidButton).performClick();
        returnForm(started, form);
        Backend.await(() -> "李明明".equals(server.store.get("students", 1).get("name").getAsString()));
        // The roster order after an edit is not fixed, so the new name is accepted at either row.
        Backend.await(() -> "李明明".equals(kidName(0)) || "李明明".equals(kidName(1)));
    }

    @Test
    public void aKidIsDeletedAfterConfirming() throws Exception {
        openKids(2);
        // Row 1, menu item 1 is delete; after confirm, student 2 is gone from both the list and
        // the store.
        Screens.swipeMenu(kidList(), 1, 1);
        Screens.confirm();
        Backend.await(() -> kidList().getCount() == 1);
        assertNull(server.store.get("students", 2));
    }

    /**
     * Opens the first kid's detail from the roster and waits for its one seeded guardian row; the
     * guardian tests all start from here.
     */
    private KidDetailActivity openDetail() throws Exception {
        openKids(2);
        kidList().performItemClick(null, 0, 0);
        KidDetailActivity detail = Robolectric.buildActivity(KidDetailActivity.class, shadowOf(kids).getNextStartedActivity()).setup().get();
        Backend.await(() -> guardianList(detail).getCount() == 1);
        return detail;
    }

    /**
     * The detail screen and the camera screens use the same list id, hence the plain Activity
     * parameter.
     */
    private static ListView guardianList(android.app.Activity activity) {
        return (ListView) activity.findViewById(R.id.class_kid_Caudian_list_View);
    }

    @Test
    public void aKidsDetailsShowItsGuardians() throws Exception {
        KidDetailActivity detail = openDetail();
        assertEquals("李小明", ((TextView) detail.findViewById(R.id.kid_name_tv)).getText().toString());
        assertEquals("爸爸", ((TextView) Screens.row(guardianList(detail), 0).findViewById(R.id.class_plan_title)).getText().toString());
        assertEquals("13800000003", ((TextView) Screens.row(guardianList(detail), 0).findViewById(R.id.class_plan_content)).getText().toString());
    }

    @Test
    public void aRecycledGuardianRowKeepsNoOtherGuardiansNumber() throws Exception {
        KidDetailActivity detail = openDetail();
        // The ListView wraps its adapter, so the wrapped adapter is taken out to call getView
        // directly with a recycled row.
        android.widget.ListAdapter rows = ((android.widget.WrapperListAdapter) guardianList(detail).getAdapter()).getWrappedAdapter();
        android.view.View row = rows.getView(0, null, guardianList(detail));
        // With user 3 dropped from the cache, rebinding the same row must clear both the phone
        // text and the phone button's tag instead of keeping the previous guardian's number.
        UserCache.getInstance().removeUser(3);
        rows.getView(0, row, guardianList(detail));
        assertEquals("", ((TextView) row.findViewById(R.id.class_plan_content)).getText().toString());
        assertNull(row.findViewById(R.id.guardian_phone).getTag());
    }

    @Test
    public void aParentWhoseListFailsSeesOnlyTheirOwnCachedChild() throws Exception {
        // Both students are first saved to the local database, giving the parent's failure path
        // cached data to fall back on.
        for (int id : new int[]{1, 2}) {
            new KidDbService(org.robolectric.RuntimeEnvironment.getApplication()).save(server.gson.fromJson(server.store.get("students", id), Student.class));
        }
        Backend.signInAs(server, "13800000003", "PATRIARCH");
        // The student list request fails with 500; the parent still sees exactly one name, their
        // own child from the local cache.
        server.fail("GET", "/management/students", 500);
        StudentListActivity list = Robolectric.buildActivity(StudentListActivity.class, new Intent().putExtra("classId", 1)).setup().get();
        ListView names = (ListView) list.findViewById(R.id.listview);
        Backend.await(() -> "获取儿童数据失败，请检查网络连接是否正常!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, names.getCount());

        ShadowToast.reset();
        // With the server stopped, reloading through loadStudents(1) hits the same failure path,
        // and picking the one row returns kidId 1.
        server.stop();
        list.loadStudents(1);
        Backend.await(() -> "获取儿童数据失败，请检查网络连接是否正常!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, names.getCount());
        names.performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("kidId", 0));
    }

    @Test
    public void aKidIsPickedFromTheClassListBySearching() throws Exception {
        StudentListActivity list = Robolectric.buildActivity(StudentListActivity.class, new Intent().putExtra("classId", 1)).setup().get();
        ListView names = (ListView) list.findViewById(R.id.listview);
        Backend.await(() -> names.getCount() == 2);
        ((EditText) list.findViewById(R.id.input_search_query)).setText("小红");
        Backend.await(() -> names.getCount() == 1);
        names.performItemClick(null, 0, 0);
        assertEquals(2, shadowOf(list).getResultCode());
        assertEquals(2, shadowOf(list).getResultIntent().getIntExtra("kidId", 0));
        assertEquals("王小红", shadowOf(list).getResultIntent().getStringExtra("kidName"));
    }

    @Test
    public void aGuardianIsInvited() throws Exception {
        KidDetailActivity detail = openDetail();
        detail.findViewById(R.id.btn_invite_gurdian_button).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        InviteGuardianActivity invite = Robolectric.buildActivity(InviteGuardianActivity.class, started).setup().get();
        ((TextView) invite.findViewById(R.id.et_userName)).setText("刘妈妈");
        ((TextView) invite.findViewById(R.id.guardianMobile)).setText("139-0000-0007");
        // Drop-down choice 1 is expected to be saved as relationType MOMMY.
        Screens.choose(invite.findViewById(R.id.guardianDropDownMenu), 1);
        invite.findViewById(R.id.btn_inviteGuardian).performClick();
        assertEquals("请先输入正确的手机号！", ShadowToast.getTextOfLatestToast());
        ((TextView) invite.findViewById(R.id.guardianMobile)).setText("13900000007");
        invite.findViewById(R.id.btn_inviteGuardian).performClick();
        Backend.await(invite::isFinishing);
        // Handing the invite result back makes the detail screen list two guardians.
        shadowOf(detail).receiveResult(started, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        Backend.await(() -> guardianList(detail).getCount() == 2);
        assertEquals("MOMMY", server.store.findOne("guardians", Map.of("studentId", "1", "relationType", "MOMMY")).get("relationType").getAsString());
    }

    @Test
    public void aGuardianIsDeletedAfterConfirming() throws Exception {
        KidDetailActivity detail = openDetail();
        // On the guardian list, menu item 0 is delete, unlike the roster, where item 0 is edit.
        Screens.swipeMenu(guardianList(detail), 0, 0);
        Screens.confirm();
        Backend.await(() -> guardianList(detail).getCount() == 0);
        assertNull(server.store.get("guardians", 1));
    }

    @Test
    public void aGuardianIsPhoned() throws Exception {
        KidDetailActivity detail = openDetail();
        // The row's phone button starts ACTION_CALL with a tel: URI built from the guardian's
        // mobile.
        Screens.row(guardianList(detail), 0).findViewById(R.id.guardian_phone).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", call.getDataString());
    }

    @Test
    public void cameraAccessIsGrantedAndRevokedOnBothCameraScreens() throws Exception {
        // Runs the same grant and revoke flow on both screens; HkVedioAuthActivity is used here as
        // a VedioAuthActivity, and both read the kid's data from the "student" bundle.
        for (Class<? extends VedioAuthActivity> screen : java.util.List.of(VedioAuthActivity.class, HkVedioAuthActivity.class)) {
            Bundle student = new Bundle();
            student.putInt("kidId", 1);
            student.putInt("classId", 1);
            student.putString("vedioDeviceId", "D1");
            student.putString("roleId", "1");
            student.putString("channelId", "1");
            VedioAuthActivity auth = Robolectric.buildActivity(screen, new Intent().putExtra("student", student)).setup().get();
            ListView list = guardianList(auth);
            Backend.await(() -> list.getCount() == 1);
            // Selecting row 0 picks the guardian that addVedioAuth and delVedioAuth then act on.
            list.performItemClick(null, 0, 0);
            auth.addVedioAuth(null);
            Backend.await(() -> "视频授权成功!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("已授权", ((TextView) Screens.row(list, 0).findViewById(R.id.class_plan_create_time)).getText().toString());
            assertEquals("D1", server.store.findOne("videoAuths", Map.of("creatorId", "3")).get("deviceId").getAsString());
            assertEquals("1", server.store.findOne("videoAuths", Map.of("creatorId", "3")).get("roleId").getAsString());
            // A second grant, checked after a fixed 300 ms pause, must still leave a single record
            // for creator 3.
            auth.addVedioAuth(null);
            Thread.sleep(300);
            assertEquals(1, server.store.find("videoAuths", Map.of("creatorId", "3")).size());

            list.performItemClick(null, 0, 0);
            auth.delVedioAuth(null);
            Backend.await(() -> "删除视频授权成功!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, list.getCount());
            assertNull(server.store.findOne("videoAuths", Map.of("creatorId", "3")));
            // Cleared so that the next screen's wait cannot match a toast left over from this
            // pass.
            ShadowToast.reset();
        }
    }

    /**
     * Builds the base camera screen for kid 1 with the given device id and waits for its one
     * guardian row.
     */
    private VedioAuthActivity openCameraAccess(String deviceId) throws Exception {
        Bundle student = new Bundle();
        student.putInt("kidId", 1);
        student.putInt("classId", 1);
        student.putString("vedioDeviceId", deviceId);
        student.putString("roleId", "1");
        student.putString("channelId", "1");
        VedioAuthActivity auth = Robolectric.buildActivity(VedioAuthActivity.class, new Intent().putExtra("student", student)).setup().get();
        Backend.await(() -> guardianList(auth).getCount() == 1);
        return auth;
    }

    @Test
    public void cameraAccessFailuresAreNotShownAsDone() throws Exception {
        // With the device POST failing, the failure toast appears and the row's status label stays
        // empty rather than showing as granted.
        server.fail("POST", "/api/video_device", 500);
        VedioAuthActivity auth = openCameraAccess("D1");
        guardianList(auth).performItemClick(null, 0, 0);
        auth.addVedioAuth(null);
        Backend.await(() -> "视频授权失败，请检查网络连接是否正常!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) Screens.row(guardianList(auth), 0).findViewById(R.id.class_plan_create_time)).getText().toString());

        // an authorisation the camera cloud does not hold cannot be revoked: its record stays
        JsonObject record = new JsonObject();
        // A record for device D2 with authId 5 is placed in the store directly, so the screen
        // shows that guardian as granted.
        record.addProperty("deviceId", "D2");
        record.addProperty("creatorId", 3);
        record.addProperty("authId", 5);
        server.store.insert("videoAuths", record);
        VedioAuthActivity other = openCameraAccess("D2");
        Backend.await(() -> "已授权".equals(((TextView) Screens.row(guardianList(other), 0).findViewById(R.id.class_plan_create_time)).getText().toString()));
        guardianList(other).performItemClick(null, 0, 0);
        other.delVedioAuth(null);
        Backend.await(() -> "授权不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After a pause and an idle of the main looper, the row is still listed and the stored
        // authId is still 5.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, guardianList(other).getCount());
        assertEquals(5, server.store.findOne("videoAuths", Map.of("deviceId", "D2")).get("authId").getAsInt());
    }
}
