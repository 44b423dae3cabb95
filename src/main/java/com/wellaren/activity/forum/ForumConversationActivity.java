package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A forum screen that the account screen opens; it has no content of its own here. */
public class ForumConversationActivity extends AppCompatActivity {
}
