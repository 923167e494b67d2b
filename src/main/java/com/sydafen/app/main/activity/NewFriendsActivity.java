/*
 * Lists the stored friend invitations, read once from InviteMessageDao in onCreate and handed to
 * NewFriendsAdapter, and links the search field and add button to two add-friend screens. After
 * loading it sets the unread invite count to zero.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydafen.app.R;
import com.sydafen.app.db.InviteMessageDao;
import com.sydafen.app.domain.InviteMessage;
import com.sydafen.app.main.tree.NewFriendsAdapter;
import com.sydafen.app.ui.BaseActivity;

import java.util.List;

public class NewFriendsActivity extends BaseActivity {


    private ListView listView;

    /**
     * Filled only in onCreate, so invitations that arrive while the screen is open are not shown
     * until it is opened again.
     */
    List<InviteMessage> inviteMessages;

    NewFriendsAdapter adapter;

    InviteMessageDao inviteDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_new_friends);

        listView = (ListView) findViewById(R.id.listview);

        TextView et_search = (TextView)findViewById(R.id.et_search);
        TextView tv_add = (TextView) findViewById(R.id.tv_add);

        // The search field works as a button that opens AddFriendsNextActivity rather than taking
        // input on this screen.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewFriendsActivity.this, AddFriendsNextActivity.class));
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewFriendsActivity.this, AddFriendsPreActivity.class));
            }
        });


        inviteDao = new InviteMessageDao(this);
        inviteMessages  = inviteDao.getInviteMessages();

        adapter = new NewFriendsAdapter(this, inviteMessages);
        listView.setAdapter(adapter);

        // Runs after the list has been read into inviteMessages and handed to the adapter: the
        // invites are seen now, so none stays unread.
        inviteDao.saveUnreadMessageCount(0);
    }

    @Override
    public void back(View view) {
        finish();
    }
}
