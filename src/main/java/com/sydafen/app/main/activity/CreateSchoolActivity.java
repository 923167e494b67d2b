/*
 * Collects a kindergarten's name, region, administrator name and administrator phone number, then
 * registers the school with the server. Region choices come from a province→city→area list that is
 * read from a bundled JSON file when the screen opens and shown in a three-column picker. The
 * commit button checks that all four fields are non-empty and then posts them as JSON. The network
 * reply comes back on an OkHttp thread, and the shared handler moves the toast and navigation back
 * onto the main thread.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.ui.BaseActivity;
import com.sydafen.app.utils.GetJsonDataUtil;
import com.sydafen.app.widget.JsonBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CreateSchoolActivity extends BaseActivity {

    /**
     * Created in onCreate on the main thread, so anything posted to it from the OkHttp callbacks
     * runs on the UI thread.
     */
    private Handler handler;

    private EditText nickEdit;
    /**
     * Clicking this view opens the region picker instead of taking typed input. It ends up holding
     * text like "province-city-area", and the commit check reads it like the other fields.
     */
    private TextView restrictView;
    private EditText userNameEdit;
    private EditText telEdit;
    private Button commitButton;

    /**
     * The three lists are parallel: index i of provinces matches cities.get(i) and areas.get(i),
     * and areas.get(i).get(j) holds the areas of city j. The picker listener depends on this
     * shared indexing.
     */
    private ArrayList<JsonBean> provinces = new ArrayList<JsonBean>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<ArrayList<ArrayList<String>>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_create_school);

        handler = new Handler();

        this.nickEdit = (EditText) this.findViewById(R.id.et_schoolNick);
        this.restrictView = (TextView) this.findViewById(R.id.et_retrict);
        restrictView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the soft input before the picker opens over the form.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                showAddressPicker();
            }
        });

        this.userNameEdit = (EditText) this.findViewById(R.id.et_userName);
        this.telEdit = (EditText) this.findViewById(R.id.et_usertel);

        this.commitButton = (Button) this.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String nick = nickEdit.getText().toString();
                String restrictTxt = restrictView.getText().toString();
                String userNameTxt = userNameEdit.getText().toString();
                String telTxt = telEdit.getText().toString();

                // Fields are checked in a fixed order and only the first empty one gets a toast. A
                // value of only spaces has a non-zero length, so it passes.
                if (nick.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "请输入幼儿园全名！", Toast.LENGTH_SHORT).show();
                } else if (restrictTxt.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "请输入幼儿园所地区！", Toast.LENGTH_SHORT).show();
                } else if (userNameTxt.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "请输入管理员姓名！", Toast.LENGTH_SHORT).show();
                } else if (telTxt.length() <= 0) {
                    Toast.makeText(getApplicationContext(), "请输入管理员手机号！", Toast.LENGTH_SHORT).show();
                } else {
                    createSchool(nick, restrictTxt, userNameTxt, telTxt);
                }
            }
        });
        // Runs synchronously at the end of onCreate, so the lists are filled before the region
        // view can be tapped.
        initAddressData();
    }

    /**
     * Builds a fresh client for each call and sends a JSON POST to the base URL plus "/schools".
     * The call returns at once, and the outcome arrives later through the callback.
     */
    private void createSchool(String nick, String restrict, String userName, String tel) {
        OkHttpClient client = new OkHttpClient();

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject json = new JSONObject();
        json.put("name", nick);
        // The region text chosen in the picker is sent under the "description" key.
        json.put("description", restrict);
        json.put("username", userName);
        json.put("mobile", tel);

        RequestBody body = RequestBody.create(mediaType, json.toString());
        Request request = new Request.Builder()
                .url(ApiClient.getBaseUrl() + "/schools")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true only for 2xx status codes. Any other code takes the failure
                // toast, and the user stays on the form to retry.
                if (response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "园所创建成功！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // On success this activity opens the register screen and then
                            // finishes, so Back does not return to the filled-in form.
                            Intent intent = new Intent(CreateSchoolActivity.this, RegisterActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "园所创建失败，请稍候再试!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

                // Reached on connection or I/O failure, when no HTTP response was received.
                Log.e("register exception", e.getMessage());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "园所创建失败，请检查网络设置是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    private void showAddressPicker() {

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(CreateSchoolActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String regionText = provinces.get(options1).getPickerViewText()
                        + "-" + cities.get(options1).get(options2)
                        + "-" + areas.get(options1).get(options2).get(options3);

                restrictView.setText(regionText);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        // The picker takes the same three lists, so its columns line up with the indexes the
        // listener gets back.
        pvOptions.setPicker(provinces, cities, areas);
        pvOptions.show();//地址三级联动
    }

    /**
     * Reads "province.json" from the app's data, parses it into province beans, then flattens each
     * province into a list of city names and a matching list of area-name lists.
     */
    private void initAddressData() {

        GetJsonDataUtil jsonUtil = new GetJsonDataUtil();
        String address = jsonUtil.getJson(this, "province.json");

        ArrayList<JsonBean> provinceData = parseProvinces(address);
        // provinces is replaced but cities and areas are appended to, so the indexes stay aligned
        // only if this runs once per activity instance.
        this.provinces = provinceData;

        if (provinceData.size() > 0) {

            for (int i = 0; i < provinceData.size(); i++) {
                ArrayList<String> cityNames = new ArrayList<>();
                ArrayList<ArrayList<String>> cityAreas = new ArrayList<>();

                for (int j = 0; j < provinceData.get(i).getCityList().size(); j++) {
                    String cityName = provinceData.get(i).getCityList().get(j).getName();
                    cityNames.add(cityName);

                    ArrayList<String> areaNames = new ArrayList<>();

                    // A city with a null or empty area list gets one "" entry, so the third picker
                    // column always has an item to select and index 0 is valid.
                    if (provinceData.get(i).getCityList().get(j).getArea() == null
                            || provinceData.get(i).getCityList().get(j).getArea().size() == 0) {
                        areaNames.add("");
                    } else {
                        for (int k = 0; k < provinceData.get(i).getCityList().get(j).getArea().size(); k++) {
                            String areaName = provinceData.get(i).getCityList().get(j).getArea().get(k);
                            areaNames.add(areaName);
                        }
                    }
                    cityAreas.add(areaNames);
                }
                cities.add(cityNames);
                areas.add(cityAreas);
            }
        }
    }

    /**
     * The input must be a top-level JSON array, or Gson's getAsJsonArray throws. Each element is
     * mapped to one JsonBean, in file order.
     */
    public ArrayList<JsonBean> parseProvinces(String addressData) {

        ArrayList<JsonBean> parsedData = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        JsonArray jsonArray = new JsonParser().parse(addressData).getAsJsonArray();

        Iterator<JsonElement> it = jsonArray.iterator();
        while (it.hasNext()) {
            JsonElement jsonElement = it.next();
            parsedData.add(gson.fromJson(jsonElement, JsonBean.class));
        }

        return parsedData;
    }
}
