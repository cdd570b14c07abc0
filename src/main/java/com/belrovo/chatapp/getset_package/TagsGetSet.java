/*
 * Pairs a tag string with a boolean flag, both set by the constructor and changeable through
 * setters.
 */
package com.belrovo.chatapp.getset_package;

public class TagsGetSet {
    private String tag;
    /**
     * The only constructor always assigns it, so no default applies.
     */
    private boolean tagflag;

    public TagsGetSet(String tag, boolean tagflag) {
        this.tag = tag;
        this.tagflag = tagflag;
    }


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTagflag(boolean tagflag) {
        this.tagflag = tagflag;
    }

    public boolean isTagflag() {
        return tagflag;
    }
}
