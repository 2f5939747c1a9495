package com.caltemex.liaowang.bean;

/**
 * Older profile response; only its interest item type is still used (by InterestAdapter).
 */
public class ProfileBean extends NetBean {

    /**
     * Only the nested Interest type is defined here.
     */
    public static class Profile {

        /**
         * One interest; isUserInterest is 1 when the user has chosen it.
         */
        public static class Interest {
            private String interestName;
            private int interestId;
            /**
             * An int flag, not a boolean: 1 means chosen. The setter allows toggling it in place.
             */
            private int isUserInterest;

            public String getInterestName() {
                return interestName;
            }

            public int getInterestId() {
                return interestId;
            }

            public int getIsUserInterest() {
                return isUserInterest;
            }

            public void setIsUserInterest(int isUserInterest) {
                this.isUserInterest = isUserInterest;
            }
        }
    }
}
