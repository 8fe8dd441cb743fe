/*
 * Stores values under slash-separated subject keys in a tree where each table is one level and
 * each node owns the table for the next level. A level splits its children three ways: tokens
 * flagged by SubjectChecker.hasWildcard, plain tokens, and a single "..." node. get, put and
 * remove resolve the first token with getElement and recurse into that node's subtree with the
 * rest of the key. put asks matchSubject for the stored nodes whose keys match the new key and
 * links them both ways through matchingNodes; remove undoes those links before clearing a value.
 * subjectMatches tries the exact key first, then a token-by-token match in which valueless nodes
 * serve only as steps.
 */
package com.evtera;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

class SmartSubjectTable extends SubjectChecker implements SubjectTable {
  /**
   * Children whose token SubjectChecker.hasWildcard flags, keyed by the token text; lookups pick
   * this map or literalChildren by that same test.
   */
  private HashMap patternChildren = new HashMap();
  /**
   * Children for tokens without a wildcard, keyed by the exact token.
   */
  private HashMap literalChildren = new HashMap();

  /**
   * The one child for the token "...", kept outside both maps; null until such a key is stored.
   */
  SmartSubjectTableNode ellipsisNode;

  public SmartSubjectTable() {
    ellipsisNode = null;
  }

  /**
   * Counts nodes holding a non-null value here and in every subtree below, and valueless path
   * nodes add nothing; e.g. with keys "a" and "a/b" both set, node a gives 1 and its subtree 1, so
   * 2.
   */
  public int size() {
    Iterator i = patternChildren.keySet().iterator();
    Iterator j = literalChildren.keySet().iterator();
    int count = 0;

    while (i.hasNext()) {
      SmartSubjectTableNode tableElement;
      tableElement = ((SmartSubjectTableNode) patternChildren.get(i.next()));
      if (null != tableElement.value) count++;
      Tut.affirm(null != tableElement.subtree, "In SubjectTable.size():  Element table is null");
      count += tableElement.subtree.size();
    }
    while (j.hasNext()) {
      SmartSubjectTableNode tableElement;
      tableElement = ((SmartSubjectTableNode) literalChildren.get(j.next()));
      if (null != tableElement.value) count++;
      Tut.affirm(null != tableElement.subtree, "In SubjectTable.size():  Element table is null");
      count += tableElement.subtree.size();
    }
    if (null != ellipsisNode) {
      if (null != ellipsisNode.value) count++;
      Tut.affirm(null != ellipsisNode.subtree, "In SubjectTable.size():  Element table is null");
      count += ellipsisNode.subtree.size();
    }
    return count;
  }

  /**
   * Gathers values from every level into a HashSet, so equal values stored under different keys
   * appear once and the result can be smaller than size().
   */
  Collection values() {
    Iterator i = patternChildren.keySet().iterator();
    Iterator j = literalChildren.keySet().iterator();
    HashSet result = new HashSet();
    while (i.hasNext()) {
      SmartSubjectTableNode tableElement;
      tableElement = ((SmartSubjectTableNode) patternChildren.get(i.next()));
      Tut.affirm(null != tableElement.subtree);
      result.addAll(tableElement.subtree.values());
      if (null != tableElement.value)
        result.add(tableElement.value);
    }
    while (j.hasNext()) {
      SmartSubjectTableNode tableElement;
      tableElement = ((SmartSubjectTableNode) literalChildren.get(j.next()));
      Tut.affirm(null != tableElement.subtree);
      result.addAll(tableElement.subtree.values());
      if (null != tableElement.value)
        result.add(tableElement.value);
    }
    if (null != ellipsisNode) {
      if (null != ellipsisNode.value)
        result.add(ellipsisNode.value);
      Tut.affirm(null != ellipsisNode.subtree);
      result.addAll(ellipsisNode.subtree.values());
    }
    return result;
  }

  public Set keySet() {
    return new HashSet(keys());
  }

  /**
   * Starts the walk with prefix "/", so each returned key has a leading slash whether it was
   * stored as "a/b" or "/a/b".
   */
  Collection keys() {
    return collectKeys("/");
  }

