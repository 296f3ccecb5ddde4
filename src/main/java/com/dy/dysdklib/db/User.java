/*
 * Plain holder for one saved account row, filled by DBhelper's query and read by InsertDate; any
 * field may be null. Because id is the table's primary key, inserting a second User with the same
 * id replaces the first.
 */
package com.dy.dysdklib.db;

/**
 * 描述：本地保存的账号（id 即 open_id）
 */
public class User {

    private String id;
    private String username;
    private String password;
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
