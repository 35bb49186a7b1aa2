/*
 * Carries the name and optional CA properties split from the server reply; caProperties is null
 * when the reply holds no "||" separator.
 */
package com.ibm.authen.beans;

import java.io.Serializable;

public class LoginUser implements Serializable{
    private static final long serialVersionUID = -394695738863737939L;
    private String userName;
    private String caProperties;
    public String getCaProperties() {
        return caProperties;
    }
    public void setCaProperties(String caProperties) {
        this.caProperties = caProperties;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    
}
