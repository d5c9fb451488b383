package com.zallelix.user.library.http;

public class HttpMethod {
    /**
     * HTTP 的GET方法
     */
    public static final int GET = 0;

    /**
     * HTTP 的HEAD方法
     */
    public static final int HEAD = 1;

    /**
     * HTTP 的PUT方法
     */
    public static final int PUT = 2;

    /**
     * HTTP 的DELETE方法
     */
    public static final int DELETE = 3;

    /**
     * HTTP 的POST方法
     */
    public static final int POST = 4;

    /**
     * HTTP 的OPTIONS方法
     */
    public static final int OPTIONS = 5;
}
