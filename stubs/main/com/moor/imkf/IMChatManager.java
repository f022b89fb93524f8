// Stand-in for the 7moor SDK's IMChatManager: user params are dropped and the unread count is 0.
package com.moor.imkf;

import org.json.JSONObject;

public class IMChatManager {
    private static final IMChatManager INSTANCE = new IMChatManager();

    public interface HttpUnReadListen {
        void getUnRead(int acount);
    }

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    public void setUserOtherParams(String customField, JSONObject otherParams, boolean isChange, JSONObject userLabel) {
    }

    public void getMsgUnReadCountFromService(String accessId, String userName, String userId, HttpUnReadListen listen) {
        if (listen != null) {
            listen.getUnRead(0);
        }
    }
}
