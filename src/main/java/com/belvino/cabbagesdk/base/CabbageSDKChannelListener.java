/*
 * Optional channel hooks, each a default no-op (showBindOrSwitch and setContinueToken included),
 * so an implementer overrides only what its channel supports.
 */
package com.belvino.cabbagesdk.base;

import android.os.Bundle;

public interface CabbageSDKChannelListener {

    default void getConsumeGoods(Bundle extras) {}

    default void updateGame() {}

    default void setContinueToken() {

    }

    default void orderComplete(Bundle data) {}

    default void showQuestionnaire(String roleId, String questionnaireId) {}

    default void huchiCustomerServer(String project_id, String appkey, String role_photo, String total_money, String OpenUID, String RoleId, String RoleName, String Level, String ServerID,String ServerName) {}

    default void showBindOrSwitch() {
        //这里放进入账号绑定回调
    }


}
