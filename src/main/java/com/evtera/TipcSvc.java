package com.evtera;

/**
 * Static factory for message types, messages, connections and the shared
 * TipcSrv object, plus helpers for subject names and subject matching.
 * <P>
 * This class cannot be instantiated.
 */
public class TipcSvc {
    static final Object MAGIC_KEY = new Object();

    /**
     * The single TipcSrv object, created on first use by getSrv().
     */
    private static TipcSrvImpl srv = null;

    /* Subject wildcard and delimiter tokens:
     * "*" matches within a single subject component,
     * "..." matches any number of trailing components,
     * "/" separates components.
     */
    private static String SUBJECT_WILDCARD_SINGLE = "*";
    private static String SUBJECT_WILDCARD_MULTI = "...";
    private static String SUBJECT_DELIMITER = "/";

    /**
     * Default constructor marked private, to prevent a user from allocating their
     * own TipcSvc object.
     */
    private TipcSvc () {
    }

    /**
     * Creates a new message type.
     *
     * @param typeName the name of the message type
     * @param typeNumber the number of the message type
     * @param typeDescription the description of the message type
     * @exception TipcException if the message type cannot be created
     */
    public static TipcMt createMt (String typeName,
	    int typeNumber,
	    String typeDescription)
	    throws TipcException {
	return new TipcMtImpl(typeName, typeNumber, typeDescription);
    }

    /**
     * A factory method for retrieving a TipcMt that has been defined for your
     * application by previous calls to "createMt" with a given typeName argument.
     *
     * @param typeName the name of a registered Tipc message type
     * @return a TipcMt, or null when not found
     */
    public static TipcMt lookupMt (String typeName) {
	return TipcMtImpl.findByName(typeName);
    }

    /**
     * A factory method for retrieving a TipcMt that has been defined for your
     * application by previous calls to "createMt" with a given typeNumber argument.
     *
     * @param typeNumber the number of a registered Tipc message type
     * @return a TipcMt, or null when not found
     */
    public static TipcMt lookupMt (int typeNumber) {
	return TipcMtImpl.findByNum(typeNumber);
    }

    /**
     * This method returns a TipcMsg that can be sent, or stored for later use.
     *
     * @param mt the TipcMt describing the TipcMsg
     * @return a TipcMsg object, or null if mt is null
     */
    public static TipcMsg createMsg (TipcMt mt) {
	// A null type, including a failed lookup from createMsg(int), yields null rather than an
	// exception.
	if (mt == null) {
	    return null;
	}
	return new TipcMsgImpl (mt);
    }

    /**
     * This method returns a TipcMsg with the given type, that can be sent, or
     * stored for later use.
     *
     * @param type the type of the TipcMsg
     * @return a TipcMsg object, or null, if unable to find the type
     */
    public static TipcMsg createMsg (int type) {
	return createMsg(lookupMt(type));
    }

    /**
     * This method returns a TipcMsg built from the given byte array, as
     * toByteArray writes it; the header tells its byte order and formats.
     *
     * @param data the message bytes
     * @param offset where the message starts in data
     * @return a TipcMsg object
     */
    public static TipcMsg createMsg (byte[] data,
	    int offset)
	    throws TipcException {
	return new TipcMsgImpl(data, offset);
    }

    /**
     * This method returns a TipcMsg built from the given byte array and
     * position arguments.
     *
     * @param data the message bytes
     * @param offset where the message starts in data
     * @param byteOrder the byte order of the bytes: 1 big-endian, 0 little-endian
     * @param realFormat the real number format of the bytes (2 for IEEE)
     * @param charType the character set of the bytes (437)
     * @return a TipcMsg object
     */
    public static TipcMsg createMsg (byte[] data,
	    int offset,
	    int byteOrder,
	    int realFormat,
	    int charType)
	    throws TipcException {
	return new TipcMsgImpl(data,
		offset,
		byteOrder,
		realFormat,
		charType);
    }

    /**
     * Creates a client connection.
     */
    public static TipcConnClient createConnClient (String host)
	    throws TipcException {
	return new TipcConnClientImpl (host);
    }

    /**
     * Creates a server connection.
     */
    public static TipcConnServer createConnServer (String host)
	    throws TipcException {
	return new TipcConnServerImpl (host);
    }

    /**
     * The "singleton" method for retrieving the only TipcSrv object in this application
     * process's space.
     *
     * @return a TipcSrv object
     */
    public static synchronized TipcSrv getSrv() {
	// Synchronized so that concurrent first calls create only one TipcSrvImpl; every later call
	// returns that same object.
	if (srv == null) {
	    srv = new TipcSrvImpl();
	}
	return srv;
    }

