/*
 * Holds a message with its type, two subjects, priority and flags, and tests whether other header
 * values equal them. matches compares only type and subjects, while matchesFull also compares
 * priority and flags.
 */
package com.evtera;

/**
 * A message together with the header fields used to match it.
 */
class MessageFilter {
   public TipcMsg msg;
   int type;
   String subject;
   String subject2;
   int priority = -1;
   int flags = -1;

   MessageFilter(TipcMsg msg, int type, String subject, String subject2, int priority, int flags) {
      this.msg = msg;
      this.type = type;
      this.subject = subject;
      this.subject2 = subject2;
      this.priority = priority;
      this.flags = flags;
   }

   /**
    * Type must be equal, and each subject must be equal or null on both sides, so a null subject
    * matches only null: (5, "a", null) matches (5, "a", null) but not (5, "a", "b").
    */
   boolean matches(int otherType, String otherSubject, String otherSubject2) {
      if (this.type != otherType) {
         return false;
      } else {
         if (this.subject != null) {
            if (otherSubject == null) {
               return false;
            }

            if (!this.subject.equals(otherSubject)) {
               return false;
            }
         } else if (otherSubject != null) {
            return false;
         }

         if (this.subject2 != null) {
            if (otherSubject2 == null) {
               return false;
            }

            if (!this.subject2.equals(otherSubject2)) {
               return false;
            }
         } else if (otherSubject2 != null) {
            return false;
         }

         return true;
      }
   }

   /**
    * Applies the same type and subject test as matches, then priority and flags. A -1 argument
    * skips its comparison, but a stored -1 is met only by a -1 argument, since any other value is
    * compared directly.
    */
   boolean matchesFull(int otherType, String otherSubject, String otherSubject2, int otherPriority, int otherFlags) {
      if (this.type != otherType) {
         return false;
      } else {
         if (this.subject != null) {
            if (otherSubject == null) {
               return false;
            }

            if (!this.subject.equals(otherSubject)) {
               return false;
            }
         } else if (otherSubject != null) {
            return false;
         }

         if (this.subject2 != null) {
            if (otherSubject2 == null) {
               return false;
            }

            if (!this.subject2.equals(otherSubject2)) {
               return false;
            }
         } else if (otherSubject2 != null) {
            return false;
         }

         // -1 acts as a wildcard for priority and flags
         if (otherPriority != -1 && this.priority != otherPriority) {
            return false;
         } else {
            return otherFlags == -1 || this.flags == otherFlags;
         }
      }
   }
}
