// Stand-in for the 7moor SDK's RequestUrl: the service environment choice is ignored.
package com.moor.imkf.requesturl;

public class RequestUrl {
    public static final int TENCENT_REQUEST = 1;

    public static void setRequestBasic(int requestBasic) {
    }
}
