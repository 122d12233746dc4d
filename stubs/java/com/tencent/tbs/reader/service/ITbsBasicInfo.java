// Stand-in for the host reader's basic-info interface, which the host app hands to the component.
package com.tencent.tbs.reader.service;

import android.content.Context;

import java.io.File;

public interface ITbsBasicInfo {

    interface IBrowserInfoProvider {
        String getQUAHead();

        int getVersion();

        String getVersionName();
    }

    String getAndroidId();

    IBrowserInfoProvider getBrowserInfo(Context context);

    byte[] getByteGuid();

    String getOid();

    String getQIMEI();

    String getQIMEI36HttpHeader();

    String getQUA2();

    String getQUA2_V3();

    String getStrGuid();

    File getTbsFolderDir(Context context);

    boolean isDebugMiniQB();

    boolean isFileReaderMenuEnabled(int menuID);

    boolean isGuidValidate();

    boolean isHttpUrl(String url);

    boolean isHttpsUrl(String url);

    boolean isQQDomain(String url, boolean acceptSubDomain);
}
