/*
 * Matches slash-separated subjects where "*" stands for any run of characters in one segment and a
 * "..." segment for any number of whole segments, on either side. subjectMatches lower-cases and
 * normalizes both, accepts equality, and with a wildcard strips leading slashes and calls
 * matchFrom, which walks segments and calls matchWildcardFrom per segment pair.
 */
package com.evtera;

/**
 * Check subjects to see if they match filters.
 *
 */
class SubjectChecker {
   /**
    * True at the first character that is neither "/" nor whitespace, so null, "", "/" and " / "
    * all give false.
    */
   static final boolean hasContent(String subject) {
      if (null == subject) {
         return false;
      } else {
         for(int pos = 0; pos < subject.length(); ++pos) {
            if (subject.charAt(pos) != '/' && !Character.isWhitespace(subject.charAt(pos))) {
               return true;
            }
         }

         return false;
      }
   }

   static final boolean subjectMatches(String first, String second) {
      Tut.affirm(null != first, "null subject in match (1)");
      Tut.affirm(null != second, "null subject in match (2)");
      // Lower-casing makes matching ignore case, and normalizing makes "A//b/" equal "a/b".
      first = normalizeSlashes(first.toLowerCase());
      second = normalizeSlashes(second.toLowerCase());
      if (first.equals(second)) {
         return true;
      } else if (!hasWildcard(first) && !hasWildcard(second)) {
         return false;
      } else {
         String firstStripped = normalizeSlashes(first);
         String secondStripped = normalizeSlashes(second);
         firstStripped = stripLeadingSlashes(firstStripped);
         secondStripped = stripLeadingSlashes(secondStripped);
         return matchFrom(firstStripped, secondStripped, 0, 0);
      }
   }

   /**
    * Subjects not starting with "/" and not "@" get the ss.default_subject_prefix option in front
    * with one slash between: prefix "/p" or "/p/" and "x" give "/p/x". A prefix without a leading
    * "/", or a failing lookup, leaves the subject as is.
    */
   static final String withDefaultPrefix(String subject) {
      if (null == subject) {
         return null;
      } else if (false == subject.startsWith("/") && false == subject.equals("@")) {
         try {
            String prefix = Tut.getOptionStr("ss.default_subject_prefix");
            if (!prefix.startsWith("/")) {
               return subject;
            }

            return prefix + (prefix.endsWith("/") ? "" : "/") + subject;
         } catch (TipcException e) {
            return subject;
         }
      } else {
         return subject;
      }
   }

