/*
 * Shows a conversation screen whose heading is taken from the "title" query parameter of the URI
 * that launched it.
 */
package com.ixlarix.campus4teacher;

import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.widget.TextView;

/**
 * 会话页
 * 在这里需要动态显示各自的名字
 */
public class ConversationActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        // The launching intent must carry a data URI; if the URI has no "title" parameter, the
        // heading is set to null.
        Uri uri = getIntent().getData();
        String title = uri.getQueryParameter("title");
        TextView tv_title= findViewById(R.id.tv_title);
        tv_title.setText(title);
    }
}
