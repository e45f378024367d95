package com.torsalix.school.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.socket.ChatTest;
import com.torsalix.school.socket.orm.ChatMessage;
import com.torsalix.school.socket.orm.DBDaoCenter;
import com.torsalix.school.socket.orm.SessionRecord;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatActivityTest extends ChatTest {

    /** Opens the chat as the contact list does. */
    ChatActivity openChat(String title, String friendId) {
        Intent intent = new Intent().putExtra("title", title).putExtra("headpic", "").putExtra("friendId", friendId);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void aTextWithAFaceReachesTheFriendWhenSheLogsInAndIsReadWhenSheOpensTheChat() {
        logInToChat(TEACHER, TEACHER_PASSWORD, A);
        ChatActivity chat = openChat("李老师", B);
        ((EditText) chat.findViewById(R.id.ac_editView)).setText("你好");
        chat.findViewById(R.id.ac_faceImgView).performClick();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.ac_viewPager);
        waitFor(() -> pager.getChildCount() > 0);
        ((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
        chat.findViewById(R.id.ac_sendBtn).performClick();

        ChatMessage sent = (ChatMessage) ((ListView) chat.findViewById(R.id.ac_listView)).getAdapter().getItem(0);
        waitFor(sent::isSuccess);
        assertEquals("你好/:f000", sent.getMessage());
        DBDaoCenter store = get(DBDaoCenter.class);
        assertTrue(store.getPersonMessages(A, B, 0, 50, 1).get(0).isSuccess());
        List<String> pending = chatServer.pending(B);
        assertEquals("你好/:f000", JSON.parseObject(pending.get(pending.size() - 1)).getString("msg"));

        logInToChat("teacher2", "654321", B);
        waitFor(() -> !store.getSessionMessage(B).isEmpty());
        SessionRecord session = store.getSessionMessage(B).get(0);
        assertEquals(A, session.getId());
        assertEquals("你好/:f000", session.getMessage());
        assertEquals(1, session.getCnt());

        ChatActivity friendChat = openChat("王老师", A);
        ListView list = (ListView) friendChat.findViewById(R.id.ac_listView);
        TextView text = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ci_messageView);
        assertEquals("你好\uFFFC", text.getText().toString());
        assertEquals(0, store.getSessionMessage(B).get(0).getCnt());
    }
}