   /**
    * Finds "*" or "..." anywhere in the string, not only as whole segments.
    */
   static final boolean hasWildcard(String subject) {
      if (null != subject) {
         if (subject.indexOf("*") >= 0) {
            return true;
         }

         if (subject.indexOf("...") >= 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Matches the tails of two subjects from the given positions; when one tail is empty the other
    * must be empty or exactly "...".
    */
   static final boolean matchFrom(String first, String second, int firstPos, int secondPos) {
      int firstRemaining = first.length() - firstPos;
      int secondRemaining = second.length() - secondPos;
      int leftPos;
      String left;
      int leftNext;
      String leftRest;
      int rightPos;
      String right;
      String rightSegment;
      if (firstRemaining < 1) {
         if (secondRemaining < 1) {
            return true;
         } else if (secondRemaining == 3 && second.endsWith("...")) {
            return true;
         } else {
            return false;
         }
      } else if (secondRemaining < 1) {
         if (firstRemaining == 3 && first.endsWith("...")) {
            return true;
         } else {
            return false;
         }
      } else if (secondRemaining == firstRemaining && first.regionMatches(firstPos, second, secondPos, secondRemaining)) {
         return true;
      } else {
         // If first has "..." at its position it becomes the left side, otherwise second does;
         // leftNext is where the next left segment starts.
         if (first.regionMatches(firstPos, "...", 0, 3)) {
            leftPos = firstPos;
            left = first;
            leftNext = first.indexOf("/", firstPos) + 1;
            leftRest = first;
            rightPos = secondPos;
            right = second;
         } else {
            leftPos = secondPos;
            left = second;
            leftNext = second.indexOf("/", secondPos) + 1;
            leftRest = second;
            rightPos = firstPos;
            right = first;
         }

         // For the last segment indexOf gives -1, so leftNext is 0 and the string end is used
         // instead.
         if (leftNext == 0) {
            leftNext = leftRest.length();
         }

         if (left.regionMatches(leftPos, "...", 0, 3)) {
            // A final "..." matches whatever is left on the right, including nothing.
            if (leftNext >= leftRest.length()) {
               return true;
            } else {
               // "..." may swallow any number of segments: try each later segment start
               while(!matchFrom(leftRest, right, leftNext, rightPos) && rightPos < right.length()) {
                  rightPos = right.indexOf("/", rightPos + 1);
                  if (rightPos < 0) {
                     rightPos = right.length();
                     break;
                  }

                  ++rightPos;
               }

               // Running off the right end means no tail fit; for rest "d" against "x/y/d" the
               // tries are "x/y/d", "y/d", then "d", which succeeds.
               if (rightPos >= right.length()) {
                  return false;
               } else {
                  return true;
               }
            }
         } else {
            // One segment is cut from each side and compared with matchWildcardFrom, then both
            // sides resume after their slash.
            int leftSlash = left.indexOf("/", leftPos);
            String leftSegment;
            if (leftSlash < 0) {
               leftSegment = left.substring(leftPos);
            } else {
               leftSegment = left.substring(leftPos, leftSlash);
            }

            int rightNext = right.indexOf("/", rightPos);
            if (rightNext < 0) {
               rightSegment = right.substring(rightPos);
               rightNext = right.length();
            } else {
               rightSegment = right.substring(rightPos, rightNext);
               ++rightNext;
            }

            if (matchWildcardFrom(leftSegment, rightSegment, 0, 0)) {
               return matchFrom(leftRest, right, leftNext, rightNext);
            } else {
               return false;
            }
         }
      }
   }

   /**
    * Matches two single segments, letting "*" on either side absorb a run of characters; when one
    * side is used up, the other must be too or have "*" at its position.
    */
   static final boolean matchWildcardFrom(String first, String second, int firstPos, int secondPos) {
      if (firstPos >= first.length()) {
         if (secondPos >= second.length()) {
            return true;
         } else if (second.regionMatches(secondPos, "*", 0, 1)) {
            return true;
         } else {
            return false;
         }
      } else if (secondPos >= second.length()) {
         if (first.regionMatches(firstPos, "*", 0, 1)) {
            return true;
         } else {
            return false;
         }
      } else {
         int starIndex = -1;
         int otherStarIndex = -1;
         if (second.length() - secondPos == first.length() - firstPos) {
            if (first.regionMatches(firstPos, second, secondPos, second.length() - secondPos)) {
               return true;
            }
         }

         int firstStar = first.indexOf(42, firstPos);
         int secondStar = second.indexOf(42, secondPos);
         if (firstStar >= 0 || secondStar >= 0) {
            String left;
            int leftPos;
            int rightPos;
            String right;
            // The side whose current character is "*" becomes left; otherwise second is left and
            // characters are compared one at a time.
            if (firstStar == firstPos) {
               leftPos = firstPos;
               left = first;
               rightPos = secondPos;
               right = second;
            } else {
               leftPos = secondPos;
               left = second;
               rightPos = firstPos;
               right = first;
            }

            int afterStar;
            if (left.charAt(leftPos) == '*') {
               afterStar = leftPos + 1;
               if (afterStar >= left.length()) {
                  return true;
               } else {
                  // The star first matches nothing, then one more right character per try: "a*c"
                  // against "abbc" succeeds when the right side reaches the final "c".
                  while(!matchWildcardFrom(left, right, afterStar, rightPos) && rightPos < right.length()) {
                     ++rightPos;
                  }

                  if (rightPos >= right.length()) {
                     return false;
                  } else {
                     return true;
                  }
               }
            } else {
               if (left.charAt(leftPos) == right.charAt(rightPos)) {
                  ++leftPos;
                  ++rightPos;
                  return matchWildcardFrom(left, right, leftPos, rightPos);
               } else {
                  return false;
               }
            }
         } else {
            // No "*" remains on either side and the exact test above failed, so the segments
            // differ.
            return false;
         }
      }
   }

   /**
    * An empty or all-slash string comes back unchanged.
    */
   static final String stripLeadingSlashes(String subject) {
      int length = subject.length();

      int pos;
      for(pos = 0; pos < length && subject.charAt(pos) == '/'; ++pos) {
      }

      if (pos == length) {
         return subject;
      } else {
         return subject.substring(pos);
      }
   }

   /**
    * Returns the input when it has no "//" and no trailing "/"; otherwise "a//b/" becomes "a/b"
    * and "/" becomes "".
    */
   static final String normalizeSlashes(String subject) {
      if (subject.indexOf("//") < 0 && !subject.endsWith("/")) {
         return subject;
      } else {
         int pos = 0;
         char[] chars = subject.toCharArray();
         int length = chars.length;

         // collapse runs of slashes into one
         while(pos < length - 1) {
            if (chars[pos] == '/' && chars[pos + 1] == '/') {
               System.arraycopy(chars, pos + 1, chars, pos, length - pos - 1);
               --length;
            } else {
               ++pos;
            }
         }

         for(; length > 0 && chars[length - 1] == '/'; --length) {
         }

         return new String(chars, 0, length);
      }
   }

   /**
    * The text after the last "/"; a subject without one is returned whole.
    */
   static final String lastToken(String subject) {
      return subject.substring(subject.lastIndexOf('/') + 1);
   }
}