    /**
     * Returns true if the two subjects match, either because they are
     * identical or through the "*" wildcard or the "..." tail-wildcard.
     * Wildcard matching ignores case and leading slashes.
     *
     * @param subject is the subject to test
     * @param pattern is the test's pattern, it may contain the wildcard(s)
     * @return true if match was successful
     */
    public static boolean matchSubjects (String subject, String pattern)
    {
	String patternStripped;
	String subjectStripped;
	// Both arguments must be non-null; the checks below call String methods on them.
	Tut.affirm(subject != null, "null subject in match (1)");
	Tut.affirm(pattern != null, "null subject in match (2)");

	// The subject and pattern are identical.
	if (subject.equals(pattern)) {
	    return true;
	}

	// Case and leading slashes are ignored only when either side has a wildcard.
	if (containsWildcards(subject) || containsWildcards(pattern)) {
	    // strip subject.
	    subjectStripped = stripLeadingSlashes(subject);

	    // strip pattern.
	    patternStripped = stripLeadingSlashes(pattern);

	    // Compare case-insensitively.
	    return matchSubjectsInternal
		(subjectStripped.toLowerCase(),
		patternStripped.toLowerCase(),
		0, 0);
	}
	return(false);
    }
    /**
     * Prepends the "ss.default_subject_prefix" option to a relative subject.
     * Subjects starting with "/" and the subject "@" are returned unchanged,
     * as is any subject when the option is empty or cannot be read.
     *
     * @param subject the subject name
     * @return the absolute subject, or null if subject is null
     */
    public static String makeSubjectAbsolute (String subject)
    {
	if (subject == null) {
	    return null;
	}

	// For a relative subject, prepend the default subject prefix if set.
	if (! subject.startsWith("/") &&
		! subject.equals("@")) {
	    String defaultSubjectName;
	    try {
		defaultSubjectName =
		    Tut.getOptionStr("ss.default_subject_prefix");
		// The prefix is concatenated with no separator added, so a prefix such as "/app/" must
		// carry its own trailing "/".
		if (! defaultSubjectName.equals("")) {
		    subject = defaultSubjectName.concat(subject);
		}
	    } catch (com.evtera.TipcException tet) {
		// do nothing, just return the subject
	    }
	}
	return subject;
    }
    /**
     * This routine checks a subject for the presence of any wildcard chars.
     *
     * @param subject is the subject to check.
     * @return true if any wildcard chars found.
     */
    static boolean containsWildcards (String subject)
    {
	// Any "*" or "..." anywhere in the string counts, even inside a component.
	if (subject.indexOf(SUBJECT_WILDCARD_SINGLE) >= 0) {
	    return true;
	}
	if (subject.indexOf(SUBJECT_WILDCARD_MULTI) >= 0) {
	    return true;
	}
	return false;
    }

