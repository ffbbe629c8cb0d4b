package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * User data de/serialised from the backend; stored in the database after login.
 */
public class UserData {
    /**
     * Only loginName has a setter; userId and customerOwner have none, so they are filled by
     * deserialisation.
     */
    private String loginName;
    private String userId;
    private String customerOwner;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserId() {
        return userId;
    }

    public String getCustomerOwner() {
        return customerOwner;
    }
}
