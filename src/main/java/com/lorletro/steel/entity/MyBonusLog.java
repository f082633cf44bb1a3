package com.lorletro.steel.entity;

/**
 * msg.myBonusLog of /fenxiao, the same rows as MySecondPromotion; msg.user is read into User.
 */
public class MyBonusLog extends MySecondPromotion {

    /**
     * Keep the spelling commision. It differs from Userdata's commission.
     */
    public static class User {
        private String commision;

        public String getCommision() {
            return commision;
        }
    }
}
