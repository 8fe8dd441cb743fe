/*
 * Holds a message together with a type, subject, sender and two ids, and checks whether given
 * criteria equal those stored values. The type must be equal, and the subject and sender must be
 * equal strings or both null. Only matchesWithIds also compares the ids.
 */
package com.evtera;

class MessageMatcher {

    /**
     * Stores each argument as given, with no checks; a null subject or sender here makes the
     * matcher accept only null for that field.
     */
    MessageMatcher(TipcMsg msg, int msgType, String subject, String sender, int sourceId, int targetId) {
        message = msg;
        type = msgType;
        this.subject = subject;
        this.sender = sender;
        this.sourceId = sourceId;
        this.targetId = targetId;
    }

    // May be null.
    public TipcMsg message;

    int type = 0;

    // May be null.
    String subject = null;

    // May be null.
    String sender = null;

    // Default -1; a -1 argument to matchesWithIds skips the comparison.
    int sourceId = -1;
    int targetId = -1;

    /**
     * Ignores the stored ids. Example: with stored subject "a" and sender null, matches(t, "a",
     * null) is true but matches(t, "a", "b") is false.
     */
    boolean matches(int type, String subject, String sender) {

        if (this.type != type) {
            return false;
        }

        // A null on only one side fails, and equals is only called on a non-null stored value.
        if (this.subject != null) {
            if (subject == null) {
                return false;
            }
            if (!this.subject.equals(subject)) {
                return false;
            }
        } else {
            if (subject != null) {
                return false;
            }
        }

        if (this.sender != null) {
            if (sender == null) {
                return false;
            }
            if (!this.sender.equals(sender)) {
                return false;
            }
        } else {
            if (sender != null) {
                return false;
            }
        }

        return true;
    }

    boolean matchesWithIds(int type, String subject, String sender, int sourceId, int targetId) {

        if (this.type != type) {
            return false;
        }

        if (this.subject != null) {
            if (subject == null) {
                return false;
            }
            if (!this.subject.equals(subject)) {
                return false;
            }
        } else {
            if (subject != null) {
                return false;
            }
        }

        if (this.sender != null) {
            if (sender == null) {
                return false;
            }
            if (!this.sender.equals(sender)) {
                return false;
            }
        } else {
            if (sender != null) {
                return false;
            }
        }

        // Example: with stored sourceId 5, an argument of -1 or 5 passes and 7 fails; a stored -1
        // fails against an argument of 3.
        if (sourceId != -1 && this.sourceId != sourceId) {
            return false;
        }

        if (targetId != -1 && this.targetId != targetId) {
            return false;
        }

        return true;
    }    
}