  /**
   * Builds full paths by extending keyPrefix one token per level: with "b" set below "a", the call
   * on a's subtree gets prefix "/a/" and yields "/a/b". A path is listed only if its node holds a
   * value.
   */
  private Collection collectKeys(String keyPrefix) {
    Iterator i = patternChildren.keySet().iterator();
    Iterator j = literalChildren.keySet().iterator();
    HashSet result = new HashSet();

    while (i.hasNext()) {
      String key = (String) i.next();
      SmartSubjectTableNode tableElement = (SmartSubjectTableNode) patternChildren.get(key);
      Tut.affirm(null != tableElement.subtree);
      result.addAll(tableElement.subtree.collectKeys(keyPrefix + key + "/"));
      if (null != tableElement.value) {
        result.add(keyPrefix + key);
      }
    }
    while (j.hasNext()) {
      String key = (String) j.next();
      SmartSubjectTableNode tableElement = (SmartSubjectTableNode) literalChildren.get(key);
      Tut.affirm(null != tableElement.subtree);
      result.addAll(tableElement.subtree.collectKeys(keyPrefix + key + "/"));
      if (null != tableElement.value) {
        result.add(keyPrefix + key);
      }
    }
    if (null != ellipsisNode) {
      if (null != ellipsisNode.value) {
        // The "..." child has no map entry, so its path segment is written out directly.
        result.add(keyPrefix + "...");
      }
      String key = "...";
      Tut.affirm(null != ellipsisNode.subtree);
      result.addAll(ellipsisNode.subtree.collectKeys(keyPrefix + key + "/"));
    }
    return result;
  }

  /**
   * Relies on get, so a key whose stored value is null reports false.
   */
  public boolean containsKey(String key) {
    Object value = get(key);
    if (null != value) {
      return true;
    } else {
      return false;
    }
  }

  public Enumeration elements() {
    Vector result = new Vector();
    result.addAll((values()));
    return result.elements();
  }

  /**
   * Inserts or overwrites the value at key's path. findElement finds how far the path already
   * exists; then either the existing final node gets the value, or the missing tokens are created
   * one level at a time. In both cases matchSubject supplies the nodes whose keys match this key,
   * and the links are recorded on both sides.
   */
  public Object put(String key, Object value) {

    boolean done = false;
    SmartSubjectTableLookup firstStructure;
    String prefix;
    LinkedList parents = new LinkedList();
    firstStructure = findElement(key, (SmartSubjectTableNode) null);
    Tut.affirm(firstStructure.remainder != null || firstStructure.node != null,
            "Remainder and element both null after getLowestElement");
    // A null remainder means every token of key already has a node, so only the last node's value
    // and links change.
    if (firstStructure.remainder == null) {
      //  Here, we're replacing nodes along a path that already exists. A node that already has a
      //  value matches itself, and is never its own link.
      firstStructure.node.matchingNodes = matchSubject(key, false);
      firstStructure.node.matchingNodes.remove(firstStructure.node);

      // Partner lists gain this node only when it held no value before; a node that already had
      // one was added to them when its value was first set.
      if (null == firstStructure.node.value) {
        for(SmartSubjectTableNode parent: (LinkedList<SmartSubjectTableNode>)firstStructure.node.matchingNodes) {
          parent.matchingNodes.add(firstStructure.node);
        }
      }
      firstStructure.node.value = value;
      // Returns the node itself, not the replaced value.
      return firstStructure.node;
    } else {
      //  Here, we're adding some elements to the subject tree.
      StringTokenizer tokens = new StringTokenizer(firstStructure.remainder, "/");
      SmartSubjectTableNode currentSpot;
      String currentToken;
      boolean currentRegex = false;
      // No token of key exists at this level. A temporary node whose subtree is this table lets
      // the loop treat the root like any other node. prefix starts empty, so the path built below
      // gains a leading slash: "a/b" becomes "/a/b".
      if (null == firstStructure.node) {
        currentSpot = new SmartSubjectTableNode(this, null);
        currentSpot.subtree = this;
        prefix = "";
      } else {
        currentSpot = firstStructure.node;
        // Rebuilds the part of the key already consumed; the remainder starts with its "/".
        prefix = key.substring(0, key.length() - firstStructure.remainder.length());
      }
      while (!done) {
        currentToken = tokens.nextToken();
        // Rebuilds the path token by token for matchSubject; for key "a/b/c" with only "a"
        // present, prefix goes "a", "a/b", "a/b/c".
        prefix += "/" + currentToken;
        currentRegex = SubjectChecker.hasWildcard(currentToken);
        boolean currentEllipsis = currentToken.equals("...");
        HashMap table;
        if (currentRegex) {
          table = currentSpot.subtree.patternChildren;
        } else {
          table = currentSpot.subtree.literalChildren;
        }
        if (tokens.hasMoreTokens()) {
          SmartSubjectTableLookup curElement = currentSpot.subtree.getElement(currentToken);
          if (null == curElement.node) {
            if (currentEllipsis) {
              // parents is still the empty list here, so intermediate nodes start with no links.
              currentSpot.subtree.ellipsisNode = new SmartSubjectTableNode(this, null, parents);
              currentSpot = currentSpot.subtree.ellipsisNode;
            } else {
              currentSpot = new SmartSubjectTableNode(this, null, parents);
            }
            if (!currentEllipsis) {
              // Checks that the slot was empty; HashMap.put returns the earlier mapping, which
              // must be null.
              Tut.affirm(null == (SmartSubjectTableNode)table.put(currentToken, currentSpot));
            }
          } else {
            currentSpot = curElement.node;
          }

          //  We need to move to the next level in the hierarchy, here.
        } else {
          //  We need to actually save the thing in our hashtable.
            parents = matchSubject(prefix, false);
            // matchSubject runs before the new node is placed in the tree, so the node cannot
            // appear in its own list.
            Iterator i = parents.iterator();
          if (currentEllipsis) {
            currentSpot.subtree.ellipsisNode = new SmartSubjectTableNode(this, value, parents);
            currentSpot = currentSpot.subtree.ellipsisNode;
          } else {
            currentSpot = new SmartSubjectTableNode(this, value, parents);

          }
            // Each matching node also lists the new node, so links run in both directions.
            while (i.hasNext()) {
              ((SmartSubjectTableNode)i.next()).matchingNodes.add(currentSpot);
            }

          if (!currentEllipsis) {
            table.put(currentToken, currentSpot);
          }
          done = true;
        }
      }
    }
    // Returns the deepest node that existed before the call, or null when even the first token was
    // new.
    return firstStructure.node;
  }

