/*
 * Holds the user_base_id and auth_token strings as a pair; both stay null until set, and neither
 * is checked or validated here.
 */
package com.lorlaren.decoration.bean;

public class LoginResult {
    private String user_base_id;
    private String auth_token;

    public String getUser_base_id() {
        return user_base_id;
    }

    public void setUser_base_id(String user_base_id) {
        this.user_base_id = user_base_id;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }
}
