/*
 * Runs the TIM SDK's TIMManager, TIMGroupManager and a group conversation with no Android runtime.
 * A shared listener records the text of each delivered batch, and the callbacks record error
 * codes. One test logs in, joins room-1, sends its own message and injects another member's
 * message with receive; the other test skips login and counts the failures. tearDown removes the
 * listener and logs out because TIMManager is a singleton that outlives each test.
 */
package live.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The live room's chat rests on the IM group handing other members' messages, not the sender's own, to the listeners. */
public class ImGroupChatTest {
    private final List<String> received = new ArrayList<>();
    private final TIMMessageListener listener = msgs -> {
        // Only the first element of the first message is read, which is enough because each
        // message here carries one text element.
        received.add(((TIMTextElem) msgs.get(0).getElement(0)).getText());
        return false;
    };
    /**
     * Both the plain callback and the send callback add to this list, so each entry is one failed
     * call.
     */
    private final List<Integer> errors = new ArrayList<>();

    private final TIMCallBack cb = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
            errors.add(code);
        }

        @Override
        public void onSuccess() {
        }
    };

    private void send(String text) {
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, "room-1").sendMessage(msg,
                new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        errors.add(code);
                    }

                    @Override
                    public void onSuccess(TIMMessage value) {
                    }
                });
    }

    @After
    public void tearDown() {
        TIMManager.getInstance().removeMessageListener(listener);
        TIMManager.getInstance().logout(cb);
    }

    @Test
    public void anotherMembersMessageReachesTheListenerTheSendersOwnDoesNot() {
        TIMManager.getInstance().login("user-7", "sig", cb);
        TIMGroupManager.getInstance().applyJoinGroup("room-1", "", cb);
        TIMManager.getInstance().addMessageListener(listener);
        // This is the sender's own message, which the listener is expected not to see.
        send("{\"content\":\"mine\"}");
        TIMMessage other = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText("{\"content\":\"hello\"}");
        other.addElement(elem);
        // receive hands in a message as if another member had sent it to room-1.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, "room-1").receive(other);
        assertEquals(List.of("{\"content\":\"hello\"}"), received);
        assertEquals(0, errors.size());
    }

    @Test
    public void withoutLoginJoinAndSendFailWithNotLoggedIn() {
        TIMManager.getInstance().addMessageListener(listener);
        TIMGroupManager.getInstance().applyJoinGroup("room-1", "", cb);
        send("x");
        assertEquals(0, received.size());
        // The two entries are the join's and the send's; the first carries 6014, the code this
        // test takes as not logged in.
        assertEquals(2, errors.size());
        assertEquals(6014, (int) errors.get(0));
        assertNull(TIMManager.getInstance().getLoginUser());
    }
}
