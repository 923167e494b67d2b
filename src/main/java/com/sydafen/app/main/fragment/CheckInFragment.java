/*
 * Check-in form for one child. The host activity, cast to StudentListActivity.ItemCallback, picks
 * the child and takes or picks a photo into a fixed file, and it reports back through setStudent
 * and setPhoto. checkIn refreshes the upload token with SstTokenManager and uploads the photo with
 * OssUploader. This fragment, as the upload callback, then sends ApiClient.checkIn and clears the
 * form on success.
 */
package com.sydafen.app.main.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydafen.app.R;
import com.sydafen.app.main.activity.StudentListActivity;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.OssUploader;
import com.sydafen.app.utils.SstTokenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 宝贝签到：选一个宝贝，拍照（或从相册选），签到。照片上传后与签到时间一起记下。
 */
public class CheckInFragment extends Fragment implements OssUploader.UploadCallback {

    /** 宿主界面（选宝贝、拍照、裁剪由它完成） */
    public interface CheckInCallback {
    }

    /**
     * Set by the host through setClassId; 0 until then.
     */
    private int classId;
    private int studentId;
    /**
     * A single file, checkin.jpg, in the app's external files directory; the same path is handed
     * to the host for every capture or pick.
     */
    private String photoPath;
    /**
     * photoPath goes into the upload list only when this is true.
     */
    private boolean hasPhoto;
    /**
     * Empty until an upload reports its url, and reset to empty after a successful check-in.
     */
    private String photoUrl = "";
    private TextView studentView;
    private ImageView photoView;

    public static CheckInFragment newInstance(String param1, String param2) {
        return new CheckInFragment();
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_in, container, false);
        studentView = (TextView) view.findViewById(R.id.check_in_student);
        photoView = (ImageView) view.findViewById(R.id.check_in_photo);
        photoPath = new File(getActivity().getExternalFilesDir(null), "checkin.jpg").getAbsolutePath();
        final StudentListActivity.ItemCallback host = (StudentListActivity.ItemCallback) getActivity();
        view.findViewById(R.id.check_in_pick).setOnClickListener(v -> host.onSelectStudent(0));
        view.findViewById(R.id.check_in_camera).setOnClickListener(v -> host.onTakePhoto(photoPath));
        view.findViewById(R.id.check_in_album).setOnClickListener(v -> host.onPickPhoto(photoPath));
        view.findViewById(R.id.check_in_submit).setOnClickListener(v -> checkIn());
        return view;
    }

    /**
     * Called by the host; onCreateView must already have run, since this writes to studentView.
     */
    public void setStudent(int studentId, String name) {
        this.studentId = studentId;
        studentView.setText(name);
    }

    public void setPhoto(Bitmap photo) {
        // A null bitmap clears both the preview and the flag.
        hasPhoto = photo != null;
        photoView.setImageBitmap(photo);
    }

    private void checkIn() {
        if (studentId <= 0) {
            toast("请先选择宝贝!");
            return;
        }
        // 取得上传凭证后先传照片，onAllUploaded 后再签到；没有照片时直接签到
        final List<String> photos = new ArrayList<>(hasPhoto ? Arrays.asList(photoPath) : new ArrayList<String>());
        new SstTokenManager(getActivity().getApplicationContext(),
                () -> new OssUploader(getActivity().getApplicationContext(), this).uploadFiles(photos, false)).refreshIfExpired();
    }

    @Override
    public void onUploaded(String url) {
        // Overwritten on each call; with at most one file, the last url is the photo's.
        photoUrl = url;
    }

    @Override
    public void onAllUploaded() {
        // Moved to the UI thread, because the success branch touches views and shows a toast.
        getActivity().runOnUiThread(() -> ApiClient.getInstance().checkIn(getActivity(), classId, studentId, photoUrl,
                System.currentTimeMillis() / 1000, new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String body) {
                        toast("签到成功!");
                        // Clearing every field lets the next child be checked in from a blank
                        // form.
                        studentId = 0;
                        hasPhoto = false;
                        photoUrl = "";
                        studentView.setText("");
                        photoView.setImageDrawable(null);
                    }

                    @Override
                    public void onFailure(String error) {
                        toast("签到失败，请检查网络连接是否正常!");
                    }
                }));
    }

    private void toast(String text) {
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
