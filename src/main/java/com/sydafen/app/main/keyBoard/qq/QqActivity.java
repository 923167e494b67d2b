/*
 * Activity that puts a rich-text editor inside an emoticon keyboard bar. onCreate binds the views,
 * builds the RTManager around an RTApi, and registers the editor with the soft keyboard
 * suppressed. It then sets up the bar's panels and a chat adapter, and finally records the screen
 * size. Images reach insertImage from the image panel's send button or from the multi-select
 * picker's result, and are decoded within the screen bounds before RTManager inserts them. Clicks
 * on large-image emoticons go through sendImageMessage into the adapter instead.
 */
package com.sydafen.app.main.keyBoard.qq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fanxin.easeui.cache.ImageCache;
import com.sydafen.app.R;
import com.sydafen.app.main.keyBoard.base.data.EmoticonEntity;
import com.sydafen.app.main.keyBoard.base.interfaces.EmoticonClickListener;
import com.sydafen.app.main.keyBoard.base.widget.FuncLayout;
import com.sydafen.app.main.keyBoard.common.Constants;
import com.sydafen.app.main.keyBoard.common.data.MessageEntity;
import com.sydafen.app.main.keyBoard.emoji.EmojiInfo;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactory;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.media.RTAudio;
import com.onegravity.rteditor.api.media.RTImage;
import com.onegravity.rteditor.api.media.RTMediaType;
import com.onegravity.rteditor.api.media.RTVideo;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class QqActivity extends AppCompatActivity implements FuncLayout.OnFuncKeyBoardListener {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.ek_bar)
    QqEmoticonsKeyBoard ekBar;

    private ChatAdapter adapter;
    /**
     * screenWidth and screenHeight are set at the end of onCreate; insertImage uses them as the
     * bounds for inserted images.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Created in onCreate from the saved state; the editor is registered with it, and it also
     * serves as the formatting toolbar's listener.
     */
    private RTManager rtManager = null;
    // rtEditText
    private RTEditText editText;
    /**
     * Taken from rtManager and used by insertImage to build RTImage objects; insertImage does
     * nothing while it is null.
     */
    private RTMediaFactory<RTImage, RTAudio, RTVideo> mediaFactory;

    private HorImageAlignView horImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_qq);
        // Binding must come before toolbar is touched, since ButterKnife.bind assigns toolbar and
        // ekBar.
        ButterKnife.bind(this);
        toolbar.setTitle("营养食谱");

        RTApi rtApi = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
        rtManager = new RTManager(rtApi, savedInstanceState);

        editText = (RTEditText) findViewById(R.id.rtEditText);
        rtManager.registerEditor(editText, true);
        disableSoftInput(editText);
        editText.requestFocus();

        mediaFactory = rtManager.getMediaFactory();
        // editText has to be assigned before this call, because initKeyBoard passes it to
        // ekBar.setEditorText.
        initComponents();

        //获取屏幕宽高，用于插入图片计算排入图片大小
        Display mDisplay = getWindowManager().getDefaultDisplay();
        Point mPoint = new Point();
        // getSize exists from API 13; older devices fall back to the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            mDisplay.getSize(mPoint);
            screenWidth = mPoint.x;
            screenHeight = mPoint.y;
        } else {
            screenWidth = mDisplay.getWidth();
            screenHeight = mDisplay.getHeight();
        }
    }

    public void disableSoftInput(EditText editText) {
        // The window mode keeps the keyboard hidden on start; the per-view flag set below stops
        // focus from opening it later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final String methodName;
        // API 16 and up name the hidden method setShowSoftInputOnFocus and API 14 to 15 name it
        // setSoftInputShownOnFocus; below that there is none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        } else {
            methodName = null;
        }
        if (methodName == null) {
            // TYPE_NULL also stops the keyboard, as a fallback when no method can be called.
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            try {
                Method method;
                method = cls.getMethod(methodName, boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                // Other reflection failures are only printed, leaving the editor's default
                // behaviour.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    private void initComponents() {
        // loadTestData creates the adapter that addMessage relies on.
        initKeyBoard();
        loadTestData();
    }

    EmoticonClickListener itemListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object emoticon, int actionType, boolean isDelBtn) {
            // Delete-button clicks and null emoticons are ignored.
            if(!isDelBtn && null != emoticon ) {
                // For large-image emoticons only an EmoticonEntity carries a URI, which is sent as
                // an image message; other types stop here.
                if(actionType == Constants.EMOTICON_CLICK_BIGIMAGE) {
                    if( emoticon instanceof EmoticonEntity)
                        sendImageMessage(((EmoticonEntity) emoticon).getIconUri());
                    return;
                }

                // Plain emoticons yield their text from EmojiInfo.code or from the EmoticonEntity
                // content; other types leave content null.
                String content = null;
                if(emoticon instanceof EmojiInfo) {
                    content = ((EmojiInfo) emoticon).code;
                }else if( emoticon instanceof EmoticonEntity){
                    content = ((EmoticonEntity) emoticon).getContent();
                }
                if(TextUtils.isEmpty(content)) {
                }
            }
        }
    };

    /**
     * 初始化聊天键盘等工具条
     */
    private void initKeyBoard() {
        // The adapter comes from QqCommonUtils with itemListener, so emoticon clicks reach
        // itemListener.
        ekBar.setAdapter(QqCommonUtils.getCommonAdapter(this, itemListener));

        // This activity receives the bar's onFuncChanged and onKeyBoardClosed callbacks.
        ekBar.addOnFuncKeyBoardListener(this);

        ekBar.setEditorText(editText);

        keyBoardAlignView rtToolbarView = new keyBoardAlignView(this);
        // The formatting toolbar's listener is rtManager, the same manager the editor was
        // registered with.
        rtToolbarView.setToolbarListener(rtManager);
        // Panels are registered under the keys 1, 2 and 7, and horImageView is also kept in a
        // field.
        ekBar.addFuncView(1,rtToolbarView);
        // 扩展面板
        horImageView = new HorImageAlignView(this);
        ekBar.addFuncView(2, horImageView);
        ekBar.addFuncView(7, new SimpleQqGridView(this));

        // A fixed item in the bar's tool row; clicking it only shows an ADD toast.
        ekBar.getEmoticonsToolBarView().addFixedToolItemView(true, R.mipmap.qvip_emoji_tab_more_new_pressed, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(QqActivity.this,"ADD",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载测试数据
     */
    private void loadTestData() {
        adapter = new ChatAdapter(this);
        List<MessageEntity> list = new ArrayList<>();

        // Twenty entries, with contents Test:0 through Test:19.
        for(int i = 0; i<20; i++) {
            MessageEntity entity = new MessageEntity();
            entity.setContent("Test:" + i);
            list.add(entity);
        }

        adapter.setData(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the chosen paths in the result extra.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("result");
            // Each picked path is inserted in turn, in the order the picker returned them.
            for( String path : images){
                insertImage(path );
            }

        }
    }

    /**
     * 会自动插入成sage 要插入别的请直接使用mediaFactory
     * @param imagePath
     */
    public void insertImage(String imagePath ){
        // Nothing happens for a null path, or before mediaFactory is set in onCreate.
        if( imagePath != null && mediaFactory != null) {
            // Opening the file only tests it; a failure is logged and insertion continues.
            try {
                File file = new File(imagePath);
                new FileInputStream(file);
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(),e.getMessage(),e);
            }

            String path = imagePath;
            if(imagePath.startsWith("file")) {
               path = imagePath.substring("file".length() + 3);
            }

            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A picture whose metadata cannot be read counts as upright.
            if (exif != null) {
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            }

            // The extension maps to a MIME type, e.g. a.jpg gives jpg and then image/jpeg; an
            // unknown extension gives null.
            String name = com.onegravity.rteditor.utils.io.FilenameUtils.getExtension(path);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name);

            // The bounds are the editor width inside its padding and the screen height less 200
            // px, e.g. 1080 - 16 - 16 = 1048 wide by 1920 - 200 = 1720 high.
            int maxWidth = screenWidth - editText.getPaddingLeft() - editText.getPaddingRight();
            int maxHeight = screenHeight - 200;
            // The bitmap is decoded from the original imagePath, while the media source below gets
            // the scheme-less path.
            Bitmap bitmap = ImageCache.getInstance().decodeBitmap(imagePath,maxWidth,maxHeight,true);


            com.onegravity.rteditor.api.media.RTMediaSource mediaInfo = new com.onegravity.rteditor.api.media.RTMediaSource(RTMediaType.IMAGE,bitmap,path,mimeType);
            mediaInfo.setMaxWidth(maxWidth);
            mediaInfo.setMaxHeight(maxHeight);

            // The factory turns the source into an RTImage, which rtManager inserts into editText.
            RTImage image = mediaFactory.createImage(mediaInfo);
            rtManager.insertImage(editText,image);
        }
    }

    public void openImageSelector(){
        // Multi-select is on, so onActivityResult may receive several paths.
        ImgSelConfig config = new ImgSelConfig.Builder(imageLoader)
                .multiSelect(true)
                .statusBarColor(Color.parseColor("#3F51B5"))
                .build();
        // Request code 0 is the one onActivityResult checks for.
        ImgSelActivity.startActivity(this, config, 0);
    }

    /**
     * A field initializer runs at construction, so the loader exists before openImageSelector can
     * be called; the picker uses it to display images through Glide.
     */
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).asBitmap().dontAnimate().fitCenter().centerCrop().into(imageView);
        }
    };

    private void addMessage(String message) {
        if(!TextUtils.isEmpty(message)) {
            MessageEntity entity = new MessageEntity();
            entity.setContent(message);
            // The entity goes into the adapter created in loadTestData, and refresh follows.
            adapter.addItem(entity, true, false);
            refresh();
        }
    }

    private void sendImageMessage(String uri) {
        if(!TextUtils.isEmpty(uri)) {
            // Image messages are sent as text with an [img] prefix, e.g. a URI of 42 becomes
            // [img]42.
            addMessage("[img]" + uri);
        }
    }

    private void refresh() {
    }

    @Override
    public void onFuncChanged(int i) {
        refresh();
    }

    @Override
    public void onKeyBoardClosed() {
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground resets the keyboard bar.
        ekBar.reset();
    }
}
