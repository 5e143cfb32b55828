// Stands in for the Aliyun player SDK's AliPlayer (com.aliyun.player), which no registry serves.
// PLAIN STAND-IN for a device-like renderer: the player made by AliPlayerFactory; see IPlayer.
package com.aliyun.player;

import com.aliyun.player.nativeclass.CacheConfig;

public interface AliPlayer extends IPlayer {
    void setCacheConfig(CacheConfig config);
}
