// Stand-in for the JiaoZiVideoPlayer library's JZDataSource (its served versions lack members
// the app uses, so the whole package is a stand-in). The sources of one video: a map of quality
// name to url (the first entry is played), a title, and whether to loop.
package cn.jzvd;

import java.util.LinkedHashMap;
import java.util.Map;

public class JZDataSource {

    public LinkedHashMap urlsMap = new LinkedHashMap();
    public String title = "";
    public int currentUrlIndex;
    public boolean looping;

    public JZDataSource(LinkedHashMap urlsMap, String title) {
        if (urlsMap != null) {
            this.urlsMap.putAll(urlsMap);
        }
        this.title = title;
    }

    /**
     * The url of the chosen quality, or null when the map is empty.
     */
    public Object getCurrentUrl() {
        int i = 0;
        for (Object entry : urlsMap.entrySet()) {
            if (i++ == currentUrlIndex) {
                return ((Map.Entry) entry).getValue();
            }
        }
        return null;
    }
}
