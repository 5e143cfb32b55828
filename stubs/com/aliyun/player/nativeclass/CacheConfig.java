// Stands in for the Aliyun player SDK's CacheConfig (com.aliyun.player.nativeclass), which no
// registry serves. PLAIN STAND-IN: the stand-in player keeps these settings but plays nothing, so
// nothing is cached. Fields: whether caching is on, the longest video cached (s), the cache folder
// and its size limit (MB).
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable = false;
    public long mMaxDurationS = 0;
    public String mDir;
    public int mMaxSizeMB = 0;
}
