/*
 * Carries the role and server data that a game reports, and checkGameData decides whether those
 * fields may be sent. The check runs in a fixed order, logs one message and returns false at the
 * first failed rule. It also normalizes some fields in place, so it changes the object as well as
 * testing it.
 */
package com.sy277.sdk.model;

import android.text.TextUtils;

import com.sy277.sdk.log.Debugger;

/**
 * 角色服务器上报数据
 * */
public class GameDataParams {
    /**
     * 登录返回的用户名，必填
     * */
    private String username = "";
    /**
     * 登录返回的token，必填
     * */
    private String token = "";
    /**
     * 游戏所属区服id。应大于0，不传默认为1.
     */
    private int serverid = 1;
    /**
     * 游戏所属区服名称。serverid为1时必填。
     */
    private String servername = "";
    /**
     * 默认为 "0"，用户角色id。
     */
    private String role_id = "0";
    /**
     * 角色名称。
     */
    private String role_name = "";
    /**
     * 默认为 0，游戏内角色等级，不能为负数。
     */
    private int game_level = 0;
    /**
     * 标识不同的事件，只能为1、2、3。必填
     */
    private int op = 0;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public int getGame_level() {
        return game_level;
    }

    public void setGame_level(int game_level) {
        this.game_level = game_level;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    /**
     * Rules are tested top to bottom and the first failure returns, so the normalizing steps
     * further down run only when every earlier rule has passed. Example: serverid 1 with an empty
     * servername fails at once; serverid 2 with role_id "0" and role_name "hero" passes both of
     * those rules.
     */
    public boolean checkGameData(){
        if (serverid <= 0){
            Debugger.e("reFreshGameData : serverid不能为0！");
            return false;
        }
        if (serverid == 1 && TextUtils.isEmpty(servername)){
            Debugger.e("reFreshGameData : serverid为1时，servername必填！");
            return false;
        }
        // A null role_id is rewritten to "0", and in either case role_name then becomes required.
        if (role_id == null || "0".equals(role_id)){
            role_id = "0";
            if (TextUtils.isEmpty(role_name)){
                Debugger.e("reFreshGameData : role_id为0时，role_name必填！");
                return false;
            }
        }
        if (TextUtils.isEmpty(username)){
            Debugger.e("reFreshGameData : username必填！");
            return false;
        }
        if (TextUtils.isEmpty(token)){
            Debugger.e("reFreshGameData : token必填！");
            return false;
        }
        // Turns a null servername or role_name into "", so later string use never sees null.
        if (TextUtils.isEmpty(servername)){
            servername = "";
        }
        if (TextUtils.isEmpty(role_name)){
            role_name = "";
        }
        // These last two rules run after the normalizing above, so an object that fails here has
        // still had its names rewritten.
        if (game_level < 0){
            Debugger.e("reFreshGameData : game_level不能为负数！");
            return false;
        }
        if (op <1||op>3){
            Debugger.e("reFreshGameData : op只能为1,2,3！");
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "GameDataParams{" +
                "username='" + username + '\'' +
                ", token='" + token + '\'' +
                ", serverid=" + serverid +
                ", servername='" + servername + '\'' +
                ", role_id=" + role_id +
                ", role_name='" + role_name + '\'' +
                ", game_level=" + game_level +
                ", op=" + op +
                '}';
    }
}
