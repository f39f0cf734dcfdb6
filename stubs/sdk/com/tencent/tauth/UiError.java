// Stand-in for the QQ connect SDK (see Tencent).
package com.tencent.tauth;

public class UiError {
}