  /**
   * Returns null both for a missing key and for a key whose node holds no value.
   */
  public Object get(String key) {
    SmartSubjectTableNode result;
    result = getNode(key);
    if (null != result) {
      return result.value;
    } else {
      return null;
    }
  }

  /**
   * Removes the value at key and prunes nodes left with no value beneath them; returns the removed
   * value or null.
   */
  public Object remove(String key) {
    SmartSubjectTableLookup structure;
    structure = getElement(key);

    if (null != structure.node) {
      // The key goes deeper than this node, so remove below first and then drop this node if
      // neither it nor anything under it holds a value. E.g. removing "a/b" when "a" has no value
      // and "b" was its only valued descendant drops "a" as well.
      if (null != structure.remainder) {
        Object removeValue = structure.node.subtree.remove(structure.remainder);
        if (null == structure.node.value && 0 == structure.node.subtree.size()) {
          String topToken = (new StringTokenizer(key, "/")).nextToken();
          structure.node.subtree = null;
          if (topToken.equals("...")) {
            ellipsisNode = null;
          } else if (SubjectChecker.hasWildcard(topToken)) {
            patternChildren.remove(topToken);
          }
          literalChildren.remove(topToken);
        }
        return removeValue;
      } else if (null != structure.node.value) {
        // Unlinks the node from every partner before its value is cleared, undoing the two-way
        // links made by put.
        for(SmartSubjectTableNode parent: (LinkedList<SmartSubjectTableNode>)structure.node.matchingNodes) {
          parent.matchingNodes.remove(structure.node);
        }
        Object result = structure.node.value;
        structure.node.value = null;
        // size() counts only values, so a subtree holding just valueless nodes counts as empty and
        // is discarded.
        if (0 == structure.node.subtree.size()) {
          structure.node.subtree = null;
          if (SubjectChecker.lastToken(key).equals("...")) {
            ellipsisNode = null;
          } else {
            if (SubjectChecker.hasWildcard(key)) {
              patternChildren.remove(SubjectChecker.lastToken(key));
            } else {
              literalChildren.remove(SubjectChecker.lastToken(key));
            }
          }
        }
        return result;
      } else {
        // The node exists only as a path step, so there is nothing to remove.
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Follows key down existing nodes and stops at the first missing token. It returns that token
   * plus the rest as remainder, with the last node found (null at the top). A fully present key
   * returns its own node with a null remainder. E.g. with only "a" stored, "a/b/c" yields
   * remainder "/b/c" and node a.
   */
  private SmartSubjectTableLookup findElement(String key, SmartSubjectTableNode parent) {
    SmartSubjectTableLookup intermediate;
    intermediate = getElement(key);
    if (null == intermediate.node) {
      return new SmartSubjectTableLookup(this, key, parent);
    } else if (null != intermediate.remainder) {
      return intermediate.node.subtree.findElement(intermediate.remainder, intermediate.node);
    } else {
      return new SmartSubjectTableLookup(this, null, intermediate.node);
    }
  }

  /**
   * Resolves every token of key by recursing into subtrees and gives null if any token is missing;
   * the node found may hold no value.
   */
  private SmartSubjectTableNode getNode(String key) {
    SmartSubjectTableLookup result;
    result = getElement(key);
    if (null == result.node) {
      return null;
    } else if (null != result.remainder) {
      return result.node.subtree.getNode(result.remainder);
    } else {
      return result.node;
    }
  }

  /**
   * Resolves only the first token of key at this level and returns it with the unparsed rest, e.g.
   * "a/b/c" gives the node for "a" and remainder "/b/c". A key with no tokens, such as "" or "/",
   * makes nextToken throw NoSuchElementException.
   */
  private SmartSubjectTableLookup getElement(String key) {
    StringTokenizer tokens;
    String currentToken;
    String remainder = null;
    SmartSubjectTableNode currentElement;
    Tut.affirm(null != key, "getElement received a null key");
    tokens = new StringTokenizer(key, "/");
    currentToken = tokens.nextToken();
    if (tokens.hasMoreTokens()) {
      // With an empty delimiter set, nextToken returns everything left, leading "/" included.
      remainder = tokens.nextToken("");
    }
    if (!currentToken.equals("...")) {
      if (SubjectChecker.hasWildcard(currentToken)) {
        currentElement = ((SmartSubjectTableNode) (patternChildren.get(currentToken)));
      } else {
        currentElement = ((SmartSubjectTableNode) (literalChildren.get(currentToken)));
      }
    } else {
      currentElement = ellipsisNode;
    }
    return new SmartSubjectTableLookup(this, remainder, currentElement);
  }

  // Matches a whole remaining key (starting with "...") against every key stored below the given nodes.
  private LinkedList matchNodes(String key, LinkedList inElements, boolean matchAtLeastOne) {
          // Candidates come from keys(), so only keys with values are tested, each with a leading
          // "/". getNode accepts that slash because the tokenizer skips leading delimiters. Every
          // key under each node is tried, so cost grows with subtree size.
          Iterator parents = inElements.iterator();
    SmartSubjectTableNode parent;
    LinkedList result = new LinkedList();
    while (parents.hasNext()) {
      parent = (SmartSubjectTableNode) parents.next();
      Iterator elements = parent.subtree.keys().iterator();
      while (elements.hasNext()) {
        String currentKey = (String) elements.next();
        if (SubjectChecker.subjectMatches(key, currentKey)) {
          result.add(parent.subtree.getNode(currentKey));
          if (matchAtLeastOne) {
            return result;
          }
        }
      }
    }
    return result;

  }

  // Matches a single token against the direct children of the given nodes.
  private LinkedList matchNodesLimited(String key, LinkedList inElements,
                                       boolean omitUndefined, boolean matchAtLeastOne) {
    // omitUndefined is true while more query tokens follow, so valueless nodes are kept as steps
    // for the next token. For the last token only valued nodes count, and only then may
    // matchAtLeastOne return early.
    Iterator parents = inElements.iterator();
    SmartSubjectTableNode parent;
    LinkedList result = new LinkedList();
    SmartSubjectTableNode temp;
    while (parents.hasNext()) {
      parent = (SmartSubjectTableNode) parents.next();
      // Stored wildcard tokens at this level are tested against the query token with
      // SubjectChecker.subjectMatches.
      Iterator elements = parent.subtree.patternChildren.keySet().iterator();
      String currentKey;
      while (elements.hasNext()) {
        currentKey = (String) elements.next();
        if (SubjectChecker.subjectMatches(key, currentKey)) {
          temp = ((SmartSubjectTableNode) parent.subtree.patternChildren.get(currentKey));
          Tut.affirm(null != temp);
          if (omitUndefined || null != temp.value) {
            result.add(temp);
            if (!omitUndefined && matchAtLeastOne)
              return result;
          }
        }
      }
      if (null != parent.subtree.ellipsisNode) {
        // Every full key stored under the "..." child is tested against the single query token.
        Iterator elements1 = parent.subtree.ellipsisNode.subtree.keys().iterator();
        while (elements1.hasNext()) {
          currentKey = (String) elements1.next();
          if (SubjectChecker.subjectMatches(key, currentKey)) {
            temp = parent.subtree.ellipsisNode.subtree.getNode(currentKey);
            Tut.affirm(null != temp);
            if (omitUndefined || null != temp.value) {
              result.add(temp);
              if (!omitUndefined && matchAtLeastOne)
                return result;
            }
          }
        }
        // A valued "..." child matches the last token directly; before the last token it is
        // carried forward instead.
        if (null != parent.subtree.ellipsisNode.value) {
          if (!omitUndefined) {
            result.add(parent.subtree.ellipsisNode);
            if (matchAtLeastOne) return result;
          } else {
            // A temporary node with the parent's value and a fresh table whose ellipsisNode is the
            // same "..." child, so the next query token is again offered to that child.
            temp = new SmartSubjectTableNode(this, parent.value);
            temp.subtree.ellipsisNode = parent.subtree.ellipsisNode;
            result.add(temp);
          }
        }

      }
      // A wildcard query token scans every literal child; a plain token needs only a direct map
      // lookup.
      if (SubjectChecker.hasWildcard(key)) {

        elements = parent.subtree.literalChildren.keySet().iterator();
        while (elements.hasNext()) {
          currentKey = (String) elements.next();
          if (SubjectChecker.subjectMatches(key, currentKey)) {
            temp = ((SmartSubjectTableNode) parent.subtree.literalChildren.get(currentKey));

            Tut.affirm(null != temp);
            if (omitUndefined || null != temp.value) {
              result.add(temp);
              if (!omitUndefined && matchAtLeastOne)
                return result;
            }
          }
        }
      } else {
        temp = ((SmartSubjectTableNode) parent.subtree.literalChildren.get(key));

        if (null != temp) {
          if (omitUndefined || null != temp.value) {
            result.add(temp);
            if (!omitUndefined && matchAtLeastOne) {
              return result;
            }
          }
        }
      }
    }
    // A final "..." query repeats the match one level below the nodes just found, and again below
    // each further non-empty result; each repeat adds only nodes that hold a value.
    if (key.equals("...") && result.size() > 0) {
      result.addAll(matchNodesLimited("...", result, false, matchAtLeastOne));
    }
    return result;

  }

  /**
   * Tries an exact key with a value first, then the pattern walk, which is asked to stop at its
   * first match.
   */
  public boolean subjectMatches(String key) {
    SmartSubjectTableNode node = getNode(key);
    if (null != node && null != node.value) {
      return true;
    } else if (matchSubject(key, true).size() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Walks the query one token at a time, replacing the frontier of nodes with those matching the
   * token. The walk starts from a temporary root whose subtree is this table and returns the final
   * frontier.
   */
  private LinkedList matchSubject(String key, boolean matchOne) {

    StringTokenizer tokens;
    boolean done = false;
    String currentToken;
    tokens = new StringTokenizer(key, "/");
    LinkedList nextElements;
    LinkedList elements = new LinkedList();
    SmartSubjectTableNode topLevelElement = new SmartSubjectTableNode(this, null);
    topLevelElement.subtree = this;
    elements.add(topLevelElement);
    while (tokens.hasMoreTokens() && !done) {
      currentToken = tokens.nextToken();
      // A "..." followed by more tokens is joined with all remaining text and matched against
      // whole stored keys; this uses up the tokenizer, so the loop ends.
      if (currentToken.equals("...") && tokens.hasMoreTokens()) {
        currentToken = currentToken + "/" + tokens.nextToken("");
        nextElements = matchNodes(currentToken, elements, matchOne);
        elements = nextElements;
      } else {
        // hasMoreTokens() serves as omitUndefined: it is true for every token except the last.
        elements = matchNodesLimited(currentToken, elements, tokens.hasMoreTokens(), matchOne);
      }
    }
    return elements;
  }
}
