/*
 * Pairs a string with a boolean flag, and both can be changed after construction.
 */
package com.belrovo.chatapp.getset_package;

public class ActionGetSet {
    /**
     * The only constructor always overwrites these initial values, so a null argument leaves a
     * null action.
     */
    private String action = "";
    private boolean actionflag = false;

    public ActionGetSet(String action, boolean actionflag) {
        this.action = action;
        this.actionflag = actionflag;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isActionflag() {
        return actionflag;
    }

    public void setActionflag(boolean actionflag) {
        this.actionflag = actionflag;
    }
}
