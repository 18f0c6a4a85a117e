/*
 * Holds the SDK's host and resolver settings and the API paths that are joined onto REQUEST_URL.
 * The host and resolver arrays are plain public static fields, so a host can replace them before
 * the SDK probes, as RunExample does; REQUEST_URL and REQUEST_DOMAIN start empty.
 */
package com.sy277.sdk.api;

/**
 * 平台接口地址与设置
 */
public class Constant {
    //HostHelper 探测成功后设置
    public static String REQUEST_URL = "";
    public static String REQUEST_DOMAIN = "";

    //平台域名，HostHelper 依次探测 scheme://sdk.<域名>/ok.txt
    public static String[] HTTPS_URLS = {"277sy.com"};
    public static String[] HTTP_URLS = {"277sy.com"};

    //OKDNS 使用的DNS服务
    public static String DOH_RESOLVER = "https://dns.alidns.com/dns-query";
    public static String[] UDP_RESOLVERS = {"114.114.114.114", "119.29.29.29", "8.8.4.4", "8.8.8.8"};

    //接口，拼接在 REQUEST_URL 之后
    public static final String INIT = "api/init";
    public static final String GET_USER_CERTIFICATION = "api/get_user_certification";
    public static final String UPDATE_USER_GAME_ONLINE = "api/update_user_game_online";
    public static final String REFRESH_GAME_DATA = "api/refresh_game_data";
    //实名认证页面
    public static final String CERTIFICATION_PAGE = "h5/certification";

    public static boolean IS_TOUTIAOSDK_INITED = false;
}