    /**
     * This routine performs wildcard/(non-wildcard) subject matching
     * against the subjects, component by component.
     *
     * @param subjectA first subject to compare
     * @param subjectB second subject to compare
     * @param subjectIndexA is the index in subjectA to start matching at
     * @param subjectIndexB is the index in subjectB to start matching at
     * @return the result of the compare
     */
    static boolean matchSubjectsInternal (String subjectA,
	    String subjectB,
	    int subjectIndexA,
	    int subjectIndexB)
    {
	int subjectASubect;
	int subjectBSubect;
	boolean result;
	String subSubjectA;
	String subSubjectB;
	int subSubjectIndexA;
	int subSubjectIndexB;
	int nextIndexA;

	subjectASubect = subjectA.length() - subjectIndexA;
	subjectBSubect = subjectB.length() - subjectIndexB;

	// When subject A has nothing left, it matches if B has nothing
	// left either, or only a single trailing wildcard.
	if (subjectASubect < 1) {
	    if (subjectBSubect < 1) {
		return true;
	    }
	    // A lone trailing "*" or "..." may match zero remaining chars. The endsWith test only
	    // works because the remainder length is exactly that of the wildcard, so it is the whole
	    // remainder.
	    if (subjectBSubect == 1 &&
		    subjectB.endsWith(SUBJECT_WILDCARD_SINGLE)) {
		return true;
	    }
	    if (subjectBSubect == 3 &&
		    subjectB.endsWith(SUBJECT_WILDCARD_MULTI)) {
		return true;
	    }
	    return false;
	}
	// Only subject B has nothing left.
	if (subjectBSubect < 1) {
	    if (subjectASubect == 1 &&
		    subjectA.endsWith(SUBJECT_WILDCARD_SINGLE)) {
		return true;
	    }
	    if (subjectASubect == 3 &&
		    subjectA.endsWith(SUBJECT_WILDCARD_MULTI)) {
		return true;
	    }
	    return false;
	}

	// Identical remainders match directly.
	if (subjectASubect == subjectBSubect) {
	    if (subjectA.regionMatches(subjectIndexA,
		    subjectB, subjectIndexB,
		    subjectBSubect)) {
		return true;
	    }
	}

	// We have two non-empty strings (including whatever starting
	// index was passed to us).  We get to determine which is the
	// pattern and which is the subject.
	if (subjectA.regionMatches(subjectIndexA, SUBJECT_WILDCARD_MULTI, 0, 3)) {
	    subSubjectA = subjectA;
	    subSubjectIndexA = subjectIndexA;
	    nextIndexA =
		subjectA.indexOf(SUBJECT_DELIMITER, subjectIndexA) + 1;
	    subSubjectB = subjectB;
	    subSubjectIndexB = subjectIndexB;
	} else {
	    // otherwise treat subjectB as the pattern
	    subSubjectA = subjectB;
	    subSubjectIndexA = subjectIndexB;
	    nextIndexA =
		subjectB.indexOf(SUBJECT_DELIMITER, subjectIndexB) + 1;
	    subSubjectB = subjectA;
	    subSubjectIndexB = subjectIndexA;
	}
	// No further delimiter: the current component is the last one.
	if (nextIndexA == 0) {
	    // Without this, nextIndexA would be 0 and the recursion below would restart the "..."
	    // pattern from its first char.
	    nextIndexA = subSubjectA.length();
	}

	// A "..." component matches any number of components of the other
	// subject.
	if (subSubjectA.regionMatches(subSubjectIndexA,
		SUBJECT_WILDCARD_MULTI,
		0, 3)) {
	    // A "..." that ends the pattern, as in "a/...", matches whatever remains of the other
	    // subject, even many components.
	    if (nextIndexA >= subSubjectA.length()) {
		return true;
	    }
	    // Try the rest of the pattern at the start of each following
	    // component of the other subject.
	    for (;
		    ((! matchSubjectsInternal(subSubjectA, subSubjectB,
		    nextIndexA,
		    subSubjectIndexB))
		    &&
		    (subSubjectIndexB < subSubjectB.length()));
		    subSubjectIndexB++)
	    {
		// Advance the other subject to its next "/" so the rest of the pattern is tried at each
		// component start; the loop increment then steps past the "/" itself. For "a/b/c" from 0
		// this tries index 0, then 2, then 4.
		subSubjectIndexB =
		    subSubjectB.indexOf(SUBJECT_DELIMITER,
			subSubjectIndexB + 1);
		// No later "/" means no further component start to try, so force the index to the end,
		// which reports failure below.
		if (subSubjectIndexB < 0) {
		    subSubjectIndexB = subSubjectB.length();
		    break;
		}
	    }
	    // The loop only stops before the end when a recursive match succeeded, so an index left at
	    // the end means no component start matched.
	    if (subSubjectIndexB >= subSubjectB.length()) {
		result = false;
	    } else {
		result = true;
	    }
	    return result;
	} else {
	    // No "..." here, so compare the current components and
	    // recursively call on the remainder of the subject strings.
	    String componentA, componentB;
	    int componentIndexA, componentIndexB;

	    int loc;

	    loc = subSubjectA.indexOf(SUBJECT_DELIMITER, subSubjectIndexA);
	    if (loc < 0) {
		componentA = subSubjectA.substring(subSubjectIndexA);
		componentIndexA = subSubjectA.length();
	    } else {
		componentA = subSubjectA.substring(subSubjectIndexA, loc);
		componentIndexA = loc + 1;
	    }
	    loc = subSubjectB.indexOf(SUBJECT_DELIMITER, subSubjectIndexB);
	    if (loc < 0) {
		componentB = subSubjectB.substring(subSubjectIndexB);
		componentIndexB = subSubjectB.length();
	    } else {
		componentB = subSubjectB.substring(subSubjectIndexB, loc);
		componentIndexB = loc + 1;
	    }

	    // Compare the subject sections, and if eq, recurse to compare
	    // the remainder of the strings.
	    result = matchComponents(componentA, componentB, 0, 0);
	    if (result) {
		result = matchSubjectsInternal(subSubjectA, subSubjectB,
			componentIndexA,
			componentIndexB);
	    }
	    return result;
	}
    }

