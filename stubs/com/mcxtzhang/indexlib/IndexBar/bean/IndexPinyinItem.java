// Stands in for the suspension index bar library's pinyin-indexed item base
// (package com.mcxtzhang.indexlib.IndexBar.bean), which no registry serves. The app named it
// indexbar.IndexPinyinItem; its import now points here. An item of a list grouped under letter
// headers: getTarget() is the text it is sorted by, getBaseIndexPinyin() its sort key,
// getBaseIndexTag() its group letter, and getSuspensionTag() the header shown above its group.
// Subclasses that already know their letter return it and answer false to isNeedToPinyin().
package com.mcxtzhang.indexlib.IndexBar.bean;

import java.util.Locale;

public abstract class IndexPinyinItem {

    /** The text the item is indexed by. */
    public abstract String getTarget();

    /** Whether getTarget() still has to be turned into pinyin before sorting. */
    public boolean isNeedToPinyin() {
        return true;
    }

    /** Whether the item's group shows a header. */
    public boolean isShowSuspension() {
        return true;
    }

    /** The sort key; by default the target text itself. */
    public String getBaseIndexPinyin() {
        // No pinyin conversion happens here: a Chinese target stays as is and lands under "#"; the
        // library's index bar sets this key to the target's pinyin.
        String target = getTarget();
        return target == null ? "" : target;
    }

    /** The group letter: the sort key's first letter in upper case, or "#" when it is no letter. */
    public String getBaseIndexTag() {
        String pinyin = getBaseIndexPinyin();
        if (pinyin == null || pinyin.isEmpty()) {
            return "#";
        }
        String first = pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
        return first.matches("[A-Z]") ? first : "#";
    }

    /** The group header text; by default the group letter. */
    public String getSuspensionTag() {
        return getBaseIndexTag();
    }
}
