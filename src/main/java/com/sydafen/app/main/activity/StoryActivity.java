/*
 * Fetches the story list once in onCreate and parses the same JSON body twice: as Music objects
 * handed to MusicManager.init for playback, and as Story objects for the list. Tapping a row opens
 * MusicDetailActivity with the row position as musicInd. That position lines up with the Music
 * list because both lists come from the same array in the same order.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.music.Music;
import com.sydafen.app.music.MusicManager;
import com.sydafen.app.widget.story.Story;
import com.sydafen.app.widget.story.StoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事列表：从服务端取曲目，点一行打开播放界面
 */
public class StoryActivity extends KDevBaseActivity {

    /**
     * Shared with StoryAdapter, so it is refilled in place and the adapter is notified rather than
     * replaced.
     */
    private final ArrayList<Story> stories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        ListView list = (ListView) findViewById(R.id.story_list);
        final StoryAdapter adapter = new StoryAdapter(this, R.layout.item_story, stories);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, MusicDetailActivity.class).putExtra("musicInd", position)));
        ApiClient.getInstance().getStories(new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                List<Music> musics = new Gson().fromJson(body, new TypeToken<List<Music>>() { }.getType());
                // Runs before the rows appear, so a row cannot be tapped before MusicManager has
                // the tracks.
                MusicManager.init(StoryActivity.this, musics);
                stories.clear();
                stories.addAll(new Gson().<List<Story>>fromJson(body, new TypeToken<List<Story>>() { }.getType()));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
