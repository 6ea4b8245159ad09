/*
 * Shows the conversation list layout and opens the friend list screen through a handler that takes
 * a View.
 */
package com.ixlarix.campus4teacher;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

/**
 * 会话列表页
 */
public class ConversationListActivity extends FragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversationlist);

    }

    /**
     * Takes a View so the layout can bind it as a click handler; it starts FriendListActivity on
     * top of this screen.
     */
    public void goFriendList(View view){
        Intent intent=new Intent(this,FriendListActivity.class);
        startActivity(intent);
    }
}