    /**
     * This routine compares two subject components, either of which may
     * contain the "*" wildcard.
     *
     * @param componentA is the first component to compare.
     * @param componentB is the second component to compare.
     * @param subsectIndexA is the index in componentA to start at.
     * @param subsectIndexB is the index in componentB to start at.
     * @return <i>true</i> if the two strings match, <i>false</i> otherwise
     */
    static boolean matchComponents (String componentA,
	    String componentB,
	    int subsectIndexA,
	    int subsectIndexB)
    {
	boolean atEndOfA;
	boolean atEndOfB;
	int wildCardIndexB;
	int wildCardIndexA;
	boolean result;
	String patternWCString;
	String patternNonWCString;
	int patternWCIndex;
	int patternNonWCIndex;

	// At the end of A: match if B is at its end too, or a '*' is left.
	atEndOfA = subsectIndexA >= componentA.length();
	atEndOfB = subsectIndexB >= componentB.length();
	if (atEndOfA) {
	    if (atEndOfB) {
		return true;
	    }
	    if (componentB.regionMatches(subsectIndexB,
		    SUBJECT_WILDCARD_SINGLE,
		    0, 1)) {
		return true;
	    }
	    return false;
	}
	// One but not the other is at the end.
	if (atEndOfB) {
	    if (componentA.regionMatches(subsectIndexA,
		    SUBJECT_WILDCARD_SINGLE,
		    0, 1)) {
		return true;
	    }
	    return false;
	}

	wildCardIndexA = -1;
	wildCardIndexB = -1;
	// Identical remainders match directly.
	if ((componentB.length() - subsectIndexB ==
		(componentA.length() - subsectIndexA)) &&
		componentA.regionMatches(subsectIndexA,
		componentB, subsectIndexB,
		componentB.length() -
		subsectIndexB)) {
	    return true;
	}
	// One or Both can be a '*' wildcard
	wildCardIndexA = componentA.indexOf('*', subsectIndexA);
	wildCardIndexB = componentB.indexOf('*', subsectIndexB);

	// When no wildcard present in *either* string...
	if (wildCardIndexA < 0 && wildCardIndexB < 0) {
	    return false;
	}

	// Either patternA is a pattern, or both (remember
	// that it is a symmetric and recursive compare).
	if (wildCardIndexA == subsectIndexA) {
	    patternNonWCIndex = subsectIndexB;
	    patternWCIndex = subsectIndexA;
	    patternWCString = componentA;
	    patternNonWCString = componentB;
	} else {
	    patternNonWCIndex = subsectIndexA;
	    patternWCIndex = subsectIndexB;
	    patternWCString = componentB;
	    patternNonWCString = componentA;
	}
	if (patternWCString.charAt(patternWCIndex) == '*') {
	    // Current pattern char is '*': a trailing '*' matches anything,
	    // otherwise try the rest of the pattern at each position.
	    patternWCIndex++;
	    // A "*" that ends the component matches whatever is left, including nothing.
	    if (patternWCIndex >= patternWCString.length()) {
		return true;
	    }
	    // Try the rest of the pattern against every suffix of the other component, so "*" can take
	    // zero or more chars. For "a*c" against "abbc" the suffixes tried after the "*" start at
	    // "bbc", "bc" and then "c".
	    for (;
		    ((! matchComponents(patternWCString, patternNonWCString,
		    patternWCIndex, patternNonWCIndex))
		    &&
		    (patternNonWCIndex < patternNonWCString.length()));
		    )
	    {
		patternNonWCIndex++;
	    }
	    // Reaching the end of the other component means no suffix let the rest of the pattern
	    // match.
	    if (patternNonWCIndex < patternNonWCString.length()) {
		// Success
		result = true;
	    } else {
		result = false;
	    }
	    // for loop detected mismatches are non-success.
	    return result;
	} else if (patternWCString.charAt(patternWCIndex) ==
	    patternNonWCString.charAt(patternNonWCIndex))
	{
	    // Pattern Char and Next Char are the same
	    // (some letter or '.' or '_' or whatever).
	    // note that new indexes, are used
	    patternWCIndex++;
	    patternNonWCIndex++;
	    return matchComponents(patternWCString, patternNonWCString,
		    patternWCIndex, patternNonWCIndex);
	} else {
	    // Pattern was There and Not a Wildcard
	    // and was not the same as next token.
	    return false;
	}
    }
    /**
     * This routine strips all leading slashes in the subject.
     *
     * @param subject is the subject to strip the leading slashes.
     * @return the subject from its first non-slash char on, or the entire
     * subject if it consists only of slashes.
     */
    static String stripLeadingSlashes (String subject)
    {
	int lastIndex = subject.length();
	int i = 0;

	// Skip over leading (adjacent) slashes.
	while ((i < lastIndex) &&
		subject.charAt(i) == '/') {
	    i++;
	}
	// Nothing left, then return the entire subject.
	if (i == lastIndex) {
	    return subject;
	}
	// Create the 'top' level subject subsection.
	return subject.substring(i);
    }
}
