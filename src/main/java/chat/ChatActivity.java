package chat;

import com.dorravik.wemap.activity.BaseActivity;

/**
 * 语音对讲
 */
public class ChatActivity extends BaseActivity {
}
