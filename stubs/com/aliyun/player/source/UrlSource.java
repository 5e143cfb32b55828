// Stands in for the Aliyun player SDK's UrlSource (com.aliyun.player.source), which no registry
// serves. PLAIN STAND-IN: it only holds the address of the video to play.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
