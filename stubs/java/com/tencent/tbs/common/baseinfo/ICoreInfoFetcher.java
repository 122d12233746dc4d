// Stand-in for the base module's core-info interface.
package com.tencent.tbs.common.baseinfo;

public interface ICoreInfoFetcher {
    byte getCoreType();

    String getCoreVersion();

    boolean getIsPad();

    String getQbCHID();

    String getQbLCID();

    String getQbPB();

    String getQbPPVN();

    String getQbVE();

    String getQua1FromQbUi();

    boolean shouldUseQProxyAccordingToFlag(byte flag);
}
