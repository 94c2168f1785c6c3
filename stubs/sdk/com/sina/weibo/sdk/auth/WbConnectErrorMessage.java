// Stand-in for the Weibo SDK's WbConnectErrorMessage (a failed sign-in; never produced here).
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
